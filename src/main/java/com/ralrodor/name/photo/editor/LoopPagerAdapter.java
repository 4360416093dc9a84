/*
 * Pager adapter that can loop past both ends. When infinite and holding more than one item, it
 * adds one extra page at each end and maps pages back to list indices in getRealPosition. It keeps
 * at most one removed view per view type, so instantiateItem reuses it instead of calling
 * createView. Subclasses supply createView and bindView.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {

	public LoopPagerAdapter(Context context,List<T> items, boolean isInfinite, boolean option) {
		this.mContext = context;
		this.mInfinite = isInfinite;
		this.mOption = option;
		setItems(items);
	}

	protected Context mContext;
	protected SparseArray<View> mScrapViews = new SparseArray<View>();
	protected List<T> mItems;
	protected boolean mInfinite;
	protected boolean mLoopEnabled = true;
    protected boolean mOption;
	/**
	 * True during notifyDataSetChanged, so pages removed then are not kept for reuse.
	 */
	private boolean mNotifying = false;

	public void setItems(List<T> items) {
		mScrapViews = new SparseArray<View>();
		this.mItems = items;
		// Looping needs at least two items; a null list throws NullPointerException here.
		mLoopEnabled = mItems.size() > 1;
		notifyDataSetChanged();
	}

	protected int getViewType() {
		return 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = ((View) object);
		container.removeView(v);
		if (!mNotifying) {
			// put replaces any view already stored for this type, so at most one is kept.
			mScrapViews.put(getViewType(), v);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mItems != null) {
			count = mItems.size();
		}
		if (mInfinite && mLoopEnabled) {
			count += 2;
		}
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after a data change.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		if (mInfinite && mLoopEnabled) {
			pos = getRealPosition(pos);
		}

		int viewType = getViewType();
		View v = null;
		if (mScrapViews.get(viewType, null) == null) {
			v = createView(viewType, container, pos);
		} else {
			v = mScrapViews.get(viewType);
			mScrapViews.remove(viewType);
		}
		bindView(v, pos, viewType);

		container.addView(v);

		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		mNotifying = true;
		super.notifyDataSetChanged();
		mNotifying = false;
	}

	public int getRealCount() {
		if (mInfinite) {
			return mItems != null ? mItems.size() : 0;
		} else {
			// In non-infinite mode the result is one less than the list size.
			return mItems != null ? mItems.size() - 1 : 0;
		}
	}

	public int getListSize() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * With 3 items the count is 5: page 0 maps to 2 (last item), page 4 maps to 0, and pages 1 to
	 * 3 map to 0 to 2.
	 */
	int getRealPosition(int pos) {
		if (mInfinite && mLoopEnabled) {
			if (pos == 0) {
				pos = getCount() - 1 - 2;
			} else if (pos > getCount() - 2) {
				pos = 0;
			} else {
				pos -= 1;
			}
		}
		return pos;
	}

	protected abstract void bindView(View view, int position, int viewType);

	protected abstract View createView(int viewType, ViewGroup container, int position);
}
