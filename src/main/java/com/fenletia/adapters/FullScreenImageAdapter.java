package com.fenletia.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fenletia.utils.ImageUtils;

import java.util.ArrayList;

/**
 * One full-screen page for each image path.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 1080;

    private final Activity activity;
    private final ArrayList<String> imagePaths;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        // A copy of its own, so the caller removing a path from its list does not remove a second one here
        this.imagePaths = new ArrayList<>(imagePaths);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(ImageUtils.decodeBitmapFromFile(imagePaths.get(position), PAGE_SIZE, PAGE_SIZE));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is made again after a removal, so the pages follow the paths that remain
        return POSITION_NONE;
    }

    public void removeView(int position) {
        imagePaths.remove(position);
        notifyDataSetChanged();
    }
}
