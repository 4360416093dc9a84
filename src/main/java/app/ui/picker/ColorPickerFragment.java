/*
 * Shows a color tab: a five-column grid of palette colors and two buttons, one opening
 * ColorPickerDialog and one asking the host for another panel. onAttach casts the host context to
 * ColorChangeListener and ColorPanelHost. The grid adapter casts getContext() to
 * ColorGridAdapter.ColorSelectListener, so the host must implement all three. Grid taps go from
 * the adapter straight to the host. Dialog picks come back through ColorPickerCallback, which
 * writes selectedColor and uses colorListener and colorAdapter directly. A preselected grid cell
 * can be passed in the arguments under COLOR_POSITION_IN_GRIDVIEW.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.ambilWarnaDialog.ColorPickerDialog;

public class ColorPickerFragment extends Fragment {

    /**
     * Seed color for the dialog, starting as black; only dialog picks update it, not grid taps.
     */
    int selectedColor = Color.BLACK;
    /**
     * Package-private, like colorAdapter, so ColorPickerCallback can reach it.
     */
    ColorChangeListener colorListener;
    private ColorPanelHost colorPanelHost;
    ColorGridAdapter colorAdapter;
    /**
     * Nineteen hue families of five shades each, 95 ids in total. With five grid columns, each
     * family fills exactly one row, so this order fixes the row layout.
     */
    private final int[] colorResIds = new int[]{R.color.red10, R.color.red30,
            R.color.red50, R.color.red70, R.color.red90, R.color.Pink10, R.color.Pink30, R.color.Pink50,
            R.color.Pink70, R.color.Pink90, R.color.Purple10, R.color.Purple30, R.color.Purple50,
            R.color.Purple70, R.color.Purple90, R.color.DeepPurple10, R.color.DeepPurple30,
            R.color.DeepPurple50, R.color.DeepPurple70, R.color.DeepPurple90, R.color.Indigo10,
            R.color.Indigo30, R.color.Indigo50, R.color.Indigo70, R.color.Indigo90, R.color.Blue10,
            R.color.Blue30, R.color.Blue50, R.color.Blue70, R.color.Blue90, R.color.LightBlue10,
            R.color.LightBlue30, R.color.LightBlue50, R.color.LightBlue70, R.color.LightBlue90,
            R.color.Cyan10, R.color.Cyan30, R.color.Cyan50, R.color.Cyan70, R.color.Cyan90,
            R.color.Teal10, R.color.Teal30, R.color.Teal50, R.color.Teal70, R.color.Teal90,
            R.color.Green10, R.color.Green30, R.color.Green50, R.color.Green70, R.color.Green90,
            R.color.LightGreen10, R.color.LightGreen30, R.color.LightGreen50, R.color.LightGreen70,
            R.color.LightGreen90, R.color.Lime10, R.color.Lime30, R.color.Lime50, R.color.Lime70,
            R.color.Lime90, R.color.Yellow10, R.color.Yellow30,
            R.color.Yellow50, R.color.Yellow70, R.color.Yellow90, R.color.Amber10,
            R.color.Amber30, R.color.Amber50, R.color.Amber70, R.color.Amber90, R.color.Orange10,
            R.color.Orange30, R.color.Orange50, R.color.Orange70, R.color.Orange90,
            R.color.DeepOrange10, R.color.DeepOrange30, R.color.DeepOrange50, R.color.DeepOrange70,
            R.color.DeepOrange90, R.color.Brown10, R.color.Brown30, R.color.Brown50, R.color.Brown70,
            R.color.Brown90, R.color.Grey10, R.color.Grey30, R.color.Grey50, R.color.Grey70,
            R.color.Grey90, R.color.BlueGrey10, R.color.BlueGrey30, R.color.BlueGrey50,
            R.color.BlueGrey70, R.color.BlueGrey90};

    private void openColorDialog(View v) {
        // Each dialog gets a new callback bound to this fragment, which delivers the picked color
        // back into its fields.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), selectedColor, new ColorPickerCallback(this));
        colorPickerDialog.show();
    }

    /**
     * Switching to the multicolor panel also clears the grid highlight. If requestColorPanel
     * throws, for example on a null colorPanelHost, the error is printed and the highlight stays.
     */
    private void onMultiColorClicked(View v) {
        try {
            colorPanelHost.requestColorPanel();
            colorAdapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host lacks an interface, the ClassCastException is printed and that field, and
        // any assigned after it, stays null.
        try {
            colorListener = (ColorChangeListener) context;
            colorPanelHost = (ColorPanelHost) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.color_tab_customtext, container, false);

        ImageButton colorDialogButton = view.findViewById(R.id.colorPicker);
        ImageButton multiColorButton = view.findViewById(R.id.multicolorPicker);
        RecyclerView recyclerView = view.findViewById(R.id.color_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        int selectedPosition = -1;
        // Without arguments or without the key, -1 leaves no cell highlighted.
        if (getArguments() != null)
            selectedPosition = getArguments().getInt("COLOR_POSITION_IN_GRIDVIEW", -1);
        // A new adapter is built each time the view is created, so a recreated view takes its
        // selection from the arguments again.
        colorAdapter = new ColorGridAdapter(getContext(), colorResIds, selectedPosition);
        recyclerView.setAdapter(colorAdapter);

        colorDialogButton.setOnClickListener(v -> this.openColorDialog(v));

        multiColorButton.setOnClickListener(v -> this.onMultiColorClicked(v));

        return view;
    }

    /**
     * Implemented by the host to receive colors picked in the dialog.
     */
    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    /**
     * Implemented by the host to switch to another color panel when the multicolor button is
     * tapped.
     */
    public interface ColorPanelHost {
        void requestColorPanel();
    }
}
