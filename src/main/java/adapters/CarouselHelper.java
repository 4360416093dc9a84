package adapters;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Snaps a scrolled list so that the item nearest the centre settles there. */
public class CarouselHelper extends LinearSnapHelper {

    /** Throws IllegalStateException when the list already has a fling listener. */
    public void attach(RecyclerView recyclerView) {
        // Attaching to the same list again does nothing; attaching to another list first detaches
        // this helper from the old one.
        attachToRecyclerView(recyclerView);
    }
}
