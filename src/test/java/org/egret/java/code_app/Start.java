/*
 * Builds and resumes code_app under Robolectric and reads its private gameEngine field by
 * reflection. It then replays the comma-separated -Dcalls names one at a time. Lifecycle names go
 * to the ActivityController, back goes to onKeyDown, and any other name goes to the engine as the
 * game's call. After each step the main looper is drained, so posted work has run before the state
 * line is built. answers() counts logged webCheck replies, so the loop can wait for checkWeb's
 * reply, which comes from another thread.
 */
package org.egret.java.code_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts code_app as Android would, and each name in -Dcalls is played in
 * order, as the game's call of that runtime interface, or as the host's pause, resume or back key.
 * After each it prints what mainLayouts holds, the activity that the app started and whether it
 * is finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<code_app> controller = Robolectric.buildActivity(code_app.class).setup();
        code_app activity = controller.get();
        // gameEngine is private in code_app, so this read depends on that exact field name.
        EgretGameEngine engine = ReflectionHelpers.getField(activity, "gameEngine");
        String calls = System.getProperty("calls", "");
        // An empty or missing property gives a single "start" pass, which plays nothing and only
        // prints the starting state.
        for (String name : calls.isEmpty() ? new String[] {"start"} : calls.split(",")) {
            if (name.equals("pause")) {
                controller.pause();
            } else if (name.equals("resume")) {
                controller.resume();
            } else if (name.equals("back")) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (!name.equals("start")) {
                // The count is taken before the call, so the wait below ends on the first new
                // webCheck line; it has no time limit.
                long answers = answers();
                engine.callRuntimeInterface(name, "");
                // checkWeb answers the game later, from its own thread.
                while (name.equals("checkWeb") && answers() == answers) {
                    Thread.sleep(100);
                }
            }
            // Runs everything posted to the main looper, such as ad loads and view changes from
            // the call, before the layout is read.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder line = new StringBuilder(name + ": mainLayouts [");
            ViewGroup layout = activity.findViewById(R.id.mainLayouts);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                line.append(i > 0 ? ", " : "").append(child.getClass().getSimpleName())
                        .append(child.getVisibility() == View.VISIBLE ? " visible" : " not visible");
            }
            // getNextStartedActivity takes the intent off the queue, so each started activity is
            // reported once, on the line of the call that started it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            line.append("]; started ").append(started == null ? "nothing" : started.getAction() + " " + started.getData());
            System.out.println(line.append("; finishing ").append(activity.isFinishing()));
        }
    }

    private static long answers() {
        // callEgretInterface logs "name: message" under this tag, so this is the number of
        // webCheck answers the game has received so far.
        return ShadowLog.getLogsForTag("EgretGameEngine").stream().filter(log -> log.msg.startsWith("webCheck")).count();
    }
}
