/*
 * Receives the color chosen in ColorPickerDialog and writes it into the owning
 * ColorPickerFragment. It stores the color, forwards it to the host's ColorChangeListener, and
 * clears the grid highlight, because a custom color matches no grid cell.
 */
package app.ui.picker;

import com.ralrodor.name.photo.editor.ambilWarnaDialog.ColorPickerDialog;

class ColorPickerCallback implements ColorPickerDialog.ColorPickerDialogListener {

    final ColorPickerFragment fragment;

    ColorPickerCallback(ColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onColorPicked(ColorPickerDialog dialog, int color) {

        // Any exception, such as a null colorListener when the host lacks that interface, is only
        // printed. Steps after the failing one are skipped.
        try {

            fragment.selectedColor = color;
            fragment.colorListener.onColorChanged(fragment.selectedColor);
            fragment.colorAdapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
