/*
 * Feeds a RecyclerView with option thumbnails for one editor tab, taken either from a bitmap list
 * or from drawable resource IDs. The tab given at construction picks the row layout in configure.
 * It also decides how each image is loaded, what accessibility text it gets, and which listener a
 * tap goes to. That listener is the Context itself, cast to the interface for the tab, so the
 * hosting Context must implement it. The only state shared across rows is selectedView, the last
 * background-colour view tapped.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrodor.name.photo.editor.EditorResources.EditorTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ImageOptionAdapter extends RecyclerView.Adapter<ImageOptionAdapter.ItemViewHolder> {

    private Context context;
    private EditorTab mode;
    private int layoutRes;
    /**
     * Boxed flag set by the constructors; it is unboxed in binding and counting, so it must not be
     * null.
     */
    private Boolean useBitmaps = false;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Starts as an immutable empty list, so with the bitmap constructor and useBitmaps false the
     * adapter reports zero items.
     */
    private List<Integer> resIds = Collections.emptyList();
    /**
     * Last view tapped in BG_COLOR mode; its scale is reset before the next tapped view replaces
     * it.
     */
    private ImageView selectedView = null;
    private LayoutInflater inflater;

    ImageOptionAdapter(Context context, ArrayList<Integer> resIds, EditorTab mode) {
        this.resIds = resIds;
        this.useBitmaps = false;

        configure(context, mode);
    }

    ImageOptionAdapter(Context context, ArrayList<Bitmap> bitmaps, EditorTab mode, Boolean useBitmaps) {
        this.bitmaps = bitmaps;
        this.useBitmaps = useBitmaps;

        configure(context, mode);
    }

    /**
     * Shared by both constructors; the layout chosen here is inflated for every row, and
     * BRUSH_COLOR reuses the BG_COLOR layout.
     */
    private void configure(Context context, EditorTab mode) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;

        switch (mode) {
            case FANCYTEXT:
                layoutRes = R.layout.fancy_recycler_item;
                break;
            case BG_COLOR:
                layoutRes = R.layout.bg_color_recycler_item;
                break;
            case DOTS:
                layoutRes = R.layout.dots_recycler_item;
                break;
            case FRAMES:
                layoutRes = R.layout.frame_recycler_item;
                break;
            case EFFECTS:
                layoutRes = R.layout.effects_item;
                break;
            case CREATIONS:
                layoutRes = R.layout.creations_view1;
                break;
            case MASKS:
                layoutRes = R.layout.mask_itemview;
                break;
            case BRUSH_COLOR:
                layoutRes = R.layout.bg_color_recycler_item;
                break;
            case BG:
                layoutRes = R.layout.bg_recycler_item;
                break;
        }
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Bitmap mode sets the image directly; resource mode uses setImageResource for masks and
        // Glide for every other tab.
        if (useBitmaps) {
            // Colour names are read by position, so EditorResources.colorNames must be at least as
            // long as the bitmap list or this throws ArrayIndexOutOfBoundsException.
            if ((mode == EditorTab.BG_COLOR || mode == EditorTab.BRUSH_COLOR) && holder.getAdapterPosition() == position) {
                holder.imageView.setContentDescription(EditorResources.colorNames[position]);
            }
            holder.imageView.setImageBitmap(bitmaps.get(position));
        } else {
            if (EditorTab.MASKS == mode) {
                if (holder.getAdapterPosition() == position) {
                    holder.imageView.setContentDescription(EditorResources.shapeNames[position] + " shape mask");
                }
                holder.imageView.setImageResource(resIds.get(position));
            } else {
                if (mode == EditorTab.FANCYTEXT) {
                    if (holder.getAdapterPosition() == position) {
                        holder.imageView.setContentDescription(EditorResources.fontStyleNames[position]);
                    }
                } else if (mode == EditorTab.DOTS) {
                    // Unlike the other tabs, this description is set without the adapter-position
                    // check.
                    holder.imageView.setContentDescription(EditorResources.imageDescriptions[position]);
                } else if (mode == EditorTab.FRAMES) {
                    // A resource ID with no entry name throws Resources.NotFoundException, which
                    // is swallowed so the row still loads its image, just without a description.
                    try {
                        if (holder.getAdapterPosition() == position) {
                            // Describe the frame by the words of its resource entry name
                            String resourceName = context.getResources().getResourceEntryName(resIds.get(position));
                            String description = "";
                            // Each underscore-separated word gets a leading space, so an entry
                            // name like gold_leaf yields " gold leaf".
                            String[] splitted = resourceName.split("_");

                            for (int i = 0; i < splitted.length; i++) {
                                description += " " + splitted[i];
                            }

                            holder.imageView.setContentDescription(description);
                        }
                    } catch (Resources.NotFoundException ignored) {}
                }

                // Glide loads the drawable asynchronously and caches it on disk; tabs other than
                // FANCYTEXT, DOTS and FRAMES get no content description on this path.
                Glide.with(context)
                        .load(resIds.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView);
            }

        }

        // The listener captures position as it was at bind time, so it reports that index even if
        // items later move without a rebind.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (mode) {
                    case BG_COLOR:
                        if (selectedView != null) {
                            selectedView.setScaleX(1f);
                            selectedView.setScaleY(1f);
                        }
                        holder.imageView.setScaleX(1f);
                        holder.imageView.setScaleY(1f);

                        // Remembers this view so the next BG_COLOR tap can reset its scale.
                        selectedView = holder.imageView;
                        ((BgColorListener) context).onBgColorClick(position);
                        break;
                    case FANCYTEXT:
                        ((FancyTextListener) context).onFancyTextClick(position);
                        break;
                    case DOTS:
                        ((DotListener) context).onDotClick(position);
                        break;
                    case FRAMES:
                        ((FrameListener) context).onFrameClick(position);
                        break;
                    // EFFECTS is the only tab that also passes the tapped ImageView to its
                    // listener.
                    case EFFECTS:
                        ((EffectListener) context).onEffectClick(position, holder.imageView);
                        break;
                    case CREATIONS:
                        ((CreationListener) context).onCreationClick(position);
                        break;
                    case MASKS:
                        ((MaskListener) context).onMaskClick(position);
                        break;
                    case BRUSH_COLOR:
                        holder.imageView.setScaleX(1f);
                        holder.imageView.setScaleY(1f);

                        ((BrushColorListener) context).onBrushColorClick(position);
                        break;
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the one layout picked in configure; the view type argument is ignored.
        View view = inflater.inflate(layoutRes, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the mode flag selects; the other list is ignored.
        return useBitmaps ? bitmaps.size() : resIds.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Every layout chosen in configure must contain an ImageView with ID fancy_item_iv, or
            // imageView is null and binding fails.
            imageView = (ImageView) itemView.findViewById(R.id.fancy_item_iv);
        }
    }

    /**
     * Each listener interface here is implemented by the hosting Context and receives the tapped
     * position for its tab.
     */
    interface FancyTextListener {
        void onFancyTextClick(int position);
    }
    interface BgColorListener {
        void onBgColorClick(int position);
    }
    interface BrushColorListener {
        void onBrushColorClick(int position);
    }
    interface DotListener {
        void onDotClick(int position);
    }
    interface FrameListener {
        void onFrameClick(int position);
    }
    interface EffectListener {
        void onEffectClick(int position, ImageView imageView);
    }
    interface CreationListener {
        void onCreationClick(int position);
    }
    interface MaskListener {
        void onMaskClick(int position);
    }
}
