/*
 * Hosts the Unity player as the main content view and forwards lifecycle, memory, focus, key and
 * touch events to it, plus public methods such as ShowRewardVideo and SendCustomEvent that drive
 * ads and analytics. Three preference files carry state between runs: "EventData" holds the
 * registration date, first login day, last ad-play day and reward failure count; "Offline_Bonus"
 * holds summed active time, the last stop time and the player level; Utility's "PushQueue" holds
 * scheduled reminders. onStop stamps the stop time and reschedules reminders, and onStart or
 * OnSDKManagerCreated turns the seconds since then into a BackgroundBonus message to Unity.
 * InitGameSDK, run from onCreate, records registration, sets the login flags and starts loading a
 * rewarded video whose reward is reported back to Unity.
 */
package com.ralmevia.kongfuclub.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;
	/**
	 * Name of the preferences file that holds RegDate, PreviousLogin, PrevAdPlayDate and
	 * RewardFaildTimes.
	 */
	private final String EventDataKey = "EventData";


	private RelativeLayout mSDKRelativeLayout;
	/**
	 * Stays false until OnSDKManagerCreated first runs; until then onStart leaves the background
	 * bonus for that method to send.
	 */
	private Boolean sdkManagerCreated = false;

	/**
	 * Foreground milliseconds summed across sessions: loaded from "Offline_Bonus" in onResume and
	 * increased in onPause; a loaded -1 means nothing has been stored yet.
	 */
	private long ActiveTime;
	/**
	 * Wall-clock milliseconds of the latest onResume, the start of the interval that onPause adds
	 * to ActiveTime.
	 */
	private long StartTime;
	private Timer playtimeTimer;


	public UnityPlayerActivity()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Reset before InitGameSDK so that only UpdatePlayerFlag can set it, and only when no
		// previous login day is stored.
		isFirstLogin = false;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(this.mUnityPlayer);
		// A second full-screen layer added above the Unity view through addContentView.
		mSDKRelativeLayout = new RelativeLayout(mUnityPlayer.getContext());
    	RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	addContentView(mSDKRelativeLayout, relativeParams);

		
		
		mUnityPlayer.requestFocus();
		// Runs after the player view exists; it records the registration date, sets the login
		// flags and starts the first rewarded-video load.
		InitGameSDK();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Make the last sent intent available through getIntent().
		setIntent(intent);
	}

	// Quit Unity
	@Override
	protected void onDestroy()
	{
		mUnityPlayer.quit();
		super.onDestroy();
	}

	private void SaveLoginDate(String dateStr)
	{
		SharedPreferences data = this.getSharedPreferences(this.EventDataKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString("PreviousLogin", dateStr);
        editor.commit();
	}

	private boolean isFirstLogin;
	private boolean isOldPlayer;
	/**
	 * Compares the stored PreviousLogin with today's "yyyy-MM-dd" date. Only the very first call
	 * stores a date, so later calls on that same day leave isOldPlayer false and calls on any
	 * later day set it true. isFirstLogin is never cleared here; only onCreate resets it.
	 */
	private void UpdatePlayerFlag()
	{
        SharedPreferences data = this.getSharedPreferences(this.EventDataKey, Context.MODE_PRIVATE);
        String prevLogin = data.getString("PreviousLogin", null);
        Calendar ca = Calendar.getInstance();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(ca.getTime());

        if (prevLogin == null) //first login
        {
        	isFirstLogin = true;
        	isOldPlayer = false;
        	SaveLoginDate(dateStr);
        }
        else
        {
        	if (prevLogin.equals(dateStr)) //not first login
        	{
        		isOldPlayer = false;
        	}
        	else 
        	{
        		isOldPlayer = true;
        	}
        }
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Adds this session's length to the running total. Example: stored 30,000 ms, resumed at
		// 1,000,000 and paused at 1,060,000 gives 30,000 + 60,000 = 90,000 written back.
		SharedPreferences preferences = getSharedPreferences("Offline_Bonus", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

        long currentTimestamp = new Date().getTime();
		ActiveTime += currentTimestamp - StartTime;
		editor.putLong("ActiveTime", ActiveTime);
		editor.commit();
		mUnityPlayer.pause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Resume Unity
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);

		SharedPreferences preferences = getSharedPreferences("Offline_Bonus", MODE_PRIVATE);
		// The level event below goes out only while no ActiveTime has been stored, that is, until
		// the first onPause commits one.
		ActiveTime = preferences.getLong("ActiveTime", -1L);

		if (ActiveTime == -1L)
		{
			Map<String, Object> params = new HashMap<String,Object>();
			params.put("game_level", "1");
			params.put("game_status", "0");
			params.put("game_duration", "0");
			params.put("game_user_level", "1");
			MobclickAgent.onEventObject(this, "um_plus_game_level", params);
		}

        // Taken after the analytics work so that onPause measures from this point.
        StartTime = new Date().getTime();

		mUnityPlayer.resume();
	}
	
	/**
	 * Offline_Time is written by onStop; 0 means the activity has never stopped, so no bonus is
	 * sent. Example: stopped at 1,000,000 ms and now 1,125,500 gives 125,500 / 1000 = 125 seconds
	 * (integer division drops the rest), sent as "125".
	 */
	private void HandleActive() 
	{
		SharedPreferences preferences = getSharedPreferences("Offline_Bonus", MODE_PRIVATE);
		long time = preferences.getLong("Offline_Time", 0);

		if (time > 0)
		{
			long current = new Date().getTime();

			long seconds = (current - time) / 1000;

			UnityPlayer.UnitySendMessage("SDKManager", "BackgroundBonus", String.format("%d", seconds));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
		// On the first start this is false, so the bonus is sent later from OnSDKManagerCreated
		// instead.
		if (sdkManagerCreated)
		{
			HandleActive();
		}
	}

	/**
	 * The argument is not read. The first-login event is sent on every call while isFirstLogin
	 * holds, but HandleActive runs only on the first call; later bonuses come from onStart.
	 */
	public void OnSDKManagerCreated(String qq)
	{
		if (isFirstLogin)
		{
			MobclickAgent.onEvent(this,  "__cust_event_3");
		}

		if (!sdkManagerCreated)
		{
			HandleActive();
			sdkManagerCreated = true;
		}
	}

	@Override
	protected void onStop() 
	{
		// The stop time saved here is what HandleActive later subtracts from the current time.
		SharedPreferences preferences = getSharedPreferences("Offline_Bonus", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		long current = new Date().getTime();
		editor.putLong("Offline_Time", current);
		editor.commit();
		SetupOfflinePushTask();
		super.onStop();

		mUnityPlayer.stop();
	}

	public void GotPlayerLevel(String levelName)
	{
		// A non-numeric string makes parseInt throw NumberFormatException, which is not caught
		// here.
		int currentLevel = Integer.parseInt(levelName);
		SharedPreferences preferences = getSharedPreferences("Offline_Bonus", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("CurrentLevel", currentLevel);
		editor.commit();
	}

	/**
	 * Reminder 1 is set for the next 12:00 and reminder 2 for 20:00 today only if that is still
	 * ahead. Example: at 15:30, reminder 1 goes to noon tomorrow and reminder 2 to 20:00 today; at
	 * 21:00 reminder 1 still goes to noon tomorrow but no reminder 2 is set.
	 */
	private void SetupOfflinePushTask()
	{
		// Cancelling first also removes the saved PushQueue entries, so a skipped reminder 2 is
		// not restored later by ResetPush.
		Utility.CancelPush(this, 1);
		Utility.CancelPush(this, 2);

        Calendar ca = Calendar.getInstance();
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        long time = 0;

        // From 12:00 on, the noon reminder moves to 12:00:00.000 the next day.
        if (hour >= 12)
        {
        	ca.add(Calendar.DAY_OF_YEAR, 1);
        	ca.set(Calendar.HOUR_OF_DAY, 12);
        	ca.set(Calendar.SECOND, 0);
        	ca.set(Calendar.MINUTE, 0);
        	ca.set(Calendar.MILLISECOND, 0);
        	time = ca.getTimeInMillis();
        }
        else 
        {
        	// Before 12:00 the noon reminder is at 12:00:00.000 today.
        	ca.set(Calendar.HOUR_OF_DAY, 12);
        	ca.set(Calendar.SECOND, 0);
        	ca.set(Calendar.MINUTE, 0);
        	ca.set(Calendar.MILLISECOND, 0);
        	time = ca.getTimeInMillis();
        }

        Utility.PushMessage(this, 1, time, true);

        ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, 20);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.MILLISECOND, 0);

        time = ca.getTimeInMillis();
        // Strictly less than: at exactly 20:00:00.000 the evening reminder is not set.
        long current = System.currentTimeMillis();

        if (current < time)
        {
        	Utility.PushMessage(this, 2, time, true);
        }
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level is forwarded; other trim levels stop at the superclass.
		if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// KeyEvent.ACTION_MULTIPLE does not reach onKeyDown or onKeyUp, so it goes straight to
		// Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}


	public void vibrate(int milliseconds)
	{
		// Zero or negative durations become 100 ms.
		if (milliseconds <= 0) milliseconds = 100;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and above uses a one-shot VibrationEffect at default strength; older versions use
        // the plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds,VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
        	vibrator.vibrate(milliseconds);
        }
	}

	
	/**
	 * Sends BF_AD_Playtimes with RegDate at most once per "yyyyMMdd" day, tracked by
	 * PrevAdPlayDate in EventData.
	 */
	private void sendAdPlayEvent()
	{
        SharedPreferences data = this.getSharedPreferences(this.EventDataKey, Context.MODE_PRIVATE);
        String prevADPlayDate = data.getString("PrevAdPlayDate", null);  
    	Map<String, Object> parameters = new HashMap<String, Object>();
    	String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());

        if (prevADPlayDate == null || !prevADPlayDate.equals(dateStr))
        {
        	parameters.put("RegDate", this.RegDate);
        	MobclickAgent.onEventObject(this, "BF_AD_Playtimes", parameters);

            SharedPreferences.Editor editor = data.edit();
            editor.putString("PrevAdPlayDate", dateStr);
            editor.commit();
        }
    }

	 private long rewardAdTime;
	 private String RegDate;

	/**
	 * Returns an empty string whatever happens.
	 */
	public String InitGameSDK()
	{
		SharedPreferences data = this.getSharedPreferences(this.EventDataKey, Context.MODE_PRIVATE);
        // RegDate is written once, in "yyyyMMdd" form, on the first run and reused from then on.
        this.RegDate = data.getString("RegDate", null);

        if (this.RegDate == null) 
        {
        	this.RegDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
	        SharedPreferences.Editor editor = data.edit();
	        editor.putString("RegDate", this.RegDate);
	        editor.commit();
	    }

	    // Must run before the isFirstLogin check below, since it is what sets the flag on a first
	    // run.
	    UpdatePlayerFlag();
	    if (isFirstLogin) //首次登录
	    {
        	MobclickAgent.onEvent(this, "__cust_event_2");
        }
    	
		mRewardVideoAd = new ATRewardVideoAd(this, rewardAdId);
    	// Clicks and rewards are reported to Tracking under a platform name worked out from the
    	// network firm id; a reward also tells Unity, and closing starts the next load.
    	mRewardVideoAd.setAdListener(new ATRewardVideoListener() {

            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            	Tracking.setAdClick(getAdPlatform(entity.getNetworkFirmId()), entity.getAdsourceId());
            }

            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
            }

            public void onRewardedVideoAdPlayFailed(AdError errorcode, ATAdInfo entity) {
            }

            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            }

            //loaded
            public void onRewardedVideoAdLoaded() {
            }

            //load失败
            public void onRewardedVideoAdFailed(AdError errorcode) {

            }

            //关闭广告
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
            	// Reloads after every close so that the next ShowRewardVideo can find a ready ad.
            	mRewardVideoAd.load();
            }

            public void onReward(ATAdInfo entity) {
            	RewardVideo();
            	Tracking.setAdShow(getAdPlatform(entity.getNetworkFirmId()), entity.getAdsourceId(), "1");
            }
        });

        mRewardVideoAd.load();  
        return "";
	}

	public int dip2px(float dpValue) { 
		final float scale = getResources().getDisplayMetrics().density; 
		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.0, so 28.
		return (int) (dpValue * scale + 0.5f); 
	}

	private void RewardVideo()
	{
		RewardPlayedTimes();
		// Unity's SDKManager receives OnRewardVideoCompleted with an empty argument.
		UnityPlayer.UnitySendMessage("SDKManager", "OnRewardVideoCompleted", "");
	}

	private void RewardPlayedTimes()
	{
	}

	private void LoadBannerAd()
	{
	}

	public void ShowBannerAd()
	{
	}

	public void CloseBannerAd()
	{
	}

	public void ShowInterstitialAD(String key)
	{
		// Refreshes the login flags before ShowIntAd is called.
		UpdatePlayerFlag();
		ShowIntAd();
	}

	


	private void ShowIntAd()
	{
		
	}

	public void ShowRewardVideo(String placement)
	{
		// The placement argument is not read. When no ad is ready, a load starts and Unity gets
		// OnVideoFailed at once, so the game has to ask again later.
		if (mRewardVideoAd.isAdReady())
		{
			if (mRewardVideoAd.isAdReady())
			{
				mRewardVideoAd.show(this);
			}
		}
		else
		{
			mRewardVideoAd.load();
			UnityPlayer.UnitySendMessage("SDKManager", "OnVideoFailed", "");
		}
	}

	public void SetupFreePushTask(String groupInfo)
	{
	}

	public void SubmitScore(String levelName)
	{
	}

	

	public void ReportRewardAd(String placement)
	{
		Tracking.setEvent("event_3");
	}


	//BILLING ---------------------------------------------------------

	public void BuyProduct(String productKey)
	{
	}

	private void SendRewardAdFailedEvent()
	{
        SharedPreferences data = this.getSharedPreferences(this.EventDataKey, Context.MODE_PRIVATE);
        // Counts calls in EventData, starting from 0 when the key is absent.
        int times = data.getInt("RewardFaildTimes", 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("RewardFaildTimes", times + 1);
        editor.commit();
        UpdatePlayerFlag();
	}

    private final String rewardAdId = "b6034adb49fdae";
	private ATRewardVideoAd mRewardVideoAd;
	private int rewardTest = 0;

	public void AppTrackEvent(String eventName)
	{
		MobclickAgent.onEvent(this, eventName);
	}

	/**
	 * Turns the JSON object into a string map: every value goes through toString, so {"lv":3}
	 * becomes lv -> "3". For the listed ids the raw JSON text is also added under WJ_property. Any
	 * exception, such as malformed JSON, is logged as a warning and the event is not sent.
	 */
	public void SendCustomEvent(String eventId, String event)
	{
		try
		{
			UpdatePlayerFlag();

			JSONObject jsonObject = new JSONObject(event);

			Map<String, Object> parameters = new HashMap<String, Object>();

			Iterator<String> iterator = jsonObject.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();
				parameters.put(key, jsonObject.get(key).toString());
			}

			if (eventId.equals("WJ_Arena_Build") || 
				eventId.equals("WJ_Arena_LevelUp") || 
				eventId.equals("WJ_Arena_WJ_att1_level") || 
				eventId.equals("WJ_Arena_WJ_att2_level") || 
				eventId.equals("WJ_PersonSwitch") || 
				eventId.equals("WJ_PersonSwitchUpgrade") || 
				eventId.equals("WJ_Adventure") || 
				eventId.equals("WJ_HeroRecruit") || 
				eventId.equals("WJ_HeroPractice") || 
				eventId.equals("WJ_HeroLevelUp") || 
				eventId.equals("WJ_Battle") || 
				eventId.equals("WJ_Robber") || 
				eventId.equals("WJ_Kick") ||
				eventId.equals("WJ_Story_Talk"))
			{
			    parameters.put("WJ_property", event);
			}
			MobclickAgent.onEventObject(this, eventId, parameters);
		}
		catch(Exception ex)
		{
			Log.w("Flurry.Message", ex.getMessage());
		}
	}

	private void setUserProperty(String property, String value)
	{
	}

	private void setOnceProperty(String property, String value)
	{
	}

	public void GetAdvCurrency(String currencyName, int currencyAmount, String priceMethod, String price, String transactionId)
	{
	}

	public void ConsumeAdvCurrency(String itemName, int amount, String priceMethod, String price, String transactionId)
	{
	}

	private void loadInteractionAd(String placementKey)
	{
	}
	
	private void loadAd(int type)
	{
	}

	public void pushMessage( String message,  long timeoutSeconds)
	{
	}

	public boolean isNetworkConnected(Context context)
    {
        // Returns false for a null context or when no active network is reported.
        if (context != null) 
        { 
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context 
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) 
            { 
                return mNetworkInfo.isConnected(); 
            } 
        } 
        return false; 
    }

	// Reads the ad network id out of the error text, falling back to "topon"
	private String getAdPlatformFromError(AdError error)
	{
		String fullErrorInfo = error.getFullErrorInfo();
		// Captures the digits after "network_firm_id[" and exactly one whitespace character.
		// Example: "network_firm_id[ 15]" gives 15, which maps to "csj"; "network_firm_id[15" does
		// not match, so the result is "topon".
		Matcher matcher = Pattern.compile("network_firm_id\\[\\s(\\d+)").matcher(fullErrorInfo);
		if (matcher.find())
		{
			return getAdPlatform(Integer.parseInt(matcher.group(1)));
		}
		return "topon";
	}

	/**
	 * Firm ids 6, 15 and 8 map to "mintegral", "csj" and "ylh"; any other id maps to "topon".
	 */
	private String getAdPlatform(int networkFirmId)
	{
		if (networkFirmId == 6)
		{
			return "mintegral";
		}
		if (networkFirmId == 15)
		{
			return "csj";
		}
		if (networkFirmId == 8)
		{
			return "ylh";
		}
		return "topon";
	}

	private Date AdjustTime(Date date)
	{
		return null;
	}

	public void SetLocalizedPushMessageText(String messageJson)
	{
	}

	public boolean IsRewardVideoSuc(String placementKey)
	{
		// Always false.
		return false;
	}
	
}
