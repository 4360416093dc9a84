/*
 * Shows each font path as a text cell drawn in that font and keeps one cell highlighted. The
 * constructor loads one Typeface per path from assets in the same order as fontNames, so a
 * position indexes both lists. A tap passes the path to the context, which must implement
 * FontSelectListener. It then moves the highlight by redrawing the new and the previous cell.
 * selectedIndex and previousIndex are the state shared by the click handlers and binding.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.EditorResources;
import com.ralrodor.name.photo.editor.R;

import java.util.ArrayList;
import java.util.Collections;

public class FontGridAdapter extends RecyclerView.Adapter<FontGridAdapter.FontViewHolder> {

    private ArrayList<String> fontNames = new ArrayList<>();
    private ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    private Context context;
    private String selectedFontName;
    /**
     * -1 when the given name is not among the paths, so no cell is highlighted.
     */
    private int selectedIndex;
    private int previousIndex;
    private final int cellWidth;

    public FontGridAdapter(Context context, String[] fonts, String selFontName) {
        this.context = context;
        Collections.addAll(fontNames, fonts);
        selectedFontName = selFontName;
        // indexOf compares with equals, so only an exact path selects a cell: "fonts/font1.ttf"
        // gives 0, while "font1" gives -1.
        previousIndex = selectedIndex = fontNames.indexOf(selectedFontName);

        // No font passed in: preselect the first one
        if(selectedFontName==null) {
            // Requires a non-empty fonts array, since fonts[0] is read here.
            selectedFontName = fonts[0];
            previousIndex = selectedIndex = 0;
        }
        // For a 1080 px wide screen, 1080 / 3 = 360 px per cell, and cells are 180 px high.
        this.cellWidth = (int) (context.getResources().getDisplayMetrics().widthPixels/3F);
        fontTypefaces.clear();
        // All typefaces are created up front, so binding only reads the list and never touches
        // assets.
        for (String font : fonts) {
            fontTypefaces.add(Typeface.createFromAsset(context.getAssets(), font));
        }
    }

    public interface FontSelectListener {
        void onFontSelected(String fontName);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontNameView;
        RelativeLayout itemLayout;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontNameView = (TextView) itemView.findViewById(R.id.tv_gridview_item);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.font_tv_parentLayout);
        }
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        holder.fontNameView.setTypeface(fontTypefaces.get(position));
        if (holder.getAdapterPosition() == position) {
            // Indexes EditorResources.fontNames by the same position, so that array needs at least
            // as many entries as there are fonts.
            holder.fontNameView.setContentDescription(EditorResources.fontNames[position]);
        }
        holder.fontNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FontSelectListener) context).onFontSelected(fontNames.get(position));
                selectedFontName = fontNames.get(position);
                selectedIndex = position;
                // Redraws the new cell and the previous one, so exactly one shows the selected
                // style.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(previousIndex);
                // Recorded after notifying, so the next tap can clear this cell.
                previousIndex = position;
            }
        });

        // Both branches set the background and the text color because holders are recycled: white
        // on font_selected_bg when selected, grey_60 with no background otherwise.
        if (selectedIndex == position) {
            holder.itemLayout.setBackgroundResource(R.drawable.font_selected_bg);
            holder.fontNameView.setTextColor(Color.WHITE);
        } else {
            holder.itemLayout.setBackgroundResource(0);
            holder.fontNameView.setTextColor(ContextCompat.getColor(context, R.color.grey_60));
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.gridview_item_customtext, parent, false);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(cellWidth, cellWidth/2);
        itemView.setLayoutParams(params);
        return new FontViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }
}
