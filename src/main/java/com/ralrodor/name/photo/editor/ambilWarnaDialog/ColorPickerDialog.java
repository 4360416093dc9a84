/*
 * Wraps an AmbilWarna colour dialog, passing the picked colour to the listener on OK and doing
 * nothing on cancel.
 */
package com.ralrodor.name.photo.editor.ambilWarnaDialog;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Custom colour dialog: hands on to the AmbilWarna colour picker; OK reports the picked colour,
 * cancel reports nothing.
 */
public class ColorPickerDialog {

    public interface ColorPickerDialogListener {
        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    private final AmbilWarnaDialog dialog;

    public ColorPickerDialog(Context context, int color, final ColorPickerDialogListener listener) {
        dialog = new AmbilWarnaDialog(context, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog d, int picked) {
                // The listener gets this wrapper rather than the AmbilWarna dialog, and it must
                // not be null, since OK calls it without a check.
                listener.onColorPicked(ColorPickerDialog.this, picked);
            }

            @Override
            public void onCancel(AmbilWarnaDialog d) {
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
