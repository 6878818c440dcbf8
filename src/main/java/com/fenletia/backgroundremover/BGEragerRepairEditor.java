package com.fenletia.backgroundremover;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.utils.ImageUtils;

/**
 * Shows the original photo of BGErageMode's Adjust. Going back returns to BGErageMode, which shows
 * the cutout again.
 */
public class BGEragerRepairEditor extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Adjust");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView editorImage = findViewById(R.id.editorImage);
        editorImage.setImageBitmap(ImageUtils.decodeBitmapFromFile(getIntent().getStringExtra("SELECTED_IMAGE_PATH"), 1025, 1025));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
