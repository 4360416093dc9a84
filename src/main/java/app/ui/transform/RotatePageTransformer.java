/*
 * Swings each sliding page by 90 degrees per page of offset around its vertical edge nearer the
 * centre.
 */
package app.ui.transform;

import android.view.View;

public class RotatePageTransformer extends BasePageTransformer {
    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    protected void applyPageTransform(View page, float position) {
        // For example, position -0.5 pivots on the right edge at mid-height and rotates -45
        // degrees.
        page.setPivotX(position < 0f ? (float) page.getWidth() : 0f);
        page.setPivotY(0.5f * page.getHeight());
        page.setRotationY(90f * position);
    }
}
