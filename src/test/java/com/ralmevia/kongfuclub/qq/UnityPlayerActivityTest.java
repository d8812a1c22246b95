/*
 * Exercises the game screen, which hosts the Unity player view and bridges Unity calls to
 * analytics, ads, tracking and device services. The player and ad classes log each call under
 * their own tag, so tests compare those logs as lists. Umeng is checked through Mockito static
 * mocks, and the reward ad's listener is captured through a construction mock. State shared across
 * screens is read back from the EventData and Offline_Bonus preferences.
 */
package com.ralmevia.kongfuclub.qq;

import static com.ralmevia.kongfuclub.qq.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The fill is static in the ATSDK stub and would otherwise leak into later tests.
     */
    @After
    public void noFill() {
        ATSDK.setTestFill(null);
    }

    /** The game as the splash starts it. */
    private static ActivityController<UnityPlayerActivity> game() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class);
        // setup runs create, start and resume, so start-up events and the first reward load have
        // already happened when game() returns.
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void gameScreenHostsPlayerAndPassesLifecycleAndInput() {
        ActivityController<UnityPlayerActivity> controller = game();
        UnityPlayerActivity game = controller.get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertSame(game.mUnityPlayer, content.getChildAt(0));
        // The full-size RelativeLayout overlay is added after the player, so it sits on top.
        RelativeLayout overlay = (RelativeLayout) content.getChildAt(1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(game.mUnityPlayer.isFocused());

        controller.windowFocusChanged(true);
        controller.configurationChange(new Configuration(game.getResources().getConfiguration()));
        // Three memory callbacks, yet only two lowMemory calls are expected below, so one of them
        // is not passed on.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onLowMemory();
        // An ACTION_MULTIPLE event, then a down and an up; each key event is injected once.
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // One touch goes through both the touch and the generic motion paths, each reporting it
        // handled; with the keys, that makes five injectEvent calls.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(game.onTouchEvent(touch));
        assertTrue(game.onGenericMotionEvent(touch));
        Intent next = new Intent(game, UnityPlayerActivity.class);
        controller.newIntent(next);
        assertSame(next, game.getIntent());
        controller.pause().stop().destroy();

        // Cuts each line at its first parenthesis, keeping only method names in call order, from
        // setup's start and resume to destroy's quit.
        List<String> calls = logs("UnityPlayer").stream().map(call -> call.replaceAll("\\(.*", "")).collect(Collectors.toList());
        assertEquals(Arrays.asList("start", "resume", "windowFocusChanged", "configurationChanged", "lowMemory", "lowMemory",
                "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "pause", "stop", "quit"), calls);
    }

    @Test
    public void firstStartStoresDatesAndSendsFirstRunEvents() {
        try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            UnityPlayerActivity game = game().get();
            // With no RegDate yet, today is stored in both formats and the first event goes out at
            // create.
            assertEquals(today("yyyyMMdd"), prefs("EventData").getString("RegDate", null));
            assertEquals(today("yyyy-MM-dd"), prefs("EventData").getString("PreviousLogin", null));
            agent.verify(() -> MobclickAgent.onEvent(game, "__cust_event_2"));
            // The second first-run event waits for the Unity side's SDK manager callback.
            game.OnSDKManagerCreated("");
            agent.verify(() -> MobclickAgent.onEvent(game, "__cust_event_3"));

            // An earlier registration date means a returning player: no event is sent for this
            // screen, RegDate is kept, and only PreviousLogin moves to today.
            prefs("EventData").edit().putString("RegDate", "20260101").commit();
            UnityPlayerActivity later = game().get();
            later.OnSDKManagerCreated("");
            agent.verify(() -> MobclickAgent.onEvent(eq(later), any(String.class)), never());
            assertEquals("20260101", prefs("EventData").getString("RegDate", null));
            assertEquals(today("yyyy-MM-dd"), prefs("EventData").getString("PreviousLogin", null));
        }
    }

    @Test
    public void playTimeAddsUpAndLevelEventGoesOutBeforeFirstPauseOnly() throws Exception {
        try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            ActivityController<UnityPlayerActivity> controller = game();
            Map<String, Object> level = new HashMap<>();
            level.put("game_level", "1");
            level.put("game_status", "0");
            level.put("game_duration", "0");
            level.put("game_user_level", "1");
            // Sent at start with every value as a string; the map must match exactly.
            agent.verify(() -> MobclickAgent.onEventObject(controller.get(), "um_plus_game_level", level));
            Thread.sleep(30);
            controller.pause();
            long first = prefs("Offline_Bonus").getLong("ActiveTime", 0);
            // Pause adds the elapsed milliseconds to ActiveTime. After a 30 ms sleep, 29 allows
            // for clock rounding, and 5000 is a far ceiling.
            assertTrue(first >= 29 && first < 5000);
            controller.resume();
            Thread.sleep(30);
            controller.pause();
            long second = prefs("Offline_Bonus").getLong("ActiveTime", 0);
            // The second span is added to the stored total, not written over it.
            assertTrue(second - first >= 30 && second - first < 5000);
            // verify means exactly one call, so the level event went out once across both resumes.
            agent.verify(() -> MobclickAgent.onEventObject(any(), eq("um_plus_game_level"), anyMap()));
        }
    }

    @Test
    public void offlineBonusSentOnceWithSecondsAway() {
        UnityPlayerActivity fresh = game().get();
        fresh.OnSDKManagerCreated("");
        // No Offline_Time is saved yet, so no bonus is sent.
        assertFalse(logs("UnityPlayer").stream().anyMatch(call -> call.contains("BackgroundBonus")));

        // Away 90.5 seconds; the bonus goes out in whole seconds, so 90500 ms gives 90.
        prefs("Offline_Bonus").edit().putLong("Offline_Time", new Date().getTime() - 90500).commit();
        ActivityController<UnityPlayerActivity> controller = game();
        ShadowLog.clear();
        controller.get().OnSDKManagerCreated("");
        controller.get().OnSDKManagerCreated("");
        // Two callbacks, one message: the second call sends nothing.
        assertEquals(Arrays.asList("UnitySendMessage(SDKManager, BackgroundBonus, 90)"), logs("UnityPlayer"));

        long before = new Date().getTime();
        controller.pause().stop();
        // Stopping saves the current time as Offline_Time.
        assertTrue(prefs("Offline_Bonus").getLong("Offline_Time", 0) >= before);
        ShadowLog.clear();
        controller.restart();
        // Restart sends the bonus again, with 0 because the stop was under a second ago.
        assertTrue(logs("UnityPlayer").contains("UnitySendMessage(SDKManager, BackgroundBonus, 0)"));
    }

    @Test
    public void rewardVideoNotReadyFailsAndLoadsAgain() {
        UnityPlayerActivity game = game().get();
        // Creating the game loads one reward video.
        assertEquals(Arrays.asList("load(b6034adb49fdae)"), logs("ATRewardVideoAd"));
        ShadowLog.clear();
        game.ShowRewardVideo("reward");
        // Without a fill nothing is ready: Unity is told the video failed, and another load
        // starts.
        assertEquals(Arrays.asList("load(b6034adb49fdae)"), logs("ATRewardVideoAd"));
        assertEquals(Arrays.asList("UnitySendMessage(SDKManager, OnVideoFailed, )"), logs("UnityPlayer"));
    }

    @Test
    public void readyRewardVideoRewardsThenLoadsNext() {
        ATSDK.setTestFill(new ATAdInfo(15, "source-15"));
        UnityPlayerActivity game = game().get();
        ShadowLog.clear();
        game.ShowRewardVideo("reward");
        // A ready ad is shown and the next one loaded. Unity is told the reward is done, and the
        // show is tracked with the network name, the ad source and 1.
        assertEquals(Arrays.asList("show", "load(b6034adb49fdae)"), logs("ATRewardVideoAd"));
        assertEquals(Arrays.asList("UnitySendMessage(SDKManager, OnRewardVideoCompleted, )"), logs("UnityPlayer"));
        assertEquals(Arrays.asList("setAdShow(csj, source-15, 1)"), logs("Tracking"));
    }

    @Test
    public void rewardVideoClickNamesTheNetwork() {
        // Every ATRewardVideoAd built in this block is a mock, so nothing loads, and the listener
        // the game sets on the first one can be captured.
        try (MockedConstruction<ATRewardVideoAd> ads = mockConstruction(ATRewardVideoAd.class)) {
            game();
            ArgumentCaptor<ATRewardVideoListener> listener = ArgumentCaptor.forClass(ATRewardVideoListener.class);
            verify(ads.constructed().get(0)).setAdListener(listener.capture());
            for (int networkFirmId : new int[] {6, 8, 15, 35}) {
                listener.getValue().onRewardedVideoAdPlayClicked(new ATAdInfo(networkFirmId, "s" + networkFirmId));
            }
        }
        // Each firm id must turn into the network name in the same position of this list.
        assertEquals(Arrays.asList("setAdClick(mintegral, s6)", "setAdClick(ylh, s8)", "setAdClick(csj, s15)", "setAdClick(topon, s35)"),
                logs("Tracking"));
    }

    @Test
    public void reportRewardAdSendsTrackingEvent() {
        game().get().ReportRewardAd("reward");
        assertEquals(Arrays.asList("setEvent(event_3)"), logs("Tracking"));
    }

    @Test
    public void appTrackEventSendsNamedEventFromBothScreens() {
        try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            UnityPlayerActivity game = game().get();
            MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Both screens pass the event name to MobclickAgent with themselves as context.
            game.AppTrackEvent("level_up");
            splash.AppTrackEvent("splash_seen");
            agent.verify(() -> MobclickAgent.onEvent(game, "level_up"));
            agent.verify(() -> MobclickAgent.onEvent(splash, "splash_seen"));
        }
    }

    @Test
    public void sendCustomEventTurnsJsonIntoParameters() {
        try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            UnityPlayerActivity game = game().get();
            // Values are flattened: the number becomes "3" and the nested object becomes its JSON
            // text.
            String json = "{\"hero\":\"monk\",\"level\":3,\"gear\":{\"fist\":1}}";
            Map<String, Object> expected = new HashMap<>();
            expected.put("hero", "monk");
            expected.put("level", "3");
            expected.put("gear", "{\"fist\":1}");
            game.SendCustomEvent("Shop_Open", json);
            agent.verify(() -> MobclickAgent.onEventObject(game, "Shop_Open", new HashMap<>(expected)));
            // WJ_Battle also carries the raw JSON under WJ_property, which Shop_Open does not get.
            expected.put("WJ_property", json);
            game.SendCustomEvent("WJ_Battle", json);
            agent.verify(() -> MobclickAgent.onEventObject(game, "WJ_Battle", expected));

            // Unparsable JSON sends no event and writes one Flurry.Message log line.
            game.SendCustomEvent("WJ_Kick", "{hero");
            agent.verify(() -> MobclickAgent.onEventObject(any(), eq("WJ_Kick"), anyMap()), never());
            assertEquals(1, ShadowLog.getLogsForTag("Flurry.Message").size());
        }
    }

    @Test
    public void gotPlayerLevelStoresCurrentLevel() {
        game().get().GotPlayerLevel("27");
        // The level text is stored as an int.
        assertEquals(27, prefs("Offline_Bonus").getInt("CurrentLevel", 0));
    }

    @Test
    public void vibrateUsesDurationOrHundredMilliseconds() {
        UnityPlayerActivity game = game().get();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        game.vibrate(250);
        // 250 is used as given; 0 falls back to 100 ms.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        game.vibrate(0);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void isNetworkConnectedNeedsConnectedActiveNetwork() {
        UnityPlayerActivity game = game().get();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // True for a connected active network; no active network, or a null context, gives false
        // without throwing.
        assertTrue(game.isNetworkConnected(game));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(game.isNetworkConnected(game));
        assertFalse(game.isNetworkConnected(null));
    }

    @Test
    public void dip2pxRoundsToNearestPixel() {
        UnityPlayerActivity game = game().get();
        game.getResources().getDisplayMetrics().density = 2.75f;
        // 10 dp × 2.75 = 27.5 gives 28, so 27.5 rounds up; 9.8 × 2.75 = 26.95 gives 27.
        assertEquals(28, game.dip2px(10));
        assertEquals(27, game.dip2px(9.8f));
    }

    @Test
    public void showInterstitialUpdatesPlayerFlags() {
        UnityPlayerActivity game = game().get();
        prefs("EventData").edit().clear().commit();
        game.ShowInterstitialAD("level_end");
        // With EventData cleared, only the interstitial call can have written PreviousLogin.
        assertEquals(today("yyyy-MM-dd"), prefs("EventData").getString("PreviousLogin", null));
    }
}
