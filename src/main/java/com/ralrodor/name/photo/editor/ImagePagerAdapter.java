package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.r_2;

import java.util.ArrayList;

import media.MediaItem;

/**
 * Pager adapter for MediaItem pages; isOnlyImages picks between a zoomable-only layout and one
 * with an expand button.
 */
public class ImagePagerAdapter extends LoopingPagerAdapter<MediaItem> {

    private ExpandListener listener;

    public ImagePagerAdapter(Context context, ArrayList<MediaItem> images, boolean fillParent, boolean touchable) {
        super(context, images, fillParent, touchable);

    }


    @Override
    protected View inflateView(int position, ViewGroup container, int viewType) {
        int layout = isOnlyImages ? R.layout.item_view_pager_fragment: R.layout.item_view_pager;
        return LayoutInflater.from(context).inflate(
                layout,
                container, false);
    }

    public void setListener(ExpandListener listener){
        this.listener = listener;
    }

    private void onExpandClick(View view) {
        try {
            // With no listener set this throws, and the exception is caught and printed, so the
            // click does nothing.
            listener.onExpand();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void bindView(View itemView, int position,  int type) {
        if (isOnlyImages){
            TouchImageView imagePreview = itemView.findViewById(R.id.preview_touch_image);
            // The tag is the page position, which ExpandImageFragment uses to find this page and
            // reset its zoom.
            imagePreview.setTag(position);
            // Loads the item's b() value through Picasso into the view; the load is asynchronous.
            r_2.g().k(itemList.get(position).b()).d(imagePreview);
        }else {
            ImageView imagePreview = itemView.findViewById(R.id.preview_image);
            ImageView expandImage = itemView.findViewById(R.id.expand_image);
            r_2.g().k(itemList.get(position).b()).d(imagePreview);
            expandImage.setOnClickListener(this::onExpandClick);
        }
    }

    public interface ExpandListener{
        void onExpand();
    }
}
