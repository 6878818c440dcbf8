package com.fenletia.backgroundremover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreviewPhotoActivityTest {

    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            paths.add(TestPhotos.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 40, 30, Bitmap.CompressFormat.PNG).getPath());
        }
    }

    private PreviewPhotoActivity start(int selectedPos, Boolean showEditMenu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPhotoActivity.class)
                .putExtra("SELECTED_POS", selectedPos).putStringArrayListExtra("ALL_PHOTOS", new ArrayList<>(paths));
        if (showEditMenu != null) {
            intent.putExtra("NEED_TO_SHOW_EDIT_MENU", showEditMenu);
        }
        PreviewPhotoActivity activity = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewPager pager(PreviewPhotoActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static MaterialDialog confirmDelete(PreviewPhotoActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.deletePhoto);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Delete", dialog.getTitleView().getText().toString());
        return dialog;
    }

    @Test
    public void opensAtTheSelectedPhotoAndPagesThroughAll() {
        ViewPager pager = pager(start(2, null));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void editAndSaveFollowTheFlagAndDeleteIsAlwaysThere() {
        for (Boolean flag : new Boolean[]{null, false}) {
            Menu menu = ((Toolbar) start(0, flag).findViewById(R.id.toolbar)).getMenu();
            boolean shown = flag == null;
            assertEquals(shown, menu.findItem(R.id.editPhoto).isVisible());
            assertEquals(shown, menu.findItem(R.id.saveCutout).isVisible());
            assertTrue(menu.findItem(R.id.deletePhoto).isVisible());
        }
    }

    @Test
    public void editOpensTheEditorOnTheCurrentPhotoAndCloses() {
        PreviewPhotoActivity activity = start(0, true);
        pager(activity).setCurrentItem(1);
        shadowOf(activity).clickMenuItem(R.id.editPhoto);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(paths.get(1), editor.getStringExtra("SELECTED_IMAGE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksAndYesDeletesTheCurrentPhotoUntilNoneIsLeft() {
        PreviewPhotoActivity activity = start(1, false);
        confirmDelete(activity).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(new File(paths.get(1)).exists());
        assertEquals(3, pager(activity).getAdapter().getCount());

        confirmDelete(activity).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(new File(paths.get(0)).exists() && new File(paths.get(2)).exists());
        assertEquals(2, pager(activity).getAdapter().getCount());

        confirmDelete(activity).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        confirmDelete(activity).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, pager(activity).getAdapter().getCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveCopiesTheCurrentPhotoIntoCutouts() throws Exception {
        PreviewPhotoActivity activity = start(2, true);
        shadowOf(activity).clickMenuItem(R.id.saveCutout);
        File copy = new File(new File(Environment.getExternalStorageDirectory(), "Cutouts"), "c.png");
        assertArrayEquals(Files.readAllBytes(new File(paths.get(2)).toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Successfully saved cutouts at : " + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
