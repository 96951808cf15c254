/*
 * A progress bar put into indeterminate mode as it is built, so it spins without showing any
 * amount done.
 */
package org.egret.java.code_app;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * View that the engine shows while the game loads: an indeterminate spinner.
 */
public class GameLoadingView extends ProgressBar {
    public GameLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
