/*
 * Hosts an Egret game in a full-screen Android activity and gives the game access to banner ads,
 * interstitial ads, a store link and a network check. onCreate writes the engine's root path, game
 * id and loader URLs into an options map, registers named runtime callbacks, initialises the
 * engine and inserts its view into the main RelativeLayout. The game triggers native features by
 * calling those names; each callback ignores its message and calls one private method, and
 * checkWeb answers back through the webCheck interface. The banner and the interstitial are
 * created only by their init callbacks, so showing or hiding them assumes those callbacks ran
 * first. Pause, resume and back-key events are passed on to the engine.
 */
package org.egret.java.code_app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;

/**
 * Keeps the engine, its view and both ad objects in fields so that the callbacks registered in
 * setInterfaces can still reach them after onCreate returns.
 */
public class code_app extends Activity {
    protected static final String TAG = "code_app";
    // root path for egret
    private static final String EGRET_ROOT = "egret";
    // game zip file used as entry file
    private static final String EGRET_PUBLISH_ZIP  = "game_code_2.zip";
    // egret root path under the app's files directory
    private String egretRoot;
    // loaderUrl : code mode:game zip url, code_debug mode:""
    private String loaderUrl;
    // updateUrl: code and code_debug mode:""
    private String updateUrl;
    // the id of the game
    private String gameId;
    // set plugin use or not
    private boolean bUsingPlugin = false;
    // gameEngine,can get view and do game controller as onPause/onResume and so on.
    private EgretGameEngine gameEngine;
    // 实现悬浮框
    private InterstitialAd interstitial;
    // game view which is created by gameEngine
    View gameEngineView;


    /**
     * Root RelativeLayout from activity_main; the game view and the banner are both added to it.
     */
    RelativeLayout layout;   //app layout
    /**
     * Stays null until the first initbanner callback; hidead and showad dereference it, so initad
     * must have run before either is called.
     */
    AdView mAdView = null;   //广告view
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 使全屏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request and the full-screen flag are both applied before setContentView,
        // because Android requires window features to be requested before content is set.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Resolves to the absolute path of an egret directory inside the app's private files
        // directory, which is passed to the engine as egret.runtime.egretRoot.
        egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        // game id
        gameId="local";
        // create loader url
        setLoaderUrl(0);
        // create gameEngine
        this.gameEngine = new EgretGameEngine();
        // get game options and pass in to the gameEngine
        HashMap<String, Object> options = getGameOptions();
        // getGameOptions reads egretRoot, gameId, loaderUrl and updateUrl, so those fields must
        // already be assigned, as they are above.
        gameEngine.game_engine_set_options(options);

        gameEngine.game_engine_set_loading_view(new GameLoadingView(this));

        // set runtime callback interfaces
        setInterfaces();
        // gameEngine initialization
        gameEngine.game_engine_init(this);
        // get gameview from gameEngine
        gameEngineView = gameEngine.game_engine_get_view();
        // The content view is set after the engine is initialised, and findViewById below needs it
        // in place first. mainLayouts must be a RelativeLayout.
        setContentView(R.layout.activity_main);

