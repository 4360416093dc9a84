package com.ralrodor.name.photo.editor.views;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import filters.FilterSpec;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * An ImageView that shows its image through a colour filter and the brightness, contrast,
 * saturation and hue adjustments (each -100..100, 0 for none), whatever image is set on it.
 */
public class CurvedImageView extends AppCompatImageView {
    private FilterSpec.FilterType type = FilterSpec.FilterType.Normal;
    /**
     * Each setter redraws at once with the current filter and all four values.
     */
    private float bright, contrast, saturation, hue;

    public CurvedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts over with the given filter and no adjustments. */
    public void setUpPipeline(Context context, FilterSpec.FilterType type) {
        // The adjustments are cleared before setType, because setType redraws with whatever
        // adjustments are held.
        bright = contrast = saturation = hue = 0;
        setType(type);
    }

    /**
     * Reads the image at uri off the main thread, then on the main thread applies the filter and
     * hands uri to the observer; an unreadable image goes to the observer's onError instead.
     */
    public void loadImage(Uri uri, FilterSpec.FilterType type, Observer<Uri> observer) {
        ContentResolver resolver = getContext().getContentResolver();
        // Only the bounds are decoded, which checks that the uri holds a readable image without
        // loading its pixels.
        Observable.just(uri).map(u -> {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(u)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // Bounds that could not be decoded leave the width at or below 0. Stream errors also
            // end in onError.
            if (bounds.outWidth <= 0) {
                throw new IOException("Not an image: " + u);
            }
            return u;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(u -> setType(type)).subscribe(observer);
    }

    public void setType(FilterSpec.FilterType type) {
        this.type = type;
        update();
    }

    public void setBright(float bright) {
        this.bright = bright;
        update();
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        update();
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        update();
    }

    public void setHue(float hue) {
        this.hue = hue;
        update();
    }

    private void update() {
        // matrix() returns a new matrix, so adding the adjustments after the filter never alters
        // the filter's own transform.
        ColorMatrix matrix = type.matrix();
        matrix.postConcat(FilterSpec.adjust(bright, contrast, saturation, hue));
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
