/*
 * Every test gets a fresh activity, built and resumed in the @Before method. The private
 * gameEngine field is read by reflection, and the mainLayouts container is found by its id. Game
 * calls go through call(), which invokes the named runtime interface and then idles the main
 * looper, so posted work such as ad loads is done before the asserts run. Answers to the game are
 * checked through the engine's log lines under its tag. awaitLogged polls for the one answer that
 * arrives from another thread.
 */
package org.egret.java.code_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of code_app, through the activity as Robolectric starts it, with the game's calls made
 * on the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class code_appTest {
    private ActivityController<code_app> controller;
    private code_app activity;
    private EgretGameEngine engine;
    private RelativeLayout layout;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(code_app.class).setup();
        activity = controller.get();
        engine = ReflectionHelpers.getField(activity, "gameEngine");
        layout = activity.findViewById(R.id.mainLayouts);
    }

    /**
     * Idling after the call means asserts see work the call posted to the main looper, not just
     * what it did synchronously.
     */
    private void call(String name) throws Exception {
        engine.callRuntimeInterface(name, "from the game");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches a whole message exactly, as logged by the engine's callEgretInterface ("name:
     * message") or its lifecycle methods.
     */
    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("EgretGameEngine").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void startShowsEngineViewWithLoadingViewAndOptions() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1, layout.getChildCount());
        // At start the engine's view is the only child, and game_engine_init put the loading view
        // first inside it.
        assertSame(engine.game_engine_get_view(), layout.getChildAt(0));
        assertTrue(((ViewGroup) layout.getChildAt(0)).getChildAt(0) instanceof GameLoadingView);
        // The options map the activity handed to game_engine_set_options, read back to check each
        // key it set.
        HashMap<String, Object> options = ReflectionHelpers.getField(engine, "options");
        assertEquals(activity.getFilesDir() + "/egret", options.get("egret.runtime.egretRoot"));
        assertEquals("local", options.get("egret.runtime.gameId"));
        assertEquals("game_code_2.zip", options.get("egret.runtime.loaderUrl"));
        assertEquals("", options.get("egret.runtime.updateUrl"));
    }

    @Test
    public void runtimeInterfaceAnswersTheGame() throws Exception {
        call("RuntimeInterface");
        assertTrue(logged("EgretInterface: A message from runtime"));
    }

    @Test
    public void initbannerShowsBlackStripAtBottomAndReplacesTheLast() throws Exception {
        call("initbanner");
        assertEquals(2, layout.getChildCount());
        AdView banner = (AdView) layout.getChildAt(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // Pinned to the bottom of the layout; its height comes from AdView measuring a loaded ad
        // at 50 dp times density, for example 75 px at density 1.5.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(layout.getWidth(), banner.getWidth());
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
        // A bottom edge equal to the layout's height shows the strip ends flush with the bottom of
        // the screen.
        assertEquals(layout.getHeight(), banner.getBottom());

        // A second initbanner must take the first banner out of the layout and destroy it, leaving
        // exactly one banner.
        call("initbanner");
        assertNull(banner.getParent());
        // A zero spec is UNSPECIFIED, so the measured height is AdView's own height, which is 0
        // once destroy cleared its loaded state.
        banner.measure(0, 0);
        assertEquals(0, banner.getMeasuredHeight());
        assertEquals(2, layout.getChildCount());
        assertTrue(((AdView) layout.getChildAt(1)).getHeight() > 0);
    }

    @Test
    public void hidebannerThenShowbanner() throws Exception {
        call("initbanner");
        AdView banner = (AdView) layout.getChildAt(1);
        call("hidebanner");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        call("showbanner");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void showIntervalShowsInterstitialOnlyOnceLoaded() throws Exception {
        // Not idled, so the interstitial's load, posted to the main looper, has not finished and
        // showInterval finds nothing to show.
        engine.callRuntimeInterface("initInterval", "");
        engine.callRuntimeInterface("showInterval", "");
        assertNull(ShadowDialog.getLatestDialog());
        // Running the posted load marks the ad loaded, so the next showInterval opens the
        // full-screen dialog.
        shadowOf(Looper.getMainLooper()).idle();
        call("showInterval");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreGameOpensStorePage() throws Exception {
        call("moreGame");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"), intent.getData());
    }

    private void awaitLogged(String message) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, and then the assert fails if the
        // message never came.
        for (int i = 0; i < 100 && !logged(message); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged(message));
    }

    @Test
    public void checkWebTellsWhetherTheHostAnswersWithoutHoldingTheGame() throws Exception {
        try {
            // checkweb.host picks the host that checkWeb pings: the loopback address answers,
            // while a name under .invalid never resolves.
            System.setProperty("checkweb.host", "127.0.0.1");
            call("checkWeb");
            // ping -c 3 takes two seconds, so a call that waited for it would have the answer here.
            assertFalse(logged("webCheck: YES"));
            awaitLogged("webCheck: YES");
            System.setProperty("checkweb.host", "nohost.invalid");
            call("checkWeb");
            awaitLogged("webCheck: NO");
        } finally {
            // Cleared even on failure, so later tests' checkWeb calls do not inherit this host.
            System.clearProperty("checkweb.host");
        }
    }

    @Test
    public void pauseAndResumeReachTheEngine() {
        controller.pause();
        assertTrue(logged("game paused"));
        // setup() already resumed the activity, so clearing the log makes sure the match below
        // comes from this resume.
        ShadowLog.clear();
        controller.resume();
        assertTrue(logged("game resumed"));
    }

    @Test
    public void backStopsEngineAndFinishesOtherKeysDefault() {
        // Keys other than back return false, leaving the default handling, and the activity keeps
        // running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(logged("game stopped"));
        assertTrue(activity.isFinishing());
    }
}
