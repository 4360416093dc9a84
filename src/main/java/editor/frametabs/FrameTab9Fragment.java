/*
 * Fills one picker tab with a GridView that FrameAdapter builds over
 * EditorResources.coupleStickerIds. Each cell is a third of the screen wide, and the grid is sized
 * from the screen height. A tap closes the host activity with a RESULT_OK intent that carries the
 * tapped position and tab number 9.
 */
package editor.frametabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ralrodor.name.photo.editor.EditorResources;
import com.ralrodor.name.photo.editor.FrameAdapter;
import com.ralrodor.name.photo.editor.R;

public class FrameTab9Fragment extends Fragment {
        @Override
        public View onCreateView(final  LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.moreframestab, container,false);

            int cellWidth;
            GridView gridView = (GridView) root.findViewById(R.id.grid_View);




            int cellHeight;

            // Calculated single Item Layout Width for each grid element ....
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Integer division drops the remainder: a screen 1080 pixels wide gives 360-pixel
            // cells.
            cellWidth = metrics.widthPixels / 3;
            cellHeight = metrics.heightPixels;

            // Layout Params for GridView..
            ViewGroup.LayoutParams gridViewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) ((double) cellHeight / 1.35D));
            // The grid height is the screen height over 1.35, truncated, so 2560 pixels gives
            // 1896.
            gridView.setLayoutParams(gridViewLayoutParam);
            FrameAdapter adapter = new FrameAdapter(getActivity(),
                    EditorResources.coupleStickerIds, cellWidth,
                    (int) ((float) cellHeight / 1.35F));
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent();
                    // Every tab sends positions starting at 0, so tab number 9 is what tells this
                    // tab's results apart from the others.
                    intent.putExtra("fromTab",9);
                    intent.putExtra("position", position);
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    // setResult must come before finish, because the result is delivered when the
                    // activity finishes.
                    getActivity().finish();
                }
            });
        return root;
    }
}
