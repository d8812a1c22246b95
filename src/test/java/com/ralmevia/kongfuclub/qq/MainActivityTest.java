/*
 * Drives the splash screen and the application start-up under Robolectric, reading what the app
 * did from ShadowLog lines per tag, from the started-activity queue and from whether the splash
 * finished. Umeng's static API is mocked with Mockito; the ATSDK stub only logs, and it fills
 * loads only when a test sets a fill. Permission tests skip setup and hand in results themselves,
 * so each reply needs the request intent that the previous step queued.
 */
package com.ralmevia.kongfuclub.qq;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.webkit.WebViewFactory;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The fill is static in the ATSDK stub, so a test that sets it would make later tests' loads
     * fill too.
     */
    @After
    public void noFill() {
        ATSDK.setTestFill(null);
    }

    /**
     * Keeps only the message texts, in logging order, so whole call sequences can be compared.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static boolean gameStarted(Activity splash) {
        // Each read consumes an intent, so a later call sees only intents started since this one.
        // Intents naming another screen are skipped, and a missing component counts as no match.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(UnityPlayerActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertGameStarted(Activity splash) {
        assertTrue(gameStarted(splash));
        assertTrue(splash.isFinishing());
    }

    private static String webViewSuffix() {
        // WebViewFactory's hidden getter returns what WebView.setDataDirectorySuffix stored, since
        // the platform offers no public getter.
        return ReflectionHelpers.callStaticMethod(WebViewFactory.class, "getDataDirectorySuffix");
    }

    /** The splash as the launcher starts it. */
    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void appStartInitialisesUmengAndAdSdk() {
        BurgerApplication app = (BurgerApplication) RuntimeEnvironment.getApplication();
        // Robolectric already ran onCreate once in the main process, and that run left the suffix
        // unset.
        assertNull(webViewSuffix());
        ShadowApplication.setProcessName("com.ralmevia.kongfuclub.qq:push");
        // Removes that run's ATSDK lines so the list below holds only the second onCreate's calls.
        ShadowLog.clear();
        // Inside this block the Umeng statics do nothing but record their calls; closing it
        // restores them.
        try (MockedStatic<UMConfigure> umeng = mockStatic(UMConfigure.class);
             MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            app.onCreate();
            umeng.verify(() -> UMConfigure.init(app, "YOUR_UMENG_APP_KEY", "toutiao", UMConfigure.DEVICE_TYPE_PHONE, null));
            umeng.verify(() -> UMConfigure.setLogEnabled(false));
            agent.verify(() -> MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO));
        }
        assertEquals(Arrays.asList("setNetworkLogDebug(false)", "integrationChecking",
                "init(YOUR_TOPON_APP_ID, YOUR_TOPON_APP_KEY)", "setChannel(toutiao)"), logs("ATSDK"));
        assertEquals("com.ralmevia.kongfuclub.qq:push", webViewSuffix());
    }

    @Test
    public void splashWithoutFillStartsGame() {
        MainActivity splash = launch();
        FrameLayout container = splash.findViewById(R.id.splash_ad_container);
        DisplayMetrics metrics = splash.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, container.getLayoutParams().width);
        // The cast drops the fraction: a 470-pixel-high screen gives 399.5, stored as 399.
        assertEquals((int) (metrics.heightPixels * 0.85), container.getLayoutParams().height);
        assertEquals(Arrays.asList("loadAd(YOUR_SPLASH_PLACEMENT_ID, 5000)"), logs("ATSplashAd"));
        // No fill, so no ad view is added and the splash goes straight on to the game.
        assertEquals(0, container.getChildCount());
        assertGameStarted(splash);
    }

    @Test
    public void loadedSplashIsShownThenDismissalStartsGame() {
        ATSDK.setTestFill(new ATAdInfo(15, "splash-1"));
        MainActivity splash = launch();
        FrameLayout container = splash.findViewById(R.id.splash_ad_container);
        // With a fill, the ad view is the container's only child and show follows the load; the
        // game is still started by the end of setup.
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("loadAd(YOUR_SPLASH_PLACEMENT_ID, 5000)", "show"), logs("ATSplashAd"));
        assertGameStarted(splash);
    }

    /** The splash with a permission request pending, as checkAllPermissionGranted makes it. */
    private static MainActivity asking(String... permissions) {
        // Only built, so onCreate has sent no request of its own.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).get();
        ActivityCompat.requestPermissions(splash, permissions, 0);
        return splash;
    }

    /** The system's answer to the latest request; no results is a cancelled request. */
    private static void answer(MainActivity splash, int... results) {
        // The permission names are copied from the queued request into the reply, as the system
        // returns them.
        Intent request = shadowOf(splash).getNextStartedActivity();
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The result path turns null data into empty permission and grant arrays.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, results.length == 0 ? null : data);
    }

    @Test
    public void permissionAnswerStartsGameOrAsksForDeniedOnly() {
        for (int[] results : new int[][] {{PERMISSION_GRANTED, PERMISSION_GRANTED}, {}}) {
            MainActivity splash = asking(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
            answer(splash, results);
            assertGameStarted(splash);
        }
        MainActivity splash = asking(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        answer(splash, PERMISSION_DENIED, PERMISSION_GRANTED);
        // With one of two permissions denied, the splash asks again for the denied one alone and
        // waits, neither starting the game nor finishing.
        assertArrayEquals(new String[] {READ_PHONE_STATE}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertFalse(gameStarted(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void afterTenRequestsADenialClosesSplashWithoutGame() {
        MainActivity splash = asking(WRITE_EXTERNAL_STORAGE);
        // Each denial must queue a fresh request, or the next answer finds none; ten denials in a
        // row bring no toast and leave the splash open.
        for (int i = 0; i < 10; i++) {
            answer(splash, PERMISSION_DENIED);
        }
        assertFalse(splash.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        answer(splash, PERMISSION_DENIED);
        assertEquals("未授予必要权限，程序无法运行！", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertFalse(gameStarted(splash));
    }
}
