/*
 * Main screen of the app. The user picks a gallery photo or takes a camera picture, which goes to
 * CropImage for a square 100x100 crop. The returned bitmap is previewed and passed to SaveTask,
 * which renders an emoji mosaic off the UI thread, saves it as a numbered PNG, and shows it.
 * outputFile is the last saved result: it drives the share button, is stored in preferences on
 * pause and is reloaded on create. A pending camera file survives recreation through the instance
 * state.
 */
package com.galtanix.emojiart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtanix.commons.counter.Counter;
import com.galtanix.commons.exif.ExifUtils;
import com.galtanix.commons.hash.Hash;
import com.galtanix.commons.io.IoUtils;
import com.galtanix.commons.media.MediaScanner;
import com.galtanix.commons.setup.ActivitySetup;
import com.galtanix.commons.timing.Delay;
import com.galtanix.commons.ui.Messages;
import com.galtanix.crop.CropImage;
import com.galtanix.emojiart.widget.ActionButton;
import com.galtanix.gesture.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class EmojiArtActivity extends SherlockActivity {

    /**
     * GALLERY, CAMERA and CROP are request codes for onActivityResult. ABOUT_DIALOG is a dialog id
     * in a separate namespace, so sharing the value 1 with CROP does not clash.
     */
    private static final int GALLERY = 2;
    private static final int CAMERA = 3;
    private static final String KEY_CAMERA_FILE = "camera_file";
    private static final int CROP = 1;
    private static final int ABOUT_DIALOG = 1;

    private GestureImageView previewImage;
    private TextView previewLabel;
    private ActionButton shareButton;
    private Bitmap previewBitmap;
    private File cameraFile;
    private File outputFile;
    private AdView adView;
    private SaveTask saveTask;

    /**
     * Writes the bitmap as a PNG into the app folder under the next unused counter-based name,
     * then asks the media scanner to index it. It throws if the file cannot be opened for writing.
     */
    private File saveBitmap(Bitmap bitmap) throws FileNotFoundException {
        String savedName;
        String prefix = "emojiart";
        int end = 9999;
        File result;
        // Pick the next numbered file name that is not taken yet.
        do {
            savedName = Counter.format(this, prefix, "0000");
            Counter.increment(this, prefix, end);
            result = new File(AppUtils.getAppFolder(), savedName + ".png");
        } while (result.exists());

        FileOutputStream saveStream = new FileOutputStream(result);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saveStream);
        } finally {
            IoUtils.closeQuietly(saveStream);
        }
        MediaScanner.scanFile(this, result, "image/png");
        return result;
    }

    private void reset() {
        showImage(null, null, true);
    }
    private void showImage(Bitmap bitmap, File file, boolean noPhoto) {
        // The view's reference is dropped before the old bitmap is recycled, so the view never
        // draws a recycled bitmap.
        previewImage.setImageBitmap(null);
        if (previewBitmap != null) {
            // don't let the preview image reference previewBitmap anymore
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // With noPhoto the placeholder label replaces the image. Without it, a null bitmap leaves
        // an empty image view visible, which is how a crop in progress is shown.
        if (noPhoto) {
            previewLabel.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
        } else {
            previewBitmap = bitmap;
            if (previewBitmap != null)
                previewImage.setImageBitmap(previewBitmap);
            previewImage.setVisibility(View.VISIBLE);
            previewLabel.setVisibility(View.GONE);
        }
        // outputFile is set even when null, which disables sharing until a save succeeds.
        outputFile = file;
        updateShareButton(outputFile != null);
    }

    private void startCrop(Uri source, int rotation) {
        int size = 100;
        Intent intent = new Intent(this, CropImage.class);
        // The extras request a 1:1 crop scaled to 100x100 and returned inline. With return-data
        // the result arrives as the data parcelable read in onActivityResult.
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        // The rotate extra is sent only for nonzero EXIF rotations.
        if (rotation != 0)
            intent.putExtra("rotate", rotation);
        startActivityForResult(intent, CROP);
    }

    private void updateShareButton(boolean enabled) {
        shareButton.setImageResource(enabled ? R.drawable.ic_share_enable
                : R.drawable.ic_share_disable);
        shareButton.setAddStatesFromChildren(enabled);
        shareButton.setClickable(enabled);
        shareButton.setEnabled(enabled);
        shareButton.setFocusable(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY) {
            if (resultCode == RESULT_OK) {
                // The empty preview stays up while the picked image is cropped.
                showImage(null, null, false);
                startCrop(data.getData(), 0);
            }
        } else if (requestCode == CAMERA) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null && cameraFile.exists()) {
                    showImage(null, null, false);
                    // The camera photo is cropped with the rotation read from its EXIF data so it
                    // comes out upright.
                    startCrop(Uri.fromFile(cameraFile),
                            ExifUtils.getRotation(cameraFile));
                } else {
                    reset();
                }
            }
            // Cleared whether or not the capture succeeded, so a stale path is not saved in the
            // instance state.
            cameraFile = null;
        } else if (requestCode == CROP) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = data.getExtras().getParcelable("data");
                // One bitmap is both the preview and the task's source, which is why onDestroy
                // avoids recycling it while the task runs.
                showImage(bitmap, null, false);
                saveTask = new SaveTask(bitmap);
                saveTask.execute();
            } else reset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views created afterwards.
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        getSupportActionBar().setHomeButtonEnabled(false);
        super.onCreate(savedInstanceState);

        // Close when the app name does not match the expected hash.
        if (!Hash.md5(getString(R.string.app_name)).equals("af57479d0f4918bc24bc1782991e762b")) {
            finish();
        }

        ActivitySetup.apply(this);

        setContentView(R.layout.main);

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest request = new AdRequest.Builder().build();
        // The banner is added and loaded after a 2000 ms delay rather than during creation.
        Delay.post(this, 2000L, new Runnable() {
            @Override
            public void run() {
                ((LinearLayout)findViewById(R.id.ad_layout)).addView(adView);
                adView.loadAd(request);
            }
        });

        previewImage = (GestureImageView) findViewById(R.id.preview_image);
        previewLabel = (TextView) findViewById(R.id.preview_label);
        ActionButton button = (ActionButton) findViewById(R.id.gallery_button);
        button.setImageResource(R.drawable.ic_gallery);
        button.setTitle(R.string.gallery);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.pick_photo)), GALLERY);
                } catch (ActivityNotFoundException e) {
                    Messages.show(EmojiArtActivity.this, getString(
                            R.string.no_available_app));
                }
            }
        });

        button = (ActionButton) findViewById(R.id.camera_button);
        button.setImageResource(R.drawable.ic_camera);
        button.setTitle(R.string.camera);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    cameraFile = File.createTempFile("capture", ".jpg",
                            AppUtils.getAppFolder());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.take_photo)), CAMERA);
                } catch (ActivityNotFoundException e) {
                    Messages.show(EmojiArtActivity.this, getString(
                            R.string.no_available_app));
                } catch (Exception e) {
                    Messages.show(EmojiArtActivity.this,
                            e.toString());
                }
            }
        });

        shareButton = (ActionButton) findViewById(R.id.share_button);
        shareButton.setTitle(R.string.share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        // Sharing stays disabled until loadLastOutput or a save sets outputFile.
        updateShareButton(false);

        loadLastOutput();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ABOUT_DIALOG:
                return AppUtils.createAboutDialog(this, R.string.app_name,
                        R.drawable.ic_launcher);
        }
        // Unknown dialog ids yield no dialog.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 2 (Clear) and 1 (About) match the cases in onOptionsItemSelected. The order
        // arguments list Clear first.
        menu.add(0, 2, 1, R.string.clear).setIcon(R.drawable.ic_clear)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 1, 2, R.string.commons_about).setIcon(R.drawable.ic_about)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    protected void onDestroy() {
        // While SaveTask runs, its source is the preview bitmap: it is left unrecycled, and the
        // cancelled task still saves the mosaic but no longer shows it on this screen.
        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
            saveTask.cancel(false);
        } else if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
            System.gc();
        }
        // The ad view is destroyed whether or not a save is still running.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 1:
                showDialog(ABOUT_DIALOG);
                break;
            case 2:
                reset();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        // Only a path that still exists is stored, so the next launch never tries to decode a
        // deleted file. commit writes synchronously before the activity pauses.
        if (outputFile != null && outputFile.exists()) {
            editor.putString("last_output", outputFile.getAbsolutePath());
        } else {
            editor.remove("last_output");
        }
        editor.commit();

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The camera file path is restored only if the file is still on disk, so a capture result
        // that arrives after the activity is recreated can still find it.
        String filename = savedInstanceState.getString(KEY_CAMERA_FILE);
        if (filename != null) {
            File file = new File(filename);
            if (file.exists())
                cameraFile = file;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (cameraFile != null && cameraFile.exists()) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    private void loadLastOutput() {
        try {
            // Any Throwable is caught, including running out of memory while decoding a large
            // file. An undecodable file yields a null bitmap and leaves the default empty state.
            System.gc();
            String filename = PreferenceManager.getDefaultSharedPreferences(
                    this).getString("last_output", null);
            File file = filename == null ? null : new File(filename);
            if (file != null && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null)
                    showImage(bitmap, file, false);
            }
        } catch (Throwable e) {
            Log.e("EmojiArtActivity", e.toString());
        }
    }

    private void shareImage() {
        // Sharing is skipped silently when there is no saved output or the file has been deleted.
        if (outputFile == null || !outputFile.exists()) return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
            startActivity(Intent.createChooser(intent,
                    getString(R.string.select_app)));
        } catch (ActivityNotFoundException e) {
            Messages.show(this, getString(
                    R.string.no_available_app));
        }
    }

    /**
     * Renders the mosaic and saves it in the background, reporting progress to a modal horizontal
     * progress dialog. Its result replaces the preview and becomes the shareable output.
     */
    public class SaveTask extends AsyncTask<Void, Integer, File> {

        private Bitmap source;
        private Bitmap result;
        private String error;
        private ProgressDialog progress;

        /**
         * The progress dialog is built and shown here, so the task must be created on the UI
         * thread. It cannot be dismissed by the user.
         */
        private SaveTask(Bitmap source) {
            super();
            this.source = source;
            progress = new ProgressDialog(EmojiArtActivity.this);
            progress.setCancelable(false);
            progress.setMax(100);
            progress.setMessage(getString(R.string.please_wait_processing));
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                System.gc();
                // The renderer receives this task so it can report progress through reportProgress
                // while it works.
                result = EmojiArtRenderer.createEmojiMosaic(EmojiArtActivity.this, source, this);
                File saved = saveBitmap(result);
                reportProgress(100);
                return saved;
            } catch (Throwable e) {
                error = e.toString();
                return null;
            }
        }

        /**
         * publishProgress is protected in AsyncTask, so this public wrapper lets the renderer post
         * updates.
         */
        public void reportProgress(int progress){
            super.publishProgress(progress);
        }

        @Override
        protected void onPostExecute(File result) {
            onSaved(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected void onSaved(File result) {
            if (result != null) {
                // The mosaic is handed to the preview together with its file, making it the share
                // target. The field is then cleared so the preview alone owns the bitmap and
                // recycles it on the next showImage.
                showImage(this.result, result, false);
                this.result = null;
                Toast.makeText(EmojiArtActivity.this, R.string.save_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Messages.show(EmojiArtActivity.this, error);
            }
            try {
                // Dismissal is wrapped because the dialog's window may already be gone by the time
                // the task finishes.
                progress.dismiss();
            } catch (Exception e) {
            }
        }

        protected void updateProgress(Integer... values) {
            progress.setProgress(values[0]);
            // From 99 percent on, the message switches from processing to saving. The final 100 is
            // posted after the file is written.
            if(values[0] >= 99) progress.setMessage(getString(R.string.please_wait_saving));
        }
    }
}
