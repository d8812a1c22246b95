/*
 * Sets up process-wide state when the app starts. Multidex is installed while the base context
 * attaches. onCreate then gives each non-main process its own WebView data directory and
 * initializes the analytics and ad SDKs, both with the "toutiao" channel.
 */
package com.ralmevia.kongfuclub.qq;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.anythink.core.api.ATSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class BurgerApplication extends Application {
    private final static String AF_DEV_KEY = "";

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//9.0开始需要为其他进程设置WebView data directory
            // Application.getProcessName exists only from API 28, which the surrounding check
            // guarantees.
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        UMConfigure.init(this ,"YOUR_UMENG_APP_KEY", "toutiao", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);

        ATSDK.setNetworkLogDebug(false);
        ATSDK.integrationChecking(getApplicationContext());
        ATSDK.init(this, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        ATSDK.setChannel("toutiao");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // This runs before onCreate, so classes in secondary dex files can be loaded by the time
        // the SDKs start.
        MultiDex.install(this);
    }
}