        layout = findViewById(R.id.mainLayouts);
        // Inserting at childCount - 1 puts the game view just before the layout's last child, so
        // that child draws on top of the game; with an empty layout the index is -1, which
        // ViewGroup treats as append.
        layout.addView(gameEngineView, layout.getChildCount() - 1);
    }

    /**
     * 准备显示广告
     */
    private void showInterstitialAd() {
        // Create the interstitial.
        //此处广告ID可根据自己的情况进行修改
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        Log.d("externalInterface", "InterstitialAd Readying........");
    }

    /**
     * 显示广告
     */
    public void displayInterstitial() {
        Log.d("externalInterface", "interstitial.isLoaded():"+ interstitial.isLoaded());
        // When the ad has not finished loading, nothing is shown and only the log line is written;
        // interstitial stays null until initInterval has run, so the log call above depends on
        // that callback having come first.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    /**
     * 隐藏广告
     */
    private void hidead(){
        // Changes visibility only; the banner stays in the layout and keeps its loaded ad.
        mAdView.setVisibility(View.INVISIBLE);
    }

    /**
     * 展示广告
     */
    private void showad(){
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示悬浮广告
     */
    private void initad(){
        layout.setActivated(true);
        //查看该广告是否被销毁，销毁即重新初始话
        if (mAdView!= null){
            Log.d("myinfo"," mAdView.destroy");
            // Destroying and removing the previous banner stops repeated initbanner calls from
            // stacking several AdViews in the layout.
            mAdView.destroy();
            layout.removeView(mAdView);
        }
        mAdView = new AdView(this);    //创建该view
        mAdView.setAdSize(AdSize.SMART_BANNER);    //设置该mAdView为SMART_BANNER（根据不同的机型适配不同的大小）
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");     //设置id
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        //设置广告的展示在底部
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mAdView.setActivated(true);
        // The banner is added as the last child, so it draws above the game view.
        layout.addView(mAdView, adParams);

        //获取该广告
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequestBuilder.build());
        mAdView.setBackgroundColor(Color.BLACK);
    }

    /**
     * 跳转商店
     */
    private void moreGame(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://play.google.com/store/apps/developer?id=example_developer");
        intent.setData(content_url);
        // If no installed app can handle the view intent, startActivity throws
        // ActivityNotFoundException.
        startActivity(intent);
    }


    /**
     * 定义Egret函数的接口方法
     */
    private interface IRuntimeInterface{
        /**
         * Receives the string the game passes with its call; every implementation in setInterfaces
         * ignores it.
         */
        void callback(String message);
    }

    private void setInterfaces() {
        // Answers any RuntimeInterface call by sending a fixed message back to the game's
        // EgretInterface, whatever the incoming message is.
        gameEngine.setRuntimeInterface("RuntimeInterface", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                gameEngine.callEgretInterface("EgretInterface", "A message from runtime");
            }
        });

        // Each of the three banner names maps to one method; initbanner has to be called before
        // hidebanner or showbanner because mAdView starts out null.
        gameEngine.setRuntimeInterface("initbanner", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                initad();
            }
        });

        gameEngine.setRuntimeInterface("hidebanner", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                hidead();
            }
        });

        gameEngine.setRuntimeInterface("showbanner", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                showad();
            }
        });

        // initInterval starts loading the interstitial and showInterval shows it once it has
        // loaded, so the game must call initInterval before showInterval.
        gameEngine.setRuntimeInterface("initInterval", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                showInterstitialAd();
            }
        });

        gameEngine.setRuntimeInterface("showInterval", new IRuntimeInterface() {
            @Override
            public void callback(String s) {
                displayInterstitial();
            }
        });

        gameEngine.setRuntimeInterface("moreGame", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                moreGame();
            }
        });

        gameEngine.setRuntimeInterface("checkWeb", new IRuntimeInterface() {
            @Override
            public void callback(String s) {
                // The ping can take up to 100 seconds, so it runs off the engine's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The boolean that checkWeb returns is dropped here; the game learns the
                        // result only through the webCheck interface call.
                        checkWeb();
                    }
                }).start();
            }
        });


    }


    /**
     * Pings a host and reports YES or NO to the game's webCheck interface, returning true only
     * when ping exits with status 0; the result string is used only for logging.
     */
    private boolean checkWeb(){
        Runtime runtime = Runtime.getRuntime();
        Process process;
        String result = null;
        try {
            // The host can be overridden through the checkweb.host system property.
            String ip = System.getProperty("checkweb.host", "www.apple.com");
            // -c 3 sends three echo requests and -w 100 limits the whole run to 100 seconds;
            // waitFor then blocks this worker thread until ping exits.
            process = runtime.exec("ping -c 3 -w 100 " + ip);
            int status = process.waitFor();
            process.destroy();
            // Any nonzero exit, for example 1 when no reply arrives, counts as unreachable.
            if (status == 0) {
                result = "success";
                gameEngine.callEgretInterface("webCheck", "YES");
                return true;
            } else {
                gameEngine.callEgretInterface("webCheck", "NO");
                result = "failed";
            }
        } catch (IOException e) {
            // A failure to start ping, or an interrupt while waiting for it, is also reported as
            // NO, so the game still receives an answer.
            gameEngine.callEgretInterface("webCheck", "NO");
            result = "IOException";
        } catch (InterruptedException e) {
            gameEngine.callEgretInterface("webCheck", "NO");
            result = "InterruptedException";
        } finally {
            // Logs the outcome, or null if an exception other than the two caught here escaped.
            Log.d("----result---", "result = " + result);
        }
        return false;
    }
    /**
     * Builds the key-value options that the engine reads; when bUsingPlugin is true, it also sets
     * the gl2jniview flag and a plugin list declaring one plugin named androidca with jar and so
     * types.
     */
    private HashMap<String, Object> getGameOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        options.put("egret.runtime.loaderUrl", loaderUrl);
        options.put("egret.runtime.updateUrl", updateUrl);
        if(bUsingPlugin) {
            String pluginConf = "{'plugins':["
                    + "{'name':'androidca','class':'org.egret.egretframeworknative.CameraAudio','types':'jar,so'}" + "]}";
            options.put("egret.runtime.gl2jniview", "true");
            options.put("egret.runtime.pluginconfiguration", pluginConf);
        }
        return options;
    }

    /**
     * Mode 0 and any unlisted value fall to default, which loads the zip locally by name with no
     * update URL; mode 1 loads the same zip from a remote base URL that also serves updates, and
     * mode 2 leaves both empty.
     */
    private void setLoaderUrl(int mode) {
        switch(mode) {
            default:
                // local mode
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;
            case 1:
                // code mode
                loaderUrl = "http://www.example.com/" + EGRET_PUBLISH_ZIP;
                updateUrl = "http://www.example.com/";
                break;
            case 2:
                // code debug mode
                loaderUrl = "";
                updateUrl = "";
                break;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pauses the engine along with the activity; onResume below restarts it the same way.
        gameEngine.game_engine_onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        gameEngine.game_engine_onResume();
    }
    @Override
    public void onDestroy(){
        // mAdView is still null if initbanner never ran, hence the check.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    // back button click callback
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back stops the engine and finishes the activity, consuming the key; every other
                // key goes to the default handling.
                gameEngine.game_engine_onStop();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
