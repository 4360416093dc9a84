/*
 * Builds spinner rows showing an icon and label from each LabelledIcon. Drop-down rows use the
 * same view as the closed spinner. A parent without an id gets the key background and the colour
 * strip tinted with the given colour.
 */
package com.ralrodor.name.photo.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class ImageTextAdapter extends ArrayAdapter<LabelledIcon> {

	private final int mBackgroundColor;
	private int mLayoutRes;
	private ArrayList<LabelledIcon> mItems;
	private LayoutInflater mInflater;

	ImageTextAdapter(Activity context, int layoutRes, int textViewResourceId,
			ArrayList<LabelledIcon> items, int backgroundColor) {
		// The textViewResourceId goes only to ArrayAdapter; this class's getView uses mLayoutRes
		// instead.
		super(context, textViewResourceId, items);
		this.mItems = items;
		mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutRes = layoutRes;
		mBackgroundColor = backgroundColor;

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// A new row is inflated on every call, and convertView is never reused.
		View row = mInflater.inflate(mLayoutRes, parent, false);

		View view = row.findViewById(R.id.view);
		// Only a parent without an id gets the key background and the colour strip.
		if(parent.getId() == View.NO_ID) {
			row.setBackgroundResource(R.drawable.bg_key);
			view.setBackgroundColor(mBackgroundColor);
		}

		ImageView imageView = (ImageView) row.findViewById(R.id.img);
		imageView.setImageResource(mItems.get(position).getIconRes());
		TextView textView = (TextView) row.findViewById(R.id.txt);
		textView.setText(mItems.get(position).getLabel());

		return row;
	}
}
