/*
 * Draws the bitmap at its own origin. When the sticker is shadowed, an alpha-only copy is made on
 * first draw, cached, and drawn offset below the bitmap.
 */
package stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

// A sticker that draws a bitmap; when shadowed, a soft dark copy of its shape lies below it.
public class BitmapSticker extends Sticker {
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Paint SHADOW_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    static {
        // An alpha-only bitmap is painted in the paint's colour, here translucent black.
        SHADOW_PAINT.setColor(0x66000000);
    }

    protected Bitmap bitmap;
    private Bitmap shadow;

    public BitmapSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isShadowed()) {
            if (shadow == null) {
                // Built once and reused on later draws.
                shadow = bitmap.extractAlpha();
            }
            // A 400 x 200 bitmap gives 200 / 40 = 5 px; for small stickers the offset never drops
            // below 2 px.
            float offset = Math.max(2, Math.min(getWidth(), getHeight()) / 40f);
            canvas.drawBitmap(shadow, offset, offset, SHADOW_PAINT);
        }
        canvas.drawBitmap(bitmap, 0, 0, PAINT);
    }
}
