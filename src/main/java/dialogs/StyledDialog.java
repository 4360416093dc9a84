package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** A progress dialog in the given theme that the user cannot dismiss. */
public class StyledDialog extends Dialog {

    public StyledDialog(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView for the window to accept it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // Back presses and outside taps do nothing; only dismiss() closes it.
        setCancelable(false);
    }
}
