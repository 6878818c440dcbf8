package com.fenletia.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BGErageModeTest {

    private final PausedExecutorService background = new PausedExecutorService();
    private File photo;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        BGErageMode.eragedBitmap = null;
        photo = TestPhotos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 40, 30, Bitmap.CompressFormat.JPEG);
    }

    private BGErageMode start(File photo, boolean runTasks) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BGErageMode.class).putExtra("SELECTED_IMAGE_PATH", photo.getAbsolutePath());
        BGErageMode activity = Robolectric.buildActivity(BGErageMode.class, intent).setup().get();
        if (runTasks) {
            TestPhotos.runTasks(background);
        }
        return activity;
    }

    private static void assertCutout(Bitmap cutout) {
        assertEquals(0, Color.alpha(cutout.getPixel(2, 2)));
        int subject = cutout.getPixel(cutout.getWidth() / 2, cutout.getHeight() / 2);
        assertEquals(255, Color.alpha(subject));
        assertTrue(Color.red(subject) > 200 && Color.green(subject) < 50);
    }

    @Test
    public void analysesALargePhotoAtLongerSide1025AndShowsTheCutout() throws Exception {
        start(TestPhotos.write(photo, 2000, 1500, Bitmap.CompressFormat.JPEG), true);
        assertEquals(1025, BGErageMode.mainBitmap.getWidth());
        assertEquals(769, BGErageMode.mainBitmap.getHeight());
        assertCutout(BGErageMode.eragedBitmap);
    }

    @Test
    public void aFileThatIsNoPhotoClosesTheScreenWithAMessage() throws Exception {
        Files.write(photo.toPath(), "not a photo".getBytes());
        BGErageMode activity = start(photo, true);
        assertTrue(activity.isFinishing());
        assertEquals("Unable to open photo..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoMakesTheCutoutAgain() {
        BGErageMode activity = start(photo, true);
        BGErageMode.eragedBitmap = null;
        activity.findViewById(R.id.autoBtn).performClick();
        TestPhotos.runTasks(background);
        assertCutout(BGErageMode.eragedBitmap);
    }

    @Test
    public void adjustOpensTheRepairScreenOnTheOriginalPhoto() {
        BGErageMode activity = start(photo, true);
        activity.findViewById(R.id.adjustBtn).performClick();
        Intent adjust = shadowOf(activity).getNextStartedActivity();
        assertEquals(BGEragerRepairEditor.class.getName(), adjust.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), adjust.getStringExtra("SELECTED_IMAGE_PATH"));

        BGEragerRepairEditor repair = Robolectric.buildActivity(BGEragerRepairEditor.class, adjust).setup().get();
        assertNotNull(((ImageView) repair.findViewById(R.id.editorImage)).getDrawable());
        shadowOf(repair).clickMenuItem(android.R.id.home);
        assertTrue(repair.isFinishing());
    }

    @Test
    public void nextWritesThePngCutoutAndOpensTheEditor() {
        BGErageMode activity = start(photo, false);
        shadowOf(activity).clickMenuItem(R.id.nextMenu);
        assertEquals("Please edit photo before save..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestPhotos.runTasks(background);
        long before = System.currentTimeMillis();
        shadowOf(activity).clickMenuItem(R.id.nextMenu);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), editor.getComponent().getClassName());
        File cutout = new File(editor.getStringExtra("SELECTED_IMAGE"));
        assertEquals(new File(activity.getCacheDir(), "Cutouts"), cutout.getParentFile());
        String[] parts = cutout.getName().split("[_.]");
        assertEquals(Arrays.asList("photo", "jpg"), Arrays.asList(parts[0], parts[2]));
        assertTrue(Long.parseLong(parts[1]) >= before);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cutout.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertCutout(BitmapFactory.decodeFile(cutout.getPath()));
    }

    @Test
    public void aPhotoTurnedByExifIsShownUpright() throws Exception {
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        start(photo, true);
        assertEquals(769, BGErageMode.mainBitmap.getWidth());
        assertEquals(1025, BGErageMode.mainBitmap.getHeight());
    }

    @Test
    public void editorSaveKeepsTheImageInMyPhotosAndOpensThePreview() throws Exception {
        File myPhotos = new File(Environment.getExternalStorageDirectory(), "Background Remover");
        File original = TestPhotos.write(new File(myPhotos, "saved.png"), 40, 30, Bitmap.CompressFormat.PNG);
        long originalLength = original.length();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditorActivity.class).putExtra("SELECTED_IMAGE", original.getAbsolutePath());
        MainEditorActivity editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();

        shadowOf(editor).clickMenuItem(R.id.saveEditedPhoto);
        assertEquals(originalLength, original.length());
        assertEquals(2, myPhotos.listFiles().length);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringArrayListExtra("ALL_PHOTOS").get(0));
        assertEquals(myPhotos, saved.getParentFile());
        assertEquals(0, preview.getIntExtra("SELECTED_POS", -1));
        assertTrue(preview.getBooleanExtra("NEED_TO_SHOW_EDIT_MENU", false));
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(BitmapFactory.decodeFile(original.getPath())));
    }
}
