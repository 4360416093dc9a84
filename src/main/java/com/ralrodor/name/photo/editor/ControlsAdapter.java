/*
 * Fills RecyclerView rows from three parallel arrays, taking the label, icon resource and colour
 * string at the same index for each position. getItemCount reads only the label array, so the icon
 * and colour arrays need at least as many entries, or binding throws
 * ArrayIndexOutOfBoundsException. A tap on a row's colour strip casts the context to
 * OnItemSelectListener and reports the bound position. The shared Handler then clears the icon's
 * colour filter 150 ms later.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that returns navigation items each consisting of a button with a title and a background color
 */
class ControlsAdapter extends RecyclerView.Adapter<ControlsAdapter.ControlViewHolder> {
	
	// -- nested types ------------------------------------------------------------------------------------------------
	
	/**
	 * Interface declaring callback methods for click events on the navigation buttons
	 */
	interface OnItemSelectListener {		
		/**
		 * Receives the position that was captured when the row was bound.
		 */
		void onItemSelected(int position); 
	}

	// -- fields ------------------------------------------------------------------------------------------------------
	
	private Context mContext;
	private String[] mLabels;
	private int[] mIconIds;
	private String[] mColors;
	private Handler mHandler;
	
	// -- constructors & initialization -------------------------------------------------------------------------------
	
	ControlsAdapter(Context context, String[] labels, int[] iconIds, String[] colors) {
		// The no-argument Handler attaches to the Looper of the constructing thread, so the
		// adapter must be built on a thread that has one; the delayed tint reset runs on that
		// thread.
		mHandler = new Handler();
		mContext = context;
		mIconIds = iconIds;
		mLabels = labels;
		mColors = colors;		
	}

	// -- implementation ----------------------------------------------------------------------------------------------

	@Override
	public ControlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(mContext).inflate(R.layout.controls_rv_item, parent, false);
		ControlViewHolder vh = new ControlViewHolder(itemView);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ControlViewHolder holder, final int position) {

		// the label doubles as content description for accessibility
		try {
			// The description is set only when the holder's adapter position equals the position
			// being bound.
			if (holder.getAdapterPosition() == position) {
				holder.mColorView.setContentDescription(mLabels[position]);
			}
		} catch (Resources.NotFoundException e) {
			// not critical; keep going.
		}
		holder.mButton.setImageResource(mIconIds[position]);
		holder.mLabel.setText(mLabels[position]);		
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
		// hex value without its leading '#'.
		holder.mColorView.setBackgroundColor(Color.parseColor(mColors[position]));
		holder.mColorView.setOnClickListener(new View.OnClickListener() {

			private static void resetIconTint(ControlViewHolder holder) {
				holder.mButton.clearColorFilter();
			}

			// The context given to the constructor must implement OnItemSelectListener, or the
			// cast here throws ClassCastException on the first tap.
			@Override
			public void onClick(View v) {
				((OnItemSelectListener) mContext).onItemSelected(position);

				// After 150 ms the icon's colour filter is removed on the Handler's thread,
				// whatever filter was applied in the meantime.
				mHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						resetIconTint(holder);
					}
				}, 150);
			}
		});
	}

	@Override
	public int getItemCount() {
		// The label count alone decides how many rows exist.
		return mLabels.length;
	}

	class ControlViewHolder extends RecyclerView.ViewHolder {
		
		// -- fields --------------------------------------------------------------------------------------------------
		
		private ImageButton mButton;		
		private LinearLayout mColorView;
		private TextView mLabel;
		
		// -- constructors & initialization ---------------------------------------------------------------------------
		
		ControlViewHolder(View itemView) {
			super(itemView);
			mButton = (ImageButton) itemView.findViewById(R.id.controls_ib);
			mLabel = (TextView) itemView.findViewById(R.id.controls_tv);
			mColorView = (LinearLayout) itemView.findViewById(R.id.button_color);
		}
	}

}
