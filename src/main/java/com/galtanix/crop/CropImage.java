/*
 * Lets the user frame part of a photo and returns that part as a bitmap. onCreate decodes the
 * photo, gives it to a GestureImageView, sizes the frame on each layout pass and wires the
 * buttons; save redraws the bitmap through the view's current image matrix into an output-sized
 * canvas, so the result matches what the frame showed.
 */
package com.galtanix.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.galtanix.crop.image.ImageItem;
import com.galtanix.crop.image.UriImageSource;
import com.galtanix.emojiart.R;
import com.galtanix.gesture.GestureImageView;

/**
 * The crop screen. The photo at the intent's data URI, turned by the "rotate" extra, lies under a
 * fixed frame of aspectX:aspectY; the user moves and zooms the photo. Save finishes with RESULT_OK
 * and the framed part scaled to outputX by outputY as the "data" extra when return-data is set.
 * Cancel, Back or an unreadable photo finish with RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private Bundle extras;
    private Bitmap bitmap;
    private GestureImageView imageView;
    private View frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        ImageItem image = new UriImageSource(getContentResolver(), getIntent().getData())
                .getImage(0);
        image.setRotation(extras.getInt("rotate"));
        int size = getResources().getDisplayMetrics().widthPixels;
        bitmap = image.getBitmap(size, size);
        // A null bitmap means the photo could not be read; finishing before any result is set
        // leaves RESULT_CANCELED, the default.
        if (bitmap == null) {
            finish();
            return;
        }

        setContentView(R.layout.crop);
        imageView = (GestureImageView) findViewById(R.id.crop_image);
        imageView.setImageBitmap(bitmap);
        frameView = findViewById(R.id.crop_frame);
        // The frame is the largest rectangle of the asked shape that the view holds.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int aspectX = extras.getInt("aspectX");
                int aspectY = extras.getInt("aspectY");
                // Fits the aspect ratio into the view: a 720x1000 view with aspect 4:3 gives scale
                // min(180, 333.3) = 180 and a 720x540 frame.
                float scale = Math.min(imageView.getWidth() / (float) aspectX,
                        imageView.getHeight() / (float) aspectY);
                int width = (int) (aspectX * scale);
                int height = (int) (aspectY * scale);
                ViewGroup.LayoutParams params = frameView.getLayoutParams();
                // Setting layout params requests another layout, which fires this listener again;
                // the check ends that loop once the size is right.
                if (params.width != width || params.height != height) {
                    params.width = width;
                    params.height = height;
                    frameView.setLayoutParams(params);
                }
            }
        });

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Draws the framed part of the photo, as the view shows it, into an outputX by outputY bitmap.
     */
    private void save() {
        int outputX = extras.getInt("outputX");
        int outputY = extras.getInt("outputY");
        Bitmap cropped = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // Canvas transforms act on drawing in reverse order: points are first shifted so that the
        // frame's corner is the origin, then scaled so that the frame fills the output; a 720-wide
        // frame and outputX 100 give a factor of 100/720.
        canvas.scale(outputX / (float) frameView.getWidth(),
                outputY / (float) frameView.getHeight());
        // The frame's left and top, measured in its parent, are used as offsets into the image
        // view's coordinates, so the two views must share an origin.
        canvas.translate(-frameView.getLeft(), -frameView.getTop());
        // Drawing with the view's image matrix reproduces the user's move, zoom and turn;
        // filtering smooths the scaled pixels.
        canvas.drawBitmap(bitmap, imageView.getImageMatrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        Intent result = new Intent();
        if (extras.getBoolean("return-data"))
            result.putExtra("data", cropped);
        setResult(RESULT_OK, result);
        finish();
    }
}
