/*
 * Stand-in for Album's AlbumFile: Album is served only on the old support library, beside which
 * the androidx RecyclerView of RecentActivity cannot take its divider. One media file of a grid.
 */
package com.yanzhenjie.album;

/**
 * Unlike Album's AlbumFile, it is not Parcelable and has no getters beyond path and checked.
 */
public class AlbumFile {

    private String path;
    private String bucketName;
    private long addDate;
    private long size;
    private int mediaType;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
