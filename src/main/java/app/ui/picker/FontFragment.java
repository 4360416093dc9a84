/*
 * Shows a three-column grid of font previews built from the asset paths in fontPaths. The
 * preselected font comes from the FONT_NAME argument, which FontGridAdapter matches against these
 * same strings, so it must be one of the full paths. A value not in the list highlights nothing,
 * and an absent one highlights the first font. Taps are reported by the adapter directly to the
 * host context, not through this fragment.
 */
package app.ui.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.R;

public class FontFragment extends Fragment {
    /**
     * These strings are used as given for asset names and grid order, so their case, including the
     * upper-case extensions, must match the asset files.
     */
    public String[] fontPaths = {"fonts/font1.ttf",
            "fonts/font2.ttf",
            "fonts/font3.ttf",
            "fonts/font5.ttf",
            "fonts/font7.TTF",
            "fonts/font8.ttf",
            "fonts/font11.ttf",
            "fonts/font12.ttf",
            "fonts/font14.ttf",
            "fonts/font16.ttf",
            "fonts/font17.ttf",
            "fonts/font18.ttf",
            "fonts/font19.ttf",
            "fonts/font20.ttf",
            "fonts/bboron.ttf",
            "fonts/DIGIK.TTF",
            "fonts/FiddumsFamily.ttf",
            "fonts/guildof.ttf",
            "fonts/Absinthe.ttf",
            "fonts/actionj.ttf",
            "fonts/AlanisHand.ttf",
            "fonts/Architex.ttf",
            "fonts/CAROBTN.TTF",
            "fonts/doves.ttf",
            "fonts/Eutemia.ttf",
            "fonts/JeanSunHo.ttf",
            "fonts/Quikhand.ttf",
            "fonts/Spitter.ttf",
            "fonts/peachsundress.ttf",
            "fonts/PAINP.TTF"};
    private FontGridAdapter fontAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.font_tab_customtext, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.font_recyclerView);
        // Three spans match the adapter's cell width of one third of the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        String selectedFontName = null;
        if (getArguments() != null)
            selectedFontName = getArguments().getString("FONT_NAME");
        fontAdapter = new FontGridAdapter(getContext(), fontPaths, selectedFontName);
        recyclerView.setAdapter(fontAdapter);
        return view;
    }
}
