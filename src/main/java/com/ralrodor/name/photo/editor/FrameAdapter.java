/*
 * Shows drawable resource ids as sticker images, one ImageView per item, loaded through Glide.
 * Each new view is sized to a fifth of the screen width by a fifth of the given item height.
 * Recycled views keep that size and their holder through the view tag. Each drawable's entry name,
 * split on underscores, becomes the accessibility description.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Adapter showing the given drawable resources as sticker items
 */
public class FrameAdapter extends BaseAdapter {

	// -- fields ------------------------------------------------------------------------------------------------------

	private int[] mIconIds;
	private Context mContext;
	private final int mWidth;
	private final int mHeight;

	// -- constructors & initialization -------------------------------------------------------------------------------

	public FrameAdapter(Context context, int[] iconIds, int itemWidth, int itemHeight) {
		mContext = context;
		mIconIds = iconIds;
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		// The width comes from the screen's pixel width rather than from the itemWidth argument;
		// for a 1080 px screen each icon is 216 px wide.
		mWidth = displaymetrics.widthPixels;
		mHeight = itemHeight;

	}

	// -- properties --------------------------------------------------------------------------------------------------

	@Override
	public Integer getItem(int position) {
		return mIconIds[position];
	}

	@Override
	public int getCount() {
		return mIconIds.length;
	}

	// -- implementation ----------------------------------------------------------------------------------------------

	@Override
	public long getItemId(int i) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the root's XML layout params; only the icon gets
			// explicit params.
			convertView = li.inflate(R.layout.sticker_item, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth / 5, mHeight / 5);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv);
			holder.icon.setLayoutParams(lp);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// For accessibility the drawable's entry name is split into words
		// and used as content description.
		try {
			String contentDesc = "";
			String resourceName = mContext.getResources().getResourceEntryName(mIconIds[position]);
			// For example, an entry name "red_heart_frame" yields " red heart frame", with a
			// leading space, because each word is prefixed by a blank.
			String[] words = resourceName.split("_");
			for (int i = 0; i < words.length; i++)
				contentDesc += " " + words[i];
			holder.icon.setContentDescription(contentDesc);
		} catch (Resources.NotFoundException e) {
		}

		// Glide loads a 10% size thumbnail first and replaces any earlier request on a recycled
		// ImageView.
		Glide.with(mContext).load(mIconIds[position]).centerCrop().thumbnail(0.1f).into(holder.icon);

		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;

	}
}
