package com.fenletia.backgroundremover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the image of the extra SELECTED_IMAGE. Save stores it as a new PNG in the My Photos folder
 * and opens the preview on it.
 */
public class MainEditorActivity extends AppCompatActivity {

    Bitmap shownBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Editor");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shownBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("SELECTED_IMAGE"));
        ImageView editorImage = findViewById(R.id.editorImage);
        editorImage.setImageBitmap(shownBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.saveEditedPhoto:
                // The folder RecentActivity lists
                String defFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.app_name);
                File dir = new File(getSharedPreferences("PATH", MODE_PRIVATE).getString("DEFAULT_PATH", defFilePath));
                dir.mkdirs();
                // A new name, so saving a photo that already lies in the folder leaves it as it is
                File savedFile = new File(dir, "photo_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(savedFile)) {
                    shownBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));

                ArrayList<String> savedPhotos = new ArrayList<>();
                savedPhotos.add(savedFile.getAbsolutePath());
                Intent preview = new Intent(MainEditorActivity.this, PreviewPhotoActivity.class);
                preview.putExtra("NEED_TO_SHOW_EDIT_MENU", true);
                preview.putExtra("SELECTED_POS", 0);
                preview.putStringArrayListExtra("ALL_PHOTOS", savedPhotos);
                startActivity(preview);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
