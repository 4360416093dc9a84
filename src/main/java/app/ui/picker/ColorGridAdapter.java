/*
 * Binds an array of color resource ids to tinted image cells and keeps one cell highlighted. A tap
 * reports the color and position to the context, which must implement ColorSelectListener. It then
 * moves the highlight by redrawing the new cell and the old one. clearSelection removes the
 * highlight. selectedPosition and previousPosition are shared by the click handlers and binding,
 * and -1 in either means no cell.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.EditorResources;
import com.ralrodor.name.photo.editor.R;

public class ColorGridAdapter extends RecyclerView.Adapter<ColorGridAdapter.ColorViewHolder> {

  private int[] colors;
  private Context context;
  private int selectedPosition = -1;
  private int previousPosition = -1;
  private int cellSize;
  /**
   * previousPosition starts equal to the selection so the first tap also redraws the preselected
   * cell. For a 1080 px wide screen, 1080 / 5.2 = 207.69, truncated to 207 px per side, so five
   * cells take 1035 px.
   */
  public ColorGridAdapter(Context context, int[] colors, int selectedPosition) {
    this.colors = colors;
    this.context = context;
    this.selectedPosition = selectedPosition;
    this.previousPosition = selectedPosition;
    this.cellSize = (int) (context.getResources().getDisplayMetrics().widthPixels / 5.2F);
  }

  public interface ColorSelectListener {
    void onColorSelected(int color, int position);
  }

  public void clearSelection() {
    selectedPosition = -1;
    previousPosition = -1;
    notifyDataSetChanged();
  }

  public class ColorViewHolder extends RecyclerView.ViewHolder {

    ImageView colorView;

    public ColorViewHolder(View itemView) {
      super(itemView);
      colorView = (ImageView) itemView.findViewById(R.id.iv_color_gridview_item);
    }
  }

  @Override
  public void onBindViewHolder(ColorViewHolder holder, final int position) {
    // A content description is set only when the holder's adapter position matches and a name
    // exists at that index.
    if (holder.getAdapterPosition() == position) {
      if (position < EditorResources.materialColorNames.length)
        holder.colorView.setContentDescription(EditorResources.materialColorNames[position]);
    }

    // colors holds resource ids, so each one is resolved through ContextCompat before it tints the
    // image.
    holder.colorView.setColorFilter(ContextCompat.getColor(context, colors[position]));
    holder.colorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((ColorSelectListener) context).onColorSelected(colors[position], position);
        selectedPosition = position;
        // Both cells are redrawn, so the new one gains the selected background and the old one
        // loses it in the check at the end of binding.
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
        // Recorded after notifying, so the next tap clears this cell.
        previousPosition = position;
      }
    });

    // Holders are reused, so unselected cells must reset the background to 0 or a recycled cell
    // would keep the highlight.
    if (position == selectedPosition) {
      holder.colorView.setBackgroundResource(R.drawable.color_selected_bg);
    } else {
      holder.colorView.setBackgroundResource(0);
    }
  }

  @Override
  public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(context).inflate(R.layout.color_gridview_item, parent, false);
    // The square size fixed in the constructor replaces the item layout's own dimensions.
    ViewGroup.LayoutParams params =
        new ViewGroup.LayoutParams(cellSize, cellSize);
    itemView.setLayoutParams(params);
    return new ColorViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    return colors.length;
  }
}
