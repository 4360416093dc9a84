package stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;

// A sticker of styled text: build() lays the spannable out in a width x height box, at the largest
// text size that fits it unbroken, and draws it with `padding` pixels of margin on every side.
public class TextSticker extends BitmapSticker {
    /**
     * The text box, before padding; the search below fits the text inside it and the layout wraps
     * at its width.
     */
    private final int width;
    private final int height;
    private final int padding;
    private Spannable spannable;
    private Typeface typeface = Typeface.DEFAULT;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    public TextSticker(Context context, int width, int height, int padding) {
        // The bitmap is only made by build(), so until then this sticker has none.
        super(null);
        // Width and height are at least 1, so createBitmap never gets a zero side and the search's
        // upper bound is at least 1.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.padding = padding;
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void build() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        // Lines start at 1: n newlines make n + 1 lines, and empty text still counts as one.
        // build() needs setSpannable() first.
        int lines = 1;
        for (int i = 0; i < spannable.length(); i++) {
            if (spannable.charAt(i) == '\n') {
                lines++;
            }
        }
        // binary search of the largest size whose widest line and line stack fit the box
        float low = 1, high = height;
        // low only ever holds a size that fitted, or the start value 1, so the result overshoots
        // only when even size 1 is too big. For height 100 the range 1..100 halves 8 times (99 /
        // 256 < 0.5).
        while (high - low > 0.5f) {
            float size = (low + high) / 2;
            paint.setTextSize(size);
            // getDesiredWidth measures the widest paragraph unwrapped, so a size that passes keeps
            // each line on one row.
            if (Layout.getDesiredWidth(spannable, paint) <= width && lines * paint.getFontSpacing() <= height) {
                low = size;
            } else {
                high = size;
            }
        }
        paint.setTextSize(low);
        // Laid out at the box width, which the chosen size's widest line fits, so no line wraps.
        StaticLayout layout = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, width)
                .setAlignment(alignment).build();
        bitmap = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Centres the text block vertically in the box. If the block is taller than the box the
        // offset goes negative and the top is cut off.
        canvas.translate(padding, padding + (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }

    @Override
    public boolean isTextSticker() {
        return true;
    }
}
