package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for a looping LoopPagerAdapter: pages 0 and n+1 are copies of the last and the first
 * item, and when a swipe settles on one of them the pager jumps to the real page. The indicator
 * listener hears item indexes (0..n-1), not pages.
 */
public class LoopingViewPager extends ViewPager {

    public interface IndicatorPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset);
    }

    private IndicatorPageChangeListener indicatorListener;

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // Another adapter type has no item mapping, so the indicator hears nothing.
                if (indicatorListener != null && getAdapter() instanceof LoopPagerAdapter) {
                    indicatorListener.onPageScrolled(toItem(page), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int page) {
                if (indicatorListener != null && getAdapter() instanceof LoopPagerAdapter) {
                    indicatorListener.onPageSelected(toItem(page));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for the idle state, so it does not cut into the settling scroll.
                if (state == SCROLL_STATE_IDLE && isLooping()) {
                    int count = getAdapter().getCount();
                    if (getCurrentItem() == 0) {
                        // Page 0 copies the last item, whose real page is count - 2. E.g. with 5
                        // items there are 7 pages, and page 0 jumps to 5, without animation.
                        setCurrentItem(count - 2, false);
                    } else if (getCurrentItem() == count - 1) {
                        // The last page copies the first item, whose real page is 1.
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        indicatorListener = listener;
    }

    /** The number of items, one dot each. */
    public int getIndicatorCount() {
        return getAdapter() instanceof LoopPagerAdapter ? ((LoopPagerAdapter<?>) getAdapter()).getListSize() : 0;
    }

    private boolean isLooping() {
        // Only more pages than items means the copy pages exist; without them there is nothing to
        // jump to.
        return getAdapter() != null && getAdapter().getCount() > getIndicatorCount();
    }

    private int toItem(int page) {
        return ((LoopPagerAdapter<?>) getAdapter()).getRealPosition(page);
    }
}
