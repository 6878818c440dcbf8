/*
 * Shows a swipeable full-screen pager over image paths passed in the launching Intent, opening at
 * a chosen page, and acts on the page on screen from the toolbar menu. onCreate reads the Intent
 * extras before building views, so photoList and selectedImagePos are set when the adapter is
 * created. Each menu action finds its target by using viewPager.getCurrentItem() as an index into
 * photoList. Delete removes from photoList and the adapter at the same position to keep them
 * aligned. Edit hands the path to the editor and closes; save copies the file into a Cutouts
 * folder and asks the media scanner to index it.
 */
package com.fenletia.backgroundremover;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.adapters.FullScreenImageAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreviewPhotoActivity extends AppCompatActivity {

    private FullScreenImageAdapter adapter;
    private ViewPager viewPager;
    /**
     * Page shown first; 0 when the Intent has no SELECTED_POS.
     */
    int selectedImagePos;
    /**
     * One path per pager page, in page order; this same list object is handed to the adapter.
     */
    List<String> photoList;
    Toolbar toolbar;
    Typeface typeface;
    /**
     * Starts true; replaced by the Intent extra before the menu is built a second time.
     */
    boolean needToShowEditMenu = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        MenuItem editIc = menu.findItem(R.id.editPhoto);
        MenuItem saveIc = menu.findItem(R.id.saveCutout);

        // This runs again after invalidateOptionsMenu in getCallingActivityData, so the flag read
        // from the Intent is applied. Only edit and save are toggled; delete keeps its inflated
        // visibility.
        if (needToShowEditMenu) {
            editIc.setVisible(true);
            saveIc.setVisible(true);
        } else {
            editIc.setVisible(false);
            saveIc.setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.editPhoto:
                // The path of the page on screen goes to the editor as SELECTED_IMAGE, and finish
                // drops the preview from the back stack.
                Intent editPhoto = new Intent(PreviewPhotoActivity.this, MainEditorActivity.class);
                editPhoto.putExtra("SELECTED_IMAGE", photoList.get(viewPager.getCurrentItem()));
                startActivity(editPhoto);
                finish();
                break;
            case R.id.deletePhoto:
                // With cancelable(false) the dialog closes only through its two buttons, and each
                // listener below cancels it explicitly.
                final MaterialDialog alert = new MaterialDialog.Builder(PreviewPhotoActivity.this)
                        .title("Confirm Delete")
                        .content("Are you sure want to delete? This will permanently delete photo from gallery. ")
                        .positiveText("Yes")
                        .negativeText("No")
                        .titleColorRes(R.color.colorAccent)
                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                        .dividerColorRes(R.color.colorPrimary)
                        .backgroundColorRes(R.color.dialog_bg_color)
                        .positiveColorRes(R.color.colorAccent)
                        .negativeColorRes(R.color.dialog_content_color)
                        .buttonRippleColorRes(R.color.colorAccent)
                        .cancelable(false)
                        .build();

                //Trigger when user click yes
                alert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.cancel();
                        // The position is read when Yes is clicked, so it targets the page showing
                        // at that moment.
                        int selectedPos = viewPager.getCurrentItem();
                        String pathToDelete = photoList.get(selectedPos);
                        File photoFile = new File(pathToDelete);
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                        // photoList and the adapter are trimmed at the same index so page i still
                        // matches photoList.get(i); deleting page 1 of 3 leaves the old pages 0
                        // and 2 at 0 and 1.
                        photoList.remove(selectedPos);
                        adapter.removeView(selectedPos);
                        // Asks the media scanner to rescan the deleted path so gallery listings
                        // can drop it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(pathToDelete)));
                        sendBroadcast(intent);

                        // With the last photo gone no page is left to show, so the activity
                        // closes.
                        if (photoList.size() <= 0) {
                            //All photo is deleted from gallery
                            //close activity
                            finish();
                        }

                    }
                });

                //Trigger when user click no
                alert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.cancel();
                    }
                });

                alert.show();


                break;
            case R.id.saveCutout:
                int selectedPos = viewPager.getCurrentItem();
                String sourcePath = photoList.get(selectedPos);
                // The copy keeps the source file name; a file of that name already in Cutouts is
                // overwritten, because FileOutputStream truncates an existing file.
                String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Cutouts";
                File sd = new File(SAVE_FILE_PATH);
                if (!sd.exists()) {
                    //mkdirs create parent directories as well if not exists
                    sd.mkdirs();
                }

                File imageFile = new File(sourcePath);
                String destFileName = imageFile.getName();
                File copyFile = new File(SAVE_FILE_PATH, destFileName);
                try {
                    copyFile(imageFile, copyFile);

                    //Show toast
                    Toast mToast = Toast.makeText(PreviewPhotoActivity.this, "Successfully saved cutouts at : " + copyFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    mToast.show();

                    if (!copyFile.exists()) {
                        throw new IllegalArgumentException("bmp should not be null");
                    }

                    //Update MediaScanner
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{copyFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.v("bgremover", "file " + path + " was scanned seccessfully: " + uri);
                                }
                            });

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(PreviewPhotoActivity.this, "Unable to save cutout at : " + copyFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }

                break;

        }
        // Every branch falls through here, so the superclass result is what gets returned, even
        // for items handled above.
        return super.onOptionsItemSelected(item);
    }

    //copy file
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte file is
        // written as 1024, 1024 and 452 bytes. Try-with-resources closes both streams even when a
        // read or write throws, and the IOException reaches the caller.
        try (FileInputStream fIn = new FileInputStream(sourceFile);
             FileOutputStream fOut = new FileOutputStream(destFile)) {

            byte[] b = new byte[1024];
            int noOfBytes = 0;
            while ((noOfBytes = fIn.read(b)) > 0) {
                fOut.write(b, 0, noOfBytes);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_preview_photo);

        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Flexo_W01_Regular.ttf");


        // Must run before initViews, because the adapter is built from photoList and the pager is
        // positioned with selectedImagePos.
        getCallingActivityData();
        initViews();
    }

    private void getCallingActivityData() {
        selectedImagePos = getIntent().getIntExtra("SELECTED_POS", 0);
        photoList = getIntent().getStringArrayListExtra("ALL_PHOTOS");
        needToShowEditMenu = getIntent().getBooleanExtra("NEED_TO_SHOW_EDIT_MENU", true);

        invalidateOptionsMenu();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        //Change font for title
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Get the ActionBar title view
                View view = toolbar.getChildAt(0);
                // The title TextView may not exist yet on early layout passes, so the listener
                // stays registered until child 0 is a TextView, then removes itself so the font is
                // applied once.
                if (view != null && view instanceof TextView) {
                    TextView titleTextView = (TextView) view;
                    titleTextView.setTypeface(typeface);
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }


        });
        toolbar.setTitle("Preview");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        viewPager = findViewById(R.id.pager);

        // The cast holds because getStringArrayListExtra returns an ArrayList.
        adapter = new FullScreenImageAdapter(PreviewPhotoActivity.this, (ArrayList<String>) photoList);
        viewPager.setAdapter(adapter);

        // displaying selected image first
        viewPager.setCurrentItem(selectedImagePos);

    }
}
