package display;

import android.content.Context;

public final class ScreenUtils {

    /**
     * The width in dp the app's window really has: the display's width, or less when the window
     * is narrower (split screen, free-form windows).
     */
    public static int getScreenWidthDp(Context context, int displayWidthDp) {
        int windowWidthDp = context.getResources().getConfiguration().screenWidthDp;
        // A window width of 0 means unknown, so the display width is used. Example: a 411 dp
        // display in a 205 dp split window gives 205.
        return windowWidthDp > 0 && windowWidthDp < displayWidthDp ? windowWidthDp : displayWidthDp;
    }
}
