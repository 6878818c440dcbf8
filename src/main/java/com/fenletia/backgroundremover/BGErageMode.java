/*
 * Shows a photo, runs a person-segmentation model on it in the background, and displays the photo
 * with everything outside the detected person made transparent. onCreate starts LoadDeepLab. It
 * decodes and EXIF-rotates the image on the UI thread, resizes it so its longer side is 1025
 * pixels, and stores the model's per-pixel mask in the static personMask. When it completes, it
 * wires the two buttons and chains AutoBGRemover, which writes the cutout into the static
 * eragedBitmap. The next menu item saves eragedBitmap as a PNG in a cache folder and opens the
 * main editor with that file's path, while the adjust button hands the original photo path to a
 * repair editor.
 */
package com.fenletia.backgroundremover;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import com.app.aimatedprogresslib.AnimatedLoadingIndicator;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenletia.utils.Constants;
import com.fenletia.utils.DeeplabProcessor;
import com.fenletia.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BGErageMode extends AppCompatActivity implements View.OnClickListener {

    AnimatedLoadingIndicator custom_progress;
    LinearLayout custom_progress_container;

    TextView autoTxtLabel,adjustTxtLabel;
    SubsamplingScaleImageView photoView, photoViewBack;

    LinearLayout autoBtn, adjustBtn;
    Typeface typeface;
    Toolbar toolbar;
    /**
     * One int per pixel of the resized mainBitmap, stored row by row at index y*width+x;
     * getRemovedBGBitmap keeps a pixel only where the processed mask is 1.
     */
    public static int[] personMask;
    String selectedImagePath;
    ImageView auto_iv, repair_iv;
    TextView infoLabel;
    /**
     * Holds the decoded and rotated photo, then the resized copy that personMask matches; being
     * static, it outlives this activity instance.
     */
    public static Bitmap mainBitmap;
    /**
     * The current cutout, null until AutoBGRemover finishes and again after a successful save; the
     * next menu item uses null to ask for an edit first.
     */
    public static Bitmap eragedBitmap;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.nextMenu:
                // Saving is refused until a cutout exists.
                if (eragedBitmap != null) {
                    custom_progress_container.setVisibility(View.VISIBLE);
                    eragedBitmap.setHasAlpha(true);
                    File f = new File(selectedImagePath);
                    // A name without a '.' gets the PNG extension, so lastIndexOf below finds one.
                    String fileNameWithExt = f.getName().contains(".") ? f.getName() : f.getName() + ".png";
                    // The split uses the last dot, so "a.b.jpg" gives name "a.b" and extension
                    // "jpg".
                    String fileName = fileNameWithExt.substring(0, fileNameWithExt.lastIndexOf('.'));
                    String fileExtension = fileNameWithExt.substring(fileNameWithExt.lastIndexOf('.') + 1);
                    // For example "photo.jpg" becomes "photo_" plus the current milliseconds plus
                    // ".jpg", so repeated saves do not overwrite each other.
                    fileName = fileName + "_" + System.currentTimeMillis() + "." + fileExtension;
                    File dir = new File(getCacheDir(), "Cutouts");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    try {
                        File cutoutFile = new File(dir, fileName);
                        FileOutputStream fOut = new FileOutputStream(cutoutFile);
                        // PNG keeps the alpha channel, so the transparent background survives;
                        // being lossless, PNG ignores the quality value.
                        eragedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        Intent editor = new Intent(BGErageMode.this, MainEditorActivity.class);
                        editor.putExtra("SELECTED_IMAGE", cutoutFile.getAbsolutePath());
                        startActivity(editor);
                        custom_progress_container.setVisibility(View.INVISIBLE);
                        // Clearing the cutout after hand-off means a second tap on next shows the
                        // edit prompt, and onRestart has nothing to redisplay.
                        eragedBitmap = null;

                    } catch (IOException e) {
                        e.printStackTrace();
                        custom_progress_container.setVisibility(View.INVISIBLE);
                        Toast.makeText(BGErageMode.this, "Unable to save cutout..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast toast = Toast.makeText(BGErageMode.this, "Please edit photo before save..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }


                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bitmap as PNG into the folder stored under DEFAULT_PATH in the "PATH"
     * preferences, defaulting to a folder named after the app at the external storage root. It
     * then announces the file to the media scanner and closes the activity. Any exception is only
     * printed, and the activity then stays open.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        String location = getResources().getString(R.string.app_name);
        String DIRECTORY_PATH = getSharedPreferences("PATH", Context.MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + location);
        File direct = new File(DIRECTORY_PATH);
        if (!direct.exists())
            direct.mkdirs();

        File file = new File(direct.getAbsolutePath(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // Set only after the file is written, so other screens reload their saved-media lists
            // only when there is something new to show.
            Constants.NEED_REFRESH_SAVED_MEDIA = true;
            String path = direct.getAbsolutePath() + File.separator + fileName;

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(path);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            // Reached only when the write and the broadcast succeeded.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar color setter exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_erage_mode);
        // The same path feeds the decode, the cutout file name and the repair editor.
        selectedImagePath = getIntent().getStringExtra("SELECTED_IMAGE_PATH");

        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Flexo_W01_Regular.ttf");

        setupToolbarConstants();


        photoView = findViewById(R.id.photoView);
        // Zoom is turned off on both image views.
        photoView.setZoomEnabled(false);
        photoViewBack = findViewById(R.id.photoViewBack);
        photoViewBack.setZoomEnabled(false);


        custom_progress = findViewById(R.id.custom_progress);
        custom_progress_container = findViewById(R.id.custom_progress_container);
        infoLabel = findViewById(R.id.infoLabel);
        infoLabel.setVisibility(View.INVISIBLE);


        autoTxtLabel = findViewById(R.id.autoTxtLabel);
        autoTxtLabel.setVisibility(View.VISIBLE);
        adjustTxtLabel = findViewById(R.id.adjustTxtLabel);
        adjustTxtLabel.setVisibility(View.GONE);


        auto_iv = findViewById(R.id.auto_iv);
        auto_iv.setBackgroundResource(R.drawable.auto_fix_active);
        repair_iv = findViewById(R.id.repair_iv);

        // Analysis starts at once; the buttons stay unwired until it finishes.
        new LoadDeepLab().execute();

    }

    private void setupToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        // The listener removes itself only after it finds a TextView as the first child, so it
        // keeps running on each layout pass until the title view exists.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The title view is the toolbar's first child once laid out
                final View view = toolbar.getChildAt(0);
                if (view != null && view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTypeface(typeface);
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(color);
    }


    /**
     * onPreExecute decodes and rotates on the UI thread, doInBackground runs the model off it, and
     * onPostExecute returns to the UI thread to enable the buttons and start masking.
     */
    private class LoadDeepLab extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            custom_progress_container.setVisibility(View.VISIBLE);
            infoLabel.setText("Analysing Photo");
            infoLabel.setVisibility(View.VISIBLE);
            System.out.println("selectedImagePath : " + selectedImagePath);
            // 1025 is the same bound initDeepLabsProcessor scales the longer side to.
            mainBitmap = ImageUtils.decodeBitmapFromFile(selectedImagePath, 1025, 1025);
            // A file that does not decode closes the screen before the analysis can run.
            if (mainBitmap == null) {
                Toast toast = Toast.makeText(BGErageMode.this, "Unable to open photo..", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                // Cancelling here means onPostExecute is skipped, so the buttons are never wired
                // and AutoBGRemover never starts.
                cancel(true);
                finish();
                return;
            }
            // getExifBitmap keeps the decoded bitmap if the EXIF data cannot be read.
            mainBitmap = getExifBitmap(mainBitmap, selectedImagePath);
            photoView.setImage(ImageSource.bitmap(mainBitmap));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Model setup and inference run here, off the UI thread.
            initDeepLabsProcessor();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            custom_progress_container.setVisibility(View.INVISIBLE);

            // The buttons are wired only after the analysis finishes, so AutoBGRemover cannot
            // start before personMask is set.
            autoBtn = findViewById(R.id.autoBtn);
            autoBtn.setOnClickListener(BGErageMode.this);

            adjustBtn = findViewById(R.id.adjustBtn);
            adjustBtn.setOnClickListener(BGErageMode.this);

            new AutoBGRemover().execute();

        }
    }

    /**
     * Builds the cutout off the UI thread from the shared mainBitmap and personMask, then shows it
     * and stores it in eragedBitmap.
     */
    private class AutoBGRemover extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            custom_progress_container.setVisibility(View.VISIBLE);
            infoLabel.setText("Applying Cutouts");
            infoLabel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A mutable copy leaves mainBitmap untouched, so autoBtn can rerun masking on the same
            // source.
            Bitmap backgroundBitmap = mainBitmap.copy(mainBitmap.getConfig(), true);
            return getRemovedBGBitmap(personMask, backgroundBitmap, Color.TRANSPARENT);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            //Update Status
            custom_progress_container.setVisibility(View.INVISIBLE);
            // eragedBitmap gets its own copy before the task's result is recycled, so the view and
            // later saves never touch a recycled bitmap.
            eragedBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
            photoView.setImage(ImageSource.bitmap(eragedBitmap));
            photoViewBack.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Keeps a pixel of backgroundBitmap only where both the dilated and the eroded masks hold
     * exactly 1; every other pixel becomes transparent. The color argument is not read.
     * maskPixels must hold at least width*height entries, or the index lookup throws.
     */
    private Bitmap getRemovedBGBitmap(final int[] maskPixels, Bitmap backgroundBitmap, int color) {
        // Both factors are passed on to ImageUtils; each morphology step starts from its own copy
        // of the mask.
        int DILATION_FACTOR = 1;
        int EROSION_FACTOR = 2;
        Bitmap mainProcessedBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int width = backgroundBitmap.getWidth(), height = backgroundBitmap.getHeight();
        // These grids are indexed [x][y], while the mask is row-major: with width 4, pixel x=1,
        // y=2 reads maskPixels[2*4+1], which is maskPixels[9].
        int[][] erodeInput = new int[width][height];
        int[][] dilateInput = new int[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width) + x;
                erodeInput[x][y] = maskPixels[index];
                dilateInput[x][y] = maskPixels[index];
            }
        }
        // Dilation and erosion each take a separate array, so neither result feeds into the other.
        dilateInput = ImageUtils.dilate(dilateInput, DILATION_FACTOR);
        erodeInput = ImageUtils.erode(erodeInput, EROSION_FACTOR);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A pixel survives only if both processed masks still mark it as 1, so either step
                // can remove it.
                if (dilateInput[x][y] == 1 && erodeInput[x][y] == 1) {
                    mainProcessedBitmap.setPixel(x, y, backgroundBitmap.getPixel(x, y));
                } else {
                    mainProcessedBitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        return mainProcessedBitmap;
    }


    private void initDeepLabsProcessor() {
        // The processor is set up once and reused by later runs.
        if (!DeeplabProcessor.isInitialized()) {
            DeeplabProcessor.initialize(getBaseContext());
        }
        if (mainBitmap == null) {
            Log.e("PotraitBlur", "Null Bitmap");
        }
        int w = mainBitmap.getWidth();
        int h = mainBitmap.getHeight();
        // The longer side is scaled to 1025. For 2000x1500 the ratio is 0.5125, giving 1025x769
        // after rounding 768.75. For 800x600 the ratio is 1.28125, so smaller photos are enlarged
        // to the same 1025x769.
        float ratio = 1025.0f / Math.max(w, h);
        int targetWidth = Math.round(ratio * w);
        int targetHeight = Math.round(ratio * h);
        // mainBitmap is replaced by the resized bitmap before getPersonMask runs. AutoBGRemover
        // then copies this same bitmap, so its size matches the array stored in personMask.
        mainBitmap = ImageUtils.tfResizeBilinear(mainBitmap, targetWidth, targetHeight);
        // The mask is computed from the resized bitmap, so its length is targetWidth*targetHeight.
        personMask = DeeplabProcessor.getPersonMask(mainBitmap);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Switches the highlighted tab to auto before rebuilding the cutout.
            case R.id.autoBtn:
                autoTxtLabel.setVisibility(View.VISIBLE);
                adjustTxtLabel.setVisibility(View.GONE);
                auto_iv.setBackgroundResource(R.drawable.auto_fix_active);
                repair_iv.setBackgroundResource(R.drawable.image_edit_normal);
                // Re-runs only the masking step with the existing personMask and mainBitmap; the
                // photo is not analysed again.
                new AutoBGRemover().execute();
                break;

            // Highlights the adjust tab and opens the repair editor with the original photo path,
            // not with the cutout.
            case R.id.adjustBtn:
                autoTxtLabel.setVisibility(View.GONE);
                adjustTxtLabel.setVisibility(View.VISIBLE);
                auto_iv.setBackgroundResource(R.drawable.auto_fix_normal);
                repair_iv.setBackgroundResource(R.drawable.image_edit_active);
                Intent editor = new Intent(BGErageMode.this, BGEragerRepairEditor.class);
                editor.putExtra("SELECTED_IMAGE_PATH", this.selectedImagePath);
                startActivity(editor);
                break;
        }
    }

    /**
     * On returning from another screen, shows whatever the static eragedBitmap holds; after a save
     * it is null and the view is left as it was.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if ((eragedBitmap != null) && (photoView != null)) {
            photoViewBack.setVisibility(View.VISIBLE);
            photoView.setImage(ImageSource.bitmap(eragedBitmap));
        }
    }

    /**
     * Only the 90, 180 and 270 degree tags rotate; mirrored and unknown tags return the bitmap
     * unchanged. If the EXIF data cannot be read, the input is returned after the stack trace is
     * printed.
     */
    private Bitmap getExifBitmap(Bitmap myBitmap, String photoPath) {
        Bitmap rotatedBitmap = myBitmap;
        try {
            ExifInterface ei = new ExifInterface(photoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(myBitmap, 90);
                    System.out.println("ORIENTATION_ROTATE_90");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(myBitmap, 180);
                    System.out.println("ORIENTATION_ROTATE_180");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(myBitmap, 270);
                    System.out.println("ORIENTATION_ROTATE_270");
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotatedBitmap = myBitmap;
                    System.out.println("ORIENTATION_NORMAL");
                    break;
                default:
                    rotatedBitmap = myBitmap;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * Rotates with bilinear filtering and recycles the source, so a caller must use only the
     * returned bitmap; getExifBitmap's caller does this by assigning the result back to
     * mainBitmap.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        source.recycle();
        return bmRotated;
    }
}
