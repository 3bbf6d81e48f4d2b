package com.renviren.samirdadablog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter. Each position shows one image URL, with the photo id at the same position as its
 * content description.
 */
public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    ArrayList<String> strImgUrl;
    ArrayList<String> strPhotoId;
    ArrayList<Bitmap> arrBitmap;

    public ImageAdapter(Context c, ArrayList<String> strImgeUrl, ArrayList<String> strPhotoIds, ArrayList<Bitmap> arrayBitmap) {
        mContext = c;
        strImgUrl = strImgeUrl;
        strPhotoId = strPhotoIds;
        arrBitmap = arrayBitmap;
    }

    /**
     * The count follows strImgUrl. strPhotoId must be at least as long, since getView indexes both
     * lists with the same position.
     */
    public int getCount() {
        return strImgUrl.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null)
        {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // 130x130 cells match the thumbnail size that GetLatestPosts returns.
            imageView.setLayoutParams(new AbsListView.LayoutParams(130, 130));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(1, 1, 1, 1);
        }
        else
        {
            imageView = (ImageView) convertView;
        }
        // Set on every call, so a recycled view takes the id and description of its new position.
        imageView.setId(position);
        imageView.setContentDescription(strPhotoId.get(position));
        // Every call starts a download, so arrBitmap grows by one for each one that succeeds.
        GetLatestPosts postImg = new GetLatestPosts();
        postImg.execute(imageView,strImgUrl.get(position),arrBitmap);
        return imageView;
    }

}
