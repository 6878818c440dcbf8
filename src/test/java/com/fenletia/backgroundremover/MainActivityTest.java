package com.fenletia.backgroundremover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensBackgroundRemovalOnAPickedPhotoAndMyPhotos() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.removeBackgroundBtn).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = TestPhotos.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg"), 40, 30, Bitmap.CompressFormat.JPEG);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent erage = shadow.getNextStartedActivity();
        assertEquals(BGErageMode.class.getName(), erage.getComponent().getClassName());
        File copy = new File(erage.getStringExtra("SELECTED_IMAGE_PATH"));
        assertTrue(copy.getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));

        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.myPhotosBtn).performClick();
        assertEquals(RecentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
