/*
 * Feeds MediaItem pages to a looping pager, inflating one of two layouts per page and loading each
 * item's Uri into it with Picasso. createView picks the layout and bindView fills it, both keyed
 * on the inherited mOption flag. In the layout with an expand button, taps are forwarded to an
 * optional ExpandListener.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import media.MediaItem;

/**
 * Pager adapter for MediaItem pages; mOption (images only) picks between a zoomable-only layout and one
 * with an expand button.
 */
public class ImagePagerAdapter extends LoopPagerAdapter<MediaItem> {

    /**
     * Set by setListener; if it is still null when the expand button is tapped, the resulting
     * exception is caught and printed in onExpandClick.
     */
    private ExpandListener listener;

    public ImagePagerAdapter(Context context, ArrayList<MediaItem> images, boolean infinite, boolean touchable) {
        super(context, images, infinite, touchable);

    }


    @Override
    protected View createView(int viewType, ViewGroup container, int position) {
        int layout = mOption ? R.layout.item_view_pager_fragment: R.layout.item_view_pager;
        return LayoutInflater.from(mContext).inflate(
                layout,
                container, false);
    }

    public void setListener(ExpandListener listener){
        this.listener = listener;
    }

    private void onExpandClick(View view) {
        try {
            listener.onExpand();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void bindView(View itemView, int position,  int type) {
        if (mOption){
            TouchImageView imagePreview = itemView.findViewById(R.id.preview_touch_image);
            // The tag is the item position, which ExpandImageFragment passes to findViewWithTag to
            // reach this view when a page is selected.
            imagePreview.setTag(position);
            // Loads the item's Uri through Picasso into the view; the load is asynchronous.
            Picasso.get().load(mItems.get(position).getUri()).into(imagePreview);
        }else {
            ImageView imagePreview = itemView.findViewById(R.id.preview_image);
            ImageView expandImage = itemView.findViewById(R.id.expand_image);
            Picasso.get().load(mItems.get(position).getUri()).into(imagePreview);
            // The listener is a method reference on this adapter, so the ExpandListener in place
            // at tap time is used rather than the one present at bind time.
            expandImage.setOnClickListener(this::onExpandClick);
        }
    }

    public interface ExpandListener{
        void onExpand();
    }
}
