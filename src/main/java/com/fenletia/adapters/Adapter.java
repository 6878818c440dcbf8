package com.fenletia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.backgroundremover.R;
import com.fenletia.utils.ImageUtils;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of saved photos. A cell shows its file decoded small, with a check mark while the
 * file is checked.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private static final int THUMBNAIL_SIZE = 200;

    private final LayoutInflater inflater;
    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;
    private List<AlbumFile> albumFiles = new ArrayList<>();

    public Adapter(Context context, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public void notifyDataSetChanged(List<AlbumFile> albumFiles) {
        this.albumFiles = albumFiles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_photo, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onItemLongClick(view, holder.getAdapterPosition());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlbumFile albumFile = albumFiles.get(position);
        holder.photo.setImageBitmap(ImageUtils.decodeBitmapFromFile(albumFile.getPath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        holder.checkMark.setVisibility(albumFile.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return albumFiles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView photo;
        final ImageView checkMark;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            checkMark = itemView.findViewById(R.id.checkMark);
        }
    }
}
