/*
 * Extends PointF with a helper that gives the signed angle, in degrees, from one point's direction
 * to another's, measured from the origin.
 */
package com.ralrodor.name.photo.editor;

import android.graphics.PointF;

class NormalizedPointF extends PointF {

    /**
     * Normalizes both arguments in place, changing the caller's points, and a zero-length point
     * becomes NaN. Example: (1,0) and (0,1) give (π/2 − 0)·180/π = 90.
     */
    static float angleBetween(NormalizedPointF point1, NormalizedPointF point2) {
        point1.normalize();
        point2.normalize();
        return (float) ((Math.atan2(point2.y, point2.x) - Math.atan2(point1.y, point1.x)) * (180.0 / Math.PI));
    }

    private void normalize() {
        float length = (float) Math.sqrt(x * x + y * y);
        x /= length;
        y /= length;
    }
}
