/*
 * Robolectric tests of RecentActivity, the grid of saved photos read from the "Background Remover"
 * folder on external storage. setUp writes three small PNGs into that folder, starts the activity
 * through its whole lifecycle and drains the main looper, so every test begins with a laid-out
 * grid of three cells. Each test then drives the screen through clicks, menu items or pause and
 * resume, and checks the grid size, the toolbar title, check marks, the intent started and the
 * files left on disk.
 */
package com.fenletia.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    /**
     * The tests change what the activity shows by writing or deleting files here directly, not
     * through the app.
     */
    private final File myPhotos = new File(Environment.getExternalStorageDirectory(), "Background Remover");
    private File oldest, middle, newest;
    private ActivityController<RecentActivity> controller;
    private RecentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Names and times disagree on purpose: by name the order is a, b, c, but by time it is b,
        // c, a. So the list asserted for the preview proves that the sort is newest first by
        // last-modified time.
        oldest = photo("a.png", 1000);
        newest = photo("b.png", 3000);
        middle = photo("c.png", 2000);
        // The files are written before setup() so that the first listing already sees all three.
        controller = Robolectric.buildActivity(RecentActivity.class).setup();
        activity = controller.get();
        // Runs the work posted to the main thread, such as the grid's layout, so that cell() can
        // find view holders.
        idle();
    }

    private File photo(String name, long modified) throws Exception {
        File file = TestPhotos.write(new File(myPhotos, name), 40, 30, Bitmap.CompressFormat.PNG);
        // A fixed time in milliseconds keeps the order independent of how fast the files were
        // written, since all three land within the same second.
        file.setLastModified(modified);
        return file;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.saved_photo);
    }

    private View cell(int position) {
        // A position that is not laid out gives a null holder, and this line then throws.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void listsTheFolderNewestFirstAndATapOpensThePreview() {
        assertEquals(3, grid().getAdapter().getItemCount());
        cell(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        // Position 1 in newest-first order is c.png, the middle file. The preview gets that index
        // together with the full ordered list.
        assertEquals(1, preview.getIntExtra("SELECTED_POS", -1));
        assertFalse(preview.getBooleanExtra("NEED_TO_SHOW_EDIT_MENU", true));
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), oldest.getPath()), preview.getStringArrayListExtra("ALL_PHOTOS"));
    }

    @Test
    public void anEmptyOrMissingFolderShowsNoPhotoFound() {
        for (File file : myPhotos.listFiles()) {
            file.delete();
        }
        // Pausing and resuming makes the activity read the folder again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noPhotoContainer).getVisibility());
        assertEquals("No Photo Found", ((TextView) activity.findViewById(R.id.noPhoto)).getText().toString());

        // The folder can be deleted only because it was emptied above. The container is then
        // hidden by hand, so the next assertion proves that resume shows it again for a missing
        // folder.
        myPhotos.delete();
        activity.findViewById(R.id.noPhotoContainer).setVisibility(View.INVISIBLE);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noPhotoContainer).getVisibility());
    }

    @Test
    public void aLongPressSelectsTapsToggleAndHomeOrBackClear() {
        // A long press enters selection mode, and the title then counts the selected cells.
        cell(0).performLongClick();
        idle();
        assertEquals("1 items selected", title());
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.checkMark).getVisibility());
        cell(1).performClick();
        idle();
        assertEquals("2 items selected", title());
        // A second tap on a selected cell clears it. While selecting, taps start no preview.
        cell(1).performClick();
        idle();
        assertEquals("1 items selected", title());
        assertEquals(View.GONE, cell(1).findViewById(R.id.checkMark).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // During selection, home only clears the selection and does not leave the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals("My Photos", title());
        assertEquals(View.GONE, cell(0).findViewById(R.id.checkMark).getVisibility());
        assertFalse(activity.isFinishing());

        cell(2).performLongClick();
        // Back also just ends selection. Home with nothing selected finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals("My Photos", title());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheCheckedFilesFromDiskAndGrid() {
        // With nothing selected, delete only shows a toast and removes no file.
        shadowOf(activity).clickMenuItem(R.id.deleteMenu);
        assertEquals("Long press to select photo first.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid().getAdapter().getItemCount());

        // Selects positions 0 and 2, which are the newest and the oldest file.
        cell(0).performLongClick();
        cell(2).performClick();
        shadowOf(activity).clickMenuItem(R.id.deleteMenu);
        idle();
        assertFalse(newest.exists());
        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals("My Photos", title());
        cell(0).performClick();
        // The preview list is rebuilt from the one file that remains.
        assertEquals(Arrays.asList(middle.getPath()), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("ALL_PHOTOS"));
    }

    @Test
    public void comingBackShowsFilesAddedOrDeletedElsewhere() throws Exception {
        // Changes made while paused are seen on resume: 3 files, minus 1, plus 2, gives 4 cells.
        controller.pause();
        newest.delete();
        photo("d.png", 4000);
        photo("e.png", 5000);
        controller.resume();
        idle();
        assertEquals(4, grid().getAdapter().getItemCount());
    }
}
