/*
 * Lists every entry of one folder in a three-column grid, newest first, with multi-select deletion
 * and a banner ad. The folder is the DEFAULT_PATH value saved under the PATH preferences, or
 * otherwise a folder named after the app at the root of external storage. savedData (AlbumFile
 * items whose checked flag marks selection) and allPhotos (the same paths as strings, passed to
 * PreviewPhotoActivity) are parallel lists that must stay index-aligned. onResume rebuilds both
 * from disk each time, so changes made elsewhere appear on return. A long press enters selection
 * mode; while it is on, taps toggle checks, the toolbar title counts checked items, and back or
 * home clears the checks instead of leaving.
 */
package com.fenletia.backgroundremover;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenletia.adapters.Adapter;
import com.fenletia.adapters.OnItemLongClickListener;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.widget.divider.Api21ItemDivider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RecentActivity extends AppCompatActivity {

    RecyclerView saved_photo;
    /**
     * Items the grid shows; position i describes the same file as allPhotos.get(i).
     */
    List<AlbumFile> savedData;
    Adapter mAdapter;
    Toolbar toolbar;
    /**
     * Paths in grid order, sent whole to the preview so its pages line up with grid positions.
     */
    List<String> allPhotos;
    /**
     * True while in selection mode; set by a long press and cleared by home, back, delete and
     * onResume.
     */
    boolean longPressedActivated = false;
    Typeface typeface;
    LinearLayout noPhotoContainer;
    ImageView imageView;
    TextView noPhoto;


    AdView adView;
    FrameLayout adsContainor;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_recent);

        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Flexo_W01_Regular.ttf");

        // The completion callback is empty, and the banner is requested right after this call
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        showAdaptiveAds();
        attachToolbar();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (saved_photo != null) {
            // Drops the grid's current child views before parseAndShowData refills the lists.
            saved_photo.removeAllViewsInLayout();
        }
        // The rebuilt grid has no checks, so selection mode ends with it.
        longPressedActivated = false;
        invalidateOptionsMenu();
        // Runs on the first start too, because onResume follows onCreate, so initViews has already
        // created the lists this fills.
        parseAndShowData();
    }

    /**
     * The AdView is built in code and added to adsContainor; loadBanner then sets its size before
     * loading, which must come first.
     */
    private void showAdaptiveAds(){
        adsContainor = findViewById(R.id.adsContainor);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ads_id));
        adsContainor.addView(adView);
        loadBanner();
    }

    private void loadBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        AdSize adSize=getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    /**
     * Anchored adaptive banners take a width in dp, so pixels are divided by density; 1080 px at
     * density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize(){
        Display display=getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics=new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels=outMetrics.widthPixels;
        float density=outMetrics.density;
        int availableWidth=(int) (widthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,availableWidth);
    }

    private void attachToolbar() {
        toolbar = findViewById(R.id.toolbar);
        //Change font for title
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Get the ActionBar title view
                View view = toolbar.getChildAt(0);
                if (view != null && view instanceof TextView) {
                    TextView titleTextView = (TextView) view;
                    titleTextView.setTypeface(typeface);
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }


        });
        toolbar.setTitle("My Photos");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_menu, menu);

        // The count is recomputed on every menu rebuild, which each toggle triggers through
        // invalidateOptionsMenu; 2 checked of 5 shows "2 items selected".
        if (longPressedActivated) {
            int count = 0;
            for (int i = 0; i < savedData.size(); i++) {
                if (savedData.get(i).isChecked()) {
                    count++;
                }
            }
            toolbar.setTitle(count + " items selected");
        } else {
            toolbar.setTitle("My Photos");
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In selection mode home clears every check and notifies each position so the grid
                // redraws without marks, instead of closing.
                if (longPressedActivated) {
                    for (int i = 0; i < savedData.size(); i++) {
                        savedData.get(i).setChecked(false);
                        mAdapter.notifyItemChanged(i);
                    }
                    longPressedActivated = false;
                    invalidateOptionsMenu();
                } else {
                    finish();
                }
                break;
            case R.id.deleteMenu:
                if (savedData != null) {
                    if (savedData.size() > 0) {


                        /**
                         * Items are deleted from the highest position to the lowest, so removing
                         * an item does not shift the positions still to be visited.
                         */

                        List<Integer> removedPositions = new ArrayList<>();
                        for(int i=savedData.size()-1;i >= 0;i--){
                            if (savedData.get(i).isChecked()) {
                                removedPositions.add(i);
                                String path = savedData.get(i).getPath();
                                File photoFile = new File(path);
                                // A file that cannot be deleted stays in the grid, unchecked.
                                if (photoFile.exists() && !photoFile.delete()) {
                                    savedData.get(i).setChecked(false);
                                    mAdapter.notifyItemChanged(i);
                                    continue;
                                }
                                System.out.println("savedData.size() : "+savedData.size());
                                // Removing at the same index from both lists keeps them aligned
                                // for later clicks and for the preview.
                                savedData.remove(i);
                                allPhotos.remove(i);
                                System.out.println("savedData.size() : "+savedData.size());
                                mAdapter.notifyItemRemoved(i);
                                // Rebinds the items from i onward, which moved up by one, so the
                                // positions they report on click match the shrunk list.
                                mAdapter.notifyItemRangeChanged(i, savedData.size());
                                // Asks the media scanner to rescan the deleted path so gallery
                                // listings can drop it.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(path)));
                                sendBroadcast(intent);
                            }
                        }

                        //Leave selection mode
                        longPressedActivated = false;
                        invalidateOptionsMenu();

                        // removedPositions only tells whether anything was checked.
                        if(removedPositions.size() > 0){
                            // The grid or the empty-state view is chosen by what remains after
                            // deletion.
                            if (savedData.size() > 0) {
                                //Show recycler view
                                saved_photo.setVisibility(View.VISIBLE);
                                noPhotoContainer.setVisibility(View.INVISIBLE);
                            } else {
                                //Hide recycler view and show no photo image
                                saved_photo.setVisibility(View.INVISIBLE);
                                noPhotoContainer.setVisibility(View.VISIBLE);
                            }
                        }else{
                            //Nothing is selected
                            Toast toast = Toast.makeText(RecentActivity.this, "Long press to select photo first.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }

                    } else {
                        // The list is empty, so there is nothing to select.
                        Toast toast = Toast.makeText(RecentActivity.this, "No photo to delete", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        saved_photo = findViewById(R.id.saved_photo);
        savedData = new ArrayList<>();
        allPhotos = new ArrayList<>();
        noPhotoContainer = findViewById(R.id.noPhotoContainer);
        noPhotoContainer.setVisibility(View.INVISIBLE);
        imageView = findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.image_multiple);
        noPhoto = findViewById(R.id.noPhoto);
        noPhoto.setText("No Photo Found");
        noPhoto.setTypeface(typeface);
        saved_photo.setLayoutManager(new GridLayoutManager(this, 3));

        //Add margin between grid items
        Api21ItemDivider divider = new Api21ItemDivider(Color.TRANSPARENT, 10, 10);
        saved_photo.addItemDecoration(divider);

    }

    /**
     * Refills savedData and allPhotos from the folder and builds a new adapter. listFiles returns
     * null when the folder is missing or is not a directory; that case and an empty folder both
     * show the empty-state view.
     */
    private void parseAndShowData() {
        String appName = getResources().getString(R.string.app_name);
        String defFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName;
        SharedPreferences sp = getSharedPreferences("PATH", MODE_PRIVATE);
        // A saved DEFAULT_PATH overrides the default folder.
        String dir = sp.getString("DEFAULT_PATH", defFilePath);
        File file = new File(dir);
        File[] files = file.listFiles();
        // Clearing first keeps a resume from appending duplicates or keeping files that are gone.
        if (savedData != null) {
            savedData.clear();
        }
        if (allPhotos != null) {
            allPhotos.clear();
        }
        if (files != null) {
            if (files.length > 0) {
                noPhotoContainer.setVisibility(View.INVISIBLE);
                saved_photo.setVisibility(View.VISIBLE);
                //Sort files, newest first
                Comparator<? super File> sort = new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        if (f1.lastModified() > f2.lastModified()) {
                            return -1;
                        } else if (f1.lastModified() < f2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                };
                Arrays.sort(files, sort);
                // Each entry becomes one AlbumFile with its size, date and parent-folder name,
                // added in sorted order to both lists at the same index.
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    allPhotos.add(path);
                    long size = files[i].length();
                    long addDate = files[i].lastModified();
                    String bucketName = new File(files[i].getParent()).getName();
                    AlbumFile albumFile = new AlbumFile();
                    albumFile.setPath(path);
                    albumFile.setAddDate(addDate);
                    albumFile.setBucketName(bucketName);
                    albumFile.setSize(size);
                    // image
                    albumFile.setMediaType(1);
                    albumFile.setChecked(false);
                    savedData.add(albumFile);
                }

                // A new adapter is built on each refresh, but its listeners read the fields, whose
                // list objects are the same ones refilled above.
                mAdapter = new Adapter(RecentActivity.this, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In selection mode a tap toggles the check; unchecking the last item
                        // keeps selection mode on and shows "0 items selected".
                        if (longPressedActivated) {
                            savedData.get(position).setChecked(!savedData.get(position).isChecked());
                            mAdapter.notifyItemChanged(position);
                            longPressedActivated = true;
                            invalidateOptionsMenu();
                        } else {
                            // Outside selection mode the preview opens at this position with edit
                            // and save hidden; the position indexes allPhotos because both lists
                            // are aligned.
                            Intent mIntent = new Intent(RecentActivity.this, PreviewPhotoActivity.class);
                            mIntent.putExtra("NEED_TO_SHOW_EDIT_MENU", false);
                            mIntent.putExtra("SELECTED_POS", position);
                            mIntent.putStringArrayListExtra("ALL_PHOTOS", (ArrayList<String>) allPhotos);
                            startActivity(mIntent);
                        }

                    }
                }, new OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position) {
                        System.out.println("OnItemLongClickListener at : "+position);
                        // A long press toggles this item and turns selection mode on, even when it
                        // was already on.
                        savedData.get(position).setChecked(!savedData.get(position).isChecked());
                        mAdapter.notifyItemChanged(position);
                        longPressedActivated = true;
                        invalidateOptionsMenu();

                    }
                });


                saved_photo.setAdapter(mAdapter);

                mAdapter.notifyDataSetChanged(savedData);

            } else {
                noPhotoContainer.setVisibility(View.VISIBLE);
                saved_photo.setVisibility(View.INVISIBLE);
            }

        } else {
            noPhotoContainer.setVisibility(View.VISIBLE);
            saved_photo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the home button: leave selection mode and clear checks first, and close only
        // when no selection is active.
        if (longPressedActivated) {
            for (int i = 0; i < savedData.size(); i++) {
                savedData.get(i).setChecked(false);
                mAdapter.notifyItemChanged(i);
            }
            longPressedActivated = false;
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }
}
