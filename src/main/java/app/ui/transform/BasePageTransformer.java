/*
 * Provides a base for ViewPager page animations. On each call it first resets the page's
 * transform, then applies the subclass effect, then runs an optional extra hook.
 */
package app.ui.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        applyBaseState(page, position);
        applyPageTransform(page, position);
        applyExtra(page, position);
    }

    protected void applyBaseState(View view, float position) {
        final float width = view.getWidth();

        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        view.setRotation(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setTranslationY(0.0f);
        // Non-reversed pages are shifted back by the pager's own offset so they stay in place; for
        // example, width 1080 at position 0.5 gives -540. Reversed pages keep the normal slide.
        view.setTranslationX(isReversed() ? 0f : -width * position);

        if (isFadeEnabled()) {
            // Pages one full page or more away are hidden, and the page is also disabled whenever
            // fading is on.
            view.setAlpha(position <= -1.0 || position >= 1.0 ? 0.0f : 1.0f);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAlpha(1.0f);
        }
    }

    protected boolean isFadeEnabled() {
        return true;
    }

    protected abstract boolean isReversed();

    protected void applyExtra(View page, float position) {
    }

    protected abstract void applyPageTransform(View page, float position);
}
