/*
 * Splash screen that shows one ad before handing over to UnityPlayerActivity. onCreate sizes the
 * ad container and starts the load. The listener shows the ad as soon as it loads, and either a
 * load failure or the ad's dismissal calls gotoNext, which launches the game activity and finishes
 * this one. A permission path can also end in gotoNext, asking again for denied permissions a
 * bounded number of times before giving up. Helpers map network ids found in ad errors to short
 * platform names and forward events to the analytics SDK.
 */
package com.ralmevia.kongfuclub.qq;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity
{
	private ATSplashAd splashAd;
	private FrameLayout container;
	private final static int PERMISSIONS_REQUEST = 0;

	/**
	 * The callbacks can only fire after loadAd, which runs after splashAd is assigned in
	 * FetchSplashAd, so splashAd is set when onAdLoaded uses it.
	 */
	private ATSplashAdListener mSplashListener = new ATSplashAdListener() {
		@Override
		public void onAdLoaded() {
			splashAd.show(MainActivity.this, container);
		}

		@Override
		public void onNoAdError(AdError adError) {
			gotoNext();
		}

		@Override
		public void onAdShow(ATAdInfo adInfo) {
		}

		@Override
		public void onAdClick(ATAdInfo adInfo) {
		}

		@Override
		public void onAdDismiss(ATAdInfo adInfo) {
			gotoNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		FetchSplashAd();
	}

	private void FetchSplashAd()
	{
		container = findViewById(R.id.splash_ad_container);

		// The params object is edited in place before the first layout pass, so no setLayoutParams
		// call is needed. For example, a 1080x2000 screen gives a 1080x1700 container, leaving the
		// bottom 15% of the height outside it.
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		layoutParams.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.85);

		splashAd = new ATSplashAd(this, "YOUR_SPLASH_PLACEMENT_ID", null, mSplashListener, 5000);
		splashAd.loadAd();
	}

	public void AppTrackEvent(String eventName) {
		MobclickAgent.onEvent(this, eventName);
	}

	private String getAdPlatform(int networkFirmId) {
		if (networkFirmId == 6) {
			return "mintegral";
		} else if (networkFirmId == 15) {
			return "csj";
		} else if (networkFirmId == 8) {
			return "ylh";
		}
		return "topon";
	}

	private String getAdPlatformFromError(AdError adError) {
		String errorInfo = adError.getFullErrorInfo();
		// Captures the digits after "network_firm_id[" and one whitespace character. For example,
		// "network_firm_id[ 15" yields 15, which maps to "csj"; with no match the method returns
		// "topon".
		Pattern p = Pattern.compile("network_firm_id\\[\\s(\\d+)");
		Matcher m = p.matcher(errorInfo);

		if (m.find()) {
			String group = m.group(1);
			return getAdPlatform(Integer.parseInt(group));
		}
		return "topon";
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void checkAllPermissionGranted() {

		String[] permission = getPermission(this);
		ArrayList<String> deniedPermission = new ArrayList<>();

		for (String s : permission) {
			if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
				deniedPermission.add(s);
			}
		}

		if (deniedPermission.size() > 0) {
			String[] deniedPermissionArray = new String[deniedPermission.size()];
			deniedPermission.toArray(deniedPermissionArray);
			ActivityCompat.requestPermissions(this, deniedPermissionArray, PERMISSIONS_REQUEST);
		} else {
			gotoNext();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private String[] getPermission(Context context) {
		try {
			return new String[] {
				Manifest.permission.READ_PHONE_STATE, 
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private int denyTimes = 0;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
				ArrayList<String> deniedPermission = new ArrayList<>();
				// grantResults and permissions are parallel arrays, so index i names the
				// permission whose result is being checked.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						deniedPermission.add(permissions[i]);
					}
				}
				if (deniedPermission.size() == 0) {
					gotoNext();
				} else {
					// Only the still-denied permissions are requested again. denyTimes counts
					// these repeat requests, so after ten of them the eleventh denial shows the
					// toast and closes the activity.
					if (denyTimes < 10) {
						String[] deniedPermissionArray = new String[deniedPermission.size()];
						deniedPermission.toArray(deniedPermissionArray);
						ActivityCompat.requestPermissions(this, deniedPermissionArray, PERMISSIONS_REQUEST);
						denyTimes++;
					} else {
						Toast.makeText(MainActivity.this, "未授予必要权限，程序无法运行！", Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				}
                break;
        }
    }

	private void gotoNext() {
		startActivity(new Intent(MainActivity.this, UnityPlayerActivity.class));
		// Finishing removes the splash from the back stack, so pressing Back in the game does not
		// return here.
		finish();
	}

}
