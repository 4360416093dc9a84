package com.ralrodor.name.photo.editor;

import android.view.MotionEvent;
import android.widget.ImageView;

/** Feeds a view's touches to a MultiTouchGestureDetector reporting to the config's listener. */
public class GestureHelper {
    private final MultiTouchGestureDetector detector;

    public GestureHelper(GestureConfig config) {
        // The listener is made once here, and every touch passed to this helper reports to it.
        detector = new MultiTouchGestureDetector(config.createListener());
    }

    /** False while the detector's current gesture is invalidated, true otherwise. */
    public boolean handleTouch(ImageView view, MotionEvent event) {
        return detector.onTouchEvent(view, event);
    }
}
