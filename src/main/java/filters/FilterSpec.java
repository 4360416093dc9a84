package filters;

import android.graphics.ColorMatrix;

/** The colour filters of the photo-in-letters screen and the colour adjustments they are built from. */
public class FilterSpec {

    /**
     * Each filter is a colour transform: saturation, hue, contrast and brightness changes (in the
     * sliders' -100..100 units, see {@link #adjust}) followed by red, green and blue gains.
     * Normal changes nothing.
     */
    public enum FilterType {
        Normal(0, 0, 0, 0, 1f, 1f, 1f),
        Filter1(-100, 0, 0, 0, 1.2f, 1f, 0.8f),
        Filter2(-100, 0, 20, 0, 1f, 1f, 1f),
        Filter3(40, 0, 10, 0, 1f, 1f, 1f),
        Filter4(0, 0, 0, 5, 1.15f, 1.05f, 0.85f),
        Filter5(0, 0, 0, 0, 0.85f, 1f, 1.2f),
        Filter6(-40, 0, -20, 10, 1f, 1f, 1f),
        Filter7(0, 0, 40, 0, 1f, 1f, 1f),
        Filter8(0, 17, 0, 0, 1f, 1f, 1f),
        Filter9(0, -17, 0, 0, 1f, 1f, 1f),
        Filter10(0, 50, 0, 0, 1f, 1f, 1f),
        Filter11(0, 100, 0, 0, 1f, 1f, 1f),
        Filter12(-100, 0, 0, 0, 0.8f, 1f, 1.3f),
        Filter13(-100, 0, 0, 0, 0.9f, 1.2f, 0.8f),
        Filter14(20, 0, 0, -10, 1.2f, 0.9f, 1.1f),
        Filter15(0, 0, -30, 15, 1f, 1f, 1f),
        Filter16(60, 8, 20, 0, 1f, 1f, 1f),
        Filter17(-60, 0, 30, -10, 1.1f, 1f, 0.9f),
        Filter18(0, 0, 0, -20, 1f, 1f, 1f),
        Filter19(0, 0, 0, 20, 1f, 1f, 1f),
        Filter20(-20, -33, 10, 0, 1.1f, 0.95f, 1.05f);

        /**
         * The field order differs from adjust's parameter order; matrix() passes the values by
         * name.
         */
        private final float saturation, hue, contrast, bright, red, green, blue;

        FilterType(float saturation, float hue, float contrast, float bright, float red, float green, float blue) {
            this.saturation = saturation;
            this.hue = hue;
            this.contrast = contrast;
            this.bright = bright;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        /** A new matrix holding this filter's transform. */
        public ColorMatrix matrix() {
            // adjust takes (bright, contrast, saturation, hue), while the constructor takes
            // saturation first. Swapping the arguments would change every filter.
            ColorMatrix matrix = adjust(bright, contrast, saturation, hue);
            ColorMatrix gains = new ColorMatrix();
            // The gains apply after the adjustments. Filter1, for example, turns the image grey,
            // then scales red by 1.2 and blue by 0.8 for a warm tone.
            gains.setScale(red, green, blue, 1f);
            matrix.postConcat(gains);
            return matrix;
        }
    }

    /**
     * A colour matrix for the four adjustments, each from -100 to 100 with 0 for no change:
     * brightness adds up to 255 to each channel, contrast scales around mid grey (-100 flat grey,
     * 100 double), saturation scales the colourfulness (-100 grey, 100 double), hue turns the
     * colours by up to 180 degrees. They apply in the order saturation, hue, contrast, brightness.
     */
    public static ColorMatrix adjust(float bright, float contrast, float saturation, float hue) {
        ColorMatrix matrix = new ColorMatrix();
        // -100 gives 0 (grey), 0 gives 1 (unchanged), 100 gives 2.
        matrix.setSaturation((100f + saturation) / 100f);
        // Scaling by 1.8 maps ±100 to ±180 degrees; Filter8's 17 turns the hue by 30.6 degrees.
        double radians = Math.toRadians(hue * 1.8f);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // These weights sum to 1, so each row of the rotation below also sums to 1 and grey pixels
        // stay grey at any angle.
        float r = 0.213f, g = 0.715f, b = 0.072f;
        matrix.postConcat(new ColorMatrix(new float[]{
                r + cos * (1 - r) - sin * r, g - cos * g - sin * g, b - cos * b + sin * (1 - b), 0, 0,
                r - cos * r + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b - cos * b - sin * 0.283f, 0, 0,
                r - cos * r - sin * (1 - r), g - cos * g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                0, 0, 0, 1, 0}));
        float scale = (100f + contrast) / 100f;
        // Contrast pivots on 127.5. Contrast -100 gives scale 0 and offset 127.5, which is flat
        // mid grey; contrast 100 gives scale 2 and offset -127.5. Brightness 100 adds 255.
        float offset = 127.5f * (1f - scale) + bright * 2.55f;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
