/*
 * Shows each added FilterItem as a square preview and keeps two indexes, the highlighted position
 * and the one highlighted before it, both starting at 0, so the first row is highlighted before
 * any tap. A tap on a bound row goes through setSelected, which redraws both affected rows, and
 * then hands the tapped item to the listener given to bindTo, if there is one.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import units.DimensionUtils;

/** The row of filter previews; a tap selects one, highlights it and tells the listener. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterItem filterItem);
    }

    private final List<FilterItem> items = new ArrayList<>();
    /**
     * Side of every square cell in pixels, 64 dp converted once for the context's density.
     */
    private final int size;
    private OnFilterSelectedListener listener;
    private int currentSelection;
    private int previousSelection;

    public FilterAdapter(Context context) {
        size = DimensionUtils.dpToPx(64, context);
    }

    public void bindTo(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void addItem(FilterItem item) {
        items.add(item);
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public int getPreviousSelection() {
        return previousSelection;
    }

    /** Moves the highlight to position; the one selected before becomes the previous selection. */
    public void setSelected(int position) {
        // Both rows are redrawn so the old one loses its white background and the new one gains
        // it; tapping the row already selected just redraws that row twice.
        previousSelection = currentSelection;
        currentSelection = position;
        notifyItemChanged(previousSelection);
        notifyItemChanged(currentSelection);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // A padding of a sixteenth of the side on each edge lets the white selected background
        // show as a frame: at density 2 the cell is 128 px with 8 px padding.
        view.setPadding(size / 16, size / 16, size / 16, size / 16);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(items.get(position).getDrawable());
        view.setBackgroundColor(position == currentSelection ? Color.WHITE : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
            view.setOnClickListener(v -> {
                // NO_POSITION comes while the row is being removed or the data is changing, so the
                // tap is dropped rather than indexing items with -1.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The highlight moves before the listener runs, so the listener already sees the
                // new current and previous selections.
                setSelected(position);
                if (listener != null) {
                    listener.onFilterSelected(items.get(position));
                }
            });
        }
    }
}
