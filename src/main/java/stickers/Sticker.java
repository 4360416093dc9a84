package stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

// One item placed on the design: its place, size and turn on the canvas (matrix), whether it is
// mirrored, and what the editor stores to edit it again (text, letter set, colours, font).
public abstract class Sticker {
    /**
     * getMatrix returns this same instance, so callers move, scale and turn the sticker by
     * changing it directly.
     */
    private final Matrix matrix = new Matrix();
    private boolean flipped;
    /**
     * A new sticker starts movable, unflipped and unshadowed, with letter set 0, colour position 0
     * and no text, colours or font.
     */
    private boolean movable = true;
    private boolean shadowed;
    private int letterSetIndex;
    private String text;
    private ArrayList<Integer> colors;
    private String fontName;
    private int colorPosition;

    /**
     * Sizes are in the sticker's own unscaled coordinates; the matrix maps them onto the canvas.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    // Draws the sticker in its own coordinates, from (0,0) to (getWidth(),getHeight()).
    public abstract void draw(Canvas canvas);

    /**
     * The base class answers false; a subclass returns true to mark itself a text sticker.
     */
    public boolean isTextSticker() {
        return false;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    public int getLetterSetIndex() {
        return letterSetIndex;
    }

    public void setLetterSetIndex(int letterSetIndex) {
        this.letterSetIndex = letterSetIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    /**
     * The list itself is stored, not a copy, so later changes by the caller show up here and in
     * getColors.
     */
    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }
}
