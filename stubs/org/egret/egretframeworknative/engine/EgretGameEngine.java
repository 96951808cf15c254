/*
 * Stand-in for the Egret engine's runtime, which runs no game. It keeps the options and the
 * loading view, shows that view in a plain game view, hands the game's calls to the runtime
 * interfaces registered under their names, and logs what the game receives and the lifecycle.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";
    private final HashMap<String, Object> runtimeInterfaces = new HashMap<String, Object>();
    private HashMap<String, Object> options;
    private View loadingView;
    private FrameLayout gameView;

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void game_engine_init(Context context) {
        gameView = new FrameLayout(context);
        gameView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Log.d(TAG, "would load " + options.get("egret.runtime.loaderUrl") + " under "
                + options.get("egret.runtime.egretRoot"));
    }

    public View game_engine_get_view() {
        return gameView;
    }

    // The callback's interface belongs to the caller, so its callback(String) is called by reflection.
    public void setRuntimeInterface(String name, Object callback) {
        runtimeInterfaces.put(name, callback);
    }

    // The game's side: what the game's script does when it calls a runtime interface.
    public void callRuntimeInterface(String name, String message) throws ReflectiveOperationException {
        Object callback = runtimeInterfaces.get(name);
        Method method = callback.getClass().getMethod("callback", String.class);
        method.setAccessible(true);
        method.invoke(callback, message);
    }

    // What the game receives.
    public void callEgretInterface(String name, String message) {
        Log.d(TAG, name + ": " + message);
    }

    public void game_engine_onPause() {
        Log.d(TAG, "game paused");
    }

    public void game_engine_onResume() {
        Log.d(TAG, "game resumed");
    }

    public void game_engine_onStop() {
        Log.d(TAG, "game stopped");
    }
}
