package adapters;

import filters.FilterSpec;

/** One entry of the filter list: the filter and the drawable that previews it. */
public class FilterItem {
    private final FilterSpec.FilterType type;
    /**
     * A drawable resource id, read only from within this package.
     */
    private final int drawable;

    public FilterItem(FilterSpec.FilterType type, int drawable) {
        this.type = type;
        this.drawable = drawable;
    }

    public FilterSpec.FilterType getType() {
        return type;
    }

    int getDrawable() {
        return drawable;
    }
}
