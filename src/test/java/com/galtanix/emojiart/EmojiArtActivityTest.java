/*
 * Drives the main screen end to end under Robolectric: picking or taking a photo, running the real
 * crop screen, feeding crop results back, and checking the rendered mosaic, its saved file,
 * sharing, the menu and the About dialog. Helpers take started intents from the shadow activity,
 * hand results back and idle the main looper so that posted work runs. Most tests follow pick,
 * crop, render, then inspect. Every test starts from a fresh activity built in setUp, and the
 * expected file names rely on the saved counter starting at 1.
 */
package com.galtanix.emojiart;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanix.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EmojiArtActivityTest {

    /**
     * Kept so that tests can pause, stop or destroy the screen.
     */
    private ActivityController<EmojiArtActivity> controller;
    private EmojiArtActivity activity;

    @Before
    public void setUp() {
        // SaveTask's background work runs at once; what it posts waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
    }

    private void open() {
        // setup runs create, start and resume and makes the window visible, so views have sizes.
        controller = Robolectric.buildActivity(EmojiArtActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; delayed ones wait until the clock is moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The view under root that shows the text, or null. */
    private static View find(View root, String text) {
        // Searches depth-first and returns the first view whose whole text matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private Intent started() {
        // Consumes the intent, so the next call sees the one started after it.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Intent inChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Gallery, camera and share all start a chooser; this checks that and returns the wrapped
        // intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Bitmap preview() {
        ImageView image = (ImageView) view(R.id.preview_image);
        // A hidden view, or one with no drawable, counts as no preview.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private void assertReset() {
        // The state a reset leaves: the label shown, no picture and Share disabled.
        assertEquals(View.VISIBLE, view(R.id.preview_label).getVisibility());
        assertNull(preview());
        assertFalse(view(R.id.share_button).isEnabled());
    }

    private static File photo(File file, int orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A plain 200x100 JPEG, wider than tall, so a turn by 90 shows as swapped sides.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // saveAttributes rewrites the file with the new orientation tag.
        exif.saveAttributes();
        return file;
    }

    /** Picks a 200x100 photo in the gallery; the main screen starts the crop. */
    private Intent pick() throws Exception {
        view(R.id.gallery_button).performClick();
        Intent chooser = started();
        File file = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"),
                ExifInterface.ORIENTATION_NORMAL);
        // The picked URI goes back as the chooser's result; the main screen answers by starting
        // the crop, which stays queued for started().
        shadowOf(activity).receiveResult(chooser, RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        return inChooser(chooser);
    }

    /** Runs the crop screen that the main screen started and hands its result back. */
    private CropImage crop(boolean save) {
        Intent intent = started();
        // The crop screen is built from the exact intent the main screen sent, so its extras are
        // the real ones.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // Lets work posted on the crop screen run before the click.
        idle();
        cropScreen.findViewById(save ? R.id.crop_save : R.id.crop_cancel).performClick();
        assertTrue(cropScreen.isFinishing());
        // The crop screen's result code and intent go back to the main screen, as the platform
        // would deliver them.
        shadowOf(activity).receiveResult(intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        // Lets the main screen finish what it posts after the result.
        idle();
        return cropScreen;
    }

    private static Bitmap shown(CropImage cropScreen) {
        ImageView image = (ImageView) cropScreen.findViewById(R.id.crop_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Hands the bitmap to the main screen as a finished crop; its result is not posted yet. */
    private void finishCrop(Bitmap cropped) throws Exception {
        pick();
        // Skips the real crop screen: the queued crop intent is answered directly, with the bitmap
        // as data.
        shadowOf(activity).receiveResult(started(), RESULT_OK,
                new Intent().putExtra("data", cropped));
    }

    /** Hands the bitmap to the main screen as a finished crop, and lets it render and save. */
    private void render(Bitmap cropped) throws Exception {
        finishCrop(cropped);
        idle();
    }

    /** Clicks Share and returns the file it sends. */
    private File share() {
        view(R.id.share_button).performClick();
        Intent send = inChooser(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // EXTRA_STREAM holds a file URI, so its path is the saved file.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private Menu menu() {
        Menu menu = new RoboMenu(activity);
        // The options menu is built through the panel call, as the window would build it.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private void select(int itemId) {
        // A fresh menu is built each time, so the item is looked up by id in that menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId));
    }

    @Test
    public void startShowsTheMainScreen() {
        assertEquals("EmojiArt", activity.getSupportActionBar().getTitle());
        assertNotNull(find(view(android.R.id.content), activity.getString(R.string.preview_label)));
        assertNotNull(find(view(R.id.gallery_button), "Gallery"));
        assertNotNull(find(view(R.id.camera_button), "Camera"));
        assertNotNull(find(view(R.id.share_button), "Share"));
        assertReset();
        ViewGroup ads = (ViewGroup) view(R.id.ad_layout);
        // No ad view exists until two seconds of main-looper time have passed.
        assertEquals(0, ads.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ads.getChildCount());
        Menu menu = menu();
        // Only Clear and About are in the menu, in that order.
        assertEquals(2, menu.size());
        assertEquals("Clear", menu.getItem(0).getTitle());
        assertEquals("About", menu.getItem(1).getTitle());
    }

    @Test
    public void galleryPhotoIsCroppedAndRendered() throws Exception {
        Intent pick = pick();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        CropImage cropScreen = crop(true);
        // A width of 200 shows that the photo reached the crop at full size and unturned.
        assertEquals(200, shown(cropScreen).getWidth());
        // The 1:1 frame is the largest square that the portrait view holds.
        View frame = cropScreen.findViewById(R.id.crop_frame);
        assertEquals(cropScreen.findViewById(R.id.crop_image).getWidth(), frame.getWidth());
        assertEquals(frame.getWidth(), frame.getHeight());
        assertEquals(RESULT_OK, shadowOf(cropScreen).getResultCode());
        Bitmap cropped = shadowOf(cropScreen).getResultIntent().getParcelableExtra("data");
        // The 100x100 size comes from the outputX and outputY that the main screen asked for.
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // 1500 is 15 pixels for each of the 100 cropped columns; a 2x2 crop likewise gives 30.
        assertEquals(1500, preview().getWidth());
    }

    @Test
    public void cameraPhotoReachesTheCropTurnedByItsExif() throws Exception {
        view(R.id.camera_button).performClick();
        Intent chooser = started();
        Intent capture = inChooser(chooser);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera is told to write into the app folder, at the path given as EXTRA_OUTPUT.
        assertEquals(AppUtils.getAppFolder(), file.getParentFile());
        // Writes the photo the camera would leave, tagged as turned 90 degrees.
        photo(file, ExifInterface.ORIENTATION_ROTATE_90);
        // A camera result carries no data; the main screen reads the file it named.
        shadowOf(activity).receiveResult(chooser, RESULT_OK, null);
        // peek leaves the crop intent queued for crop().
        assertEquals(90, shadowOf(activity).peekNextStartedActivityForResult().intent
                .getIntExtra("rotate", 0));
        CropImage cropScreen = crop(false);
        // Turned by 90 degrees, the 200x100 photo shows as 100x200.
        assertEquals(100, shown(cropScreen).getWidth());
        assertEquals(200, shown(cropScreen).getHeight());
        // Cancel on the crop screen resets the main screen.
        assertReset();
    }

    @Test
    public void cameraResultWithoutItsFileResets() throws Exception {
        view(R.id.camera_button).performClick();
        Intent chooser = started();
        // Deleting the file before the result makes the camera look as if it saved nothing.
        new File(((Uri) inChooser(chooser).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                .delete();
        shadowOf(activity).receiveResult(chooser, RESULT_OK, null);
        // No crop is started without the file.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertReset();
    }

    @Test
    public void noAppToPickShowsAMessage() {
        // checkActivities makes startActivity throw ActivityNotFoundException when no activity
        // matches.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.gallery_button).performClick();
        assertEquals(activity.getString(R.string.no_available_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void mosaicIsSavedShownAndShared() throws Exception {
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Orange everywhere, then the left half blue above and white below, giving three colour
        // regions.
        cropped.eraseColor(Color.rgb(255, 128, 0));
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 100; y++) cropped.setPixel(x, y, y < 50 ? Color.BLUE : Color.WHITE);
        render(cropped);
        // The progress dialog is the first dialog shown; it ends at 100 and is dismissed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(1500, preview().getWidth());
        assertTrue(view(R.id.share_button).isEnabled());
        File saved = share();
        // The first save uses the counter's starting value 1, formatted to four digits.
        assertEquals(new File(AppUtils.getAppFolder(), "emojiart0001.png"), saved);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // A PNG file begins with one byte and then the ASCII letters PNG.
        assertEquals("PNG", new String(Files.readAllBytes(saved.toPath()), 1, 3, "US-ASCII"));
        // A height of 1500 matches the width: 15 pixels for each cropped row.
        assertEquals(1500, BitmapFactory.decodeFile(saved.getPath()).getHeight());
        // The next save takes the next number, and a name that is taken is skipped.
        new File(AppUtils.getAppFolder(), "emojiart0002.png").createNewFile();
        render(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertEquals("emojiart0003.png", share().getName());
    }

    /** The emoji drawn in each cell, row by row. */
    private static List<String> emoji(Bitmap mosaic) {
        List<String> names = new ArrayList<String>();
        // The shadow bitmap records drawing calls as text, so the drawable names of the emoji
        // appear in it, one for each cell.
        Matcher m = Pattern.compile("drawable/(e_\\w+)").matcher(shadowOf(mosaic).getDescription());
        while (m.find()) names.add(m.group(1));
        return names;
    }

    @Test
    public void channelLevelsRoundAtTheirEdges() throws Exception {
        // 42 and 43, 127 and 128, and 212 and 213 lie either side of each step between levels 0
        // and 3, so each channel is tested at an edge.
        Bitmap cropped = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        cropped.setPixel(0, 0, Color.rgb(42, 127, 212));  // levels 0, 1, 2: group 7
        cropped.setPixel(1, 0, Color.rgb(43, 128, 213));  // levels 1, 2, 3: group 28
        cropped.setPixel(0, 1, Color.rgb(43, 128, 213));
        cropped.setPixel(1, 1, Color.rgb(250, 250, 250)); // levels 3, 3, 3: group 64
        // The two group 28 cells are one column and one row from the corner, so both move on by
        // one and show the same emoji.
        render(cropped);
        // Within a group the choice moves on by one a column and by one a row.
        assertEquals(Arrays.asList("e_1f41f", "e_1f4d8", "e_1f4d8", "e_1f41a"), emoji(preview()));
    }

    @Test
    public void screenClosedWhileRenderingKeepsTheSourceAndTheSave() throws Exception {
        // finishCrop, not render: the save runs at once, but its posted result waits in the
        // looper.
        finishCrop(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The preview already shows the cropped source before the mosaic arrives.
        Bitmap source = preview();
        // The mosaic is saved, but its result has not reached the screen yet.
        controller.pause().stop().destroy();
        assertFalse(source.isRecycled());
        idle();
        assertTrue(new File(AppUtils.getAppFolder(), "emojiart0001.png").exists());
        // With the screen gone, the late result shows no Saved toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void clearEmptiesThePreview() throws Exception {
        render(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Clear has item id 2.
        select(2);
        assertReset();
    }

    @Test
    public void lastPictureIsShownAgainUntilItIsDeleted() throws Exception {
        render(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Pausing and then building a new activity is how a return to the app is run here.
        controller.pause();
        open();
        // The new screen reloads the last saved mosaic: 30 wide, 15 pixels for each of the 2
        // columns.
        assertEquals(30, preview().getWidth());
        File saved = share();
        controller.pause();
        // With the last saved file deleted, a new screen shows nothing.
        saved.delete();
        open();
        assertReset();
    }

    @Test
    public void failedSaveShowsTheErrorAndKeepsTheScreen() throws Exception {
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file");
        notAFolder.createNewFile();
        // External storage under a regular file means the app folder cannot be made, so the save
        // throws FileNotFoundException.
        ShadowEnvironment.setExternalStorageDirectory(new File(notAFolder, "storage").toPath());
        Bitmap cropped = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        render(cropped);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("java.io.FileNotFoundException"));
        // The cropped source stays on screen and nothing can be shared.
        assertEquals(cropped, preview());
        assertFalse(view(R.id.share_button).isEnabled());
        // The screen still works afterwards: picking starts a crop.
        pick();
        assertNotNull(started());
    }

    @Test
    public void aboutDialogRatesAndLinks() {
        // About has item id 1.
        select(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EmojiArt 1.0", shadowOf(dialog).getTitle());
        View content = dialog.getWindow().getDecorView();
        assertNotNull(find(content, "Copyright (c) 2017 Example Studio"));
        assertNotNull(find(content, "Close"));
        find(content, "Rate it").performClick();
        // Rate it opens the store page for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.galtanix.emojiart"),
                shadowOf(activity).getNextStartedActivity().getData());
        // The page link button in the dialog opens its link with ACTION_VIEW.
        find(content, "Facebook").performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://www.facebook.com/example.page"), link.getData());
        // With no app for the store or the web, the user is told.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The market intent and the web fallback now both fail, so Links shows its message.
        find(content, "Rate it").performClick();
        assertEquals(activity.getString(R.string.no_available_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
