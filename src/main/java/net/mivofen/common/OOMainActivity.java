/*
 * Hosts the Cocos2d-x game view and exposes methods for the game to reach platform services:
 * billing through OOAppBilling, Google Play Games sign-in and achievements, event tracking to
 * AppsFlyer, Firebase and Facebook, the clipboard, mail and app info. Static methods reach the
 * live activity through the instance field set in onCreate, so they need onCreate to have run
 * first. Sign-in state lives in signedIn, resolutionPending and autoSignIn, which connect, the
 * GoogleApiClient callbacks, onActivityResult and the lifecycle methods read and write. onStart
 * reconnects only a player already signed in, onStop disconnects, and onDestroy ends the whole
 * process.
 */
package net.mivofen.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mivofen.common.billing.OOAppBilling;
import net.mivofen.common.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;

public class OOMainActivity extends Cocos2dxActivity implements
		GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener {
	private static final String logTag = OOMainActivity.class.getSimpleName();


	private Cocos2dxGLSurfaceView glSurfaceView;
	
	private ProgressDialog progressDialog 	= null;
	/**
	 * Set in onCreate and never cleared; getActivity returns it, and static callers return early
	 * or fail while it is still null.
	 */
	private static OOMainActivity instance	= null;
	
	//設定系
	private static String purchaseJson = "";
	/**
	 * Together with purchaseJson, held statically so any caller can read it without the activity;
	 * both start empty and clearPurchaseInfo resets both to empty.
	 */
	private static String purchaseSignature = "";


	@Override
	protected void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The native initializer runs right after super.onCreate, before the managers and billing
		// below are set up.
		initCricket(getApplicationContext());

		// Assigned before the managers are initialized and billing is bound, so getActivity
		// returns this activity from this point on.
		OOMainActivity.instance = this;
		OOAppManager.initOOAppManager();
		OOWebView.getInstance().initOOWebView();

		OOAppBilling.getInstance().bindService();

		// ボリューム操作をゲーム中のみに
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Built with the Games API and scope but not connected here; onStart, trySignIn and the
		// achievement methods start the connection through connect.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
		
		if (googleApiClient != null){
			LogUtil.d(logTag, "api client created");
		}
		
		// Stored in a static field so the static clipboard methods can use it; it is only set
		// here.
		clipboardManager = (ClipboardManager)
				getSystemService(CLIPBOARD_SERVICE);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The config asks for 5-6-5 RGB with no alpha and a 16-bit depth buffer next to the
		// stencil bits.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		// Kept in the field so requestFocus and the back-key fallback in dispatchKeyEvent can
		// reach this view.
		OOMainActivity.this.glSurfaceView = glSurfaceView;
		glSurfaceView.requestFocus();

		return glSurfaceView;
	}

	public void requestFocus() {
		glSurfaceView.requestFocus();
	}
    
	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(logTag,LogUtil.getMethodName());
		OOAppBilling.getInstance().unbindService();


		// Ends the process after billing is unbound, so every static field, such as instance and
		// the purchase data, starts fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * アクティビティを取得
	 */
	public static OOMainActivity getActivity(){
		return instance;
	}

		
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(logTag,LogUtil.getMethodName());
		// Returning from a stopped state calls onRestart and then onResume, so resume runs twice
		// in that case.
		OOVoiceManager.getInstance().resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(logTag,LogUtil.getMethodName());


		// サインイン解決中はポーズしない
		if (!resolutionPending) {
			OOVoiceManager.getInstance().pause();
		}
	}	
	



	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.d(logTag,LogUtil.getMethodName());
		OOVoiceManager.getInstance().resume();
	}


	/**
	 * Returns whatever OOAppBilling reports, unchanged.
	 */
	public int iap_canPayment() {
		return OOAppBilling.getInstance().getCanPayment();
	}
	public void iap_requestProducts(final String[] request_product_ary) {

		LogUtil.d(logTag,LogUtil.getMethodName());

		// Arrays.asList gives a fixed-size view over the array passed in; a JSONException from the
		// query is only printed.
		List<String> list = Arrays.asList(request_product_ary);

		try {
			OOAppBilling.getInstance().querySkuDetails(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void iap_finishPurchase() {
		LogUtil.d(logTag,LogUtil.getMethodName());
		OOAppBilling.getInstance().finishPurchase();
	}

	// 再度課金処理をする。
	public boolean iap_recoverPurchase() {
		LogUtil.d(logTag,LogUtil.getMethodName());
		return OOAppBilling.getInstance().recoverPurchase();
	}
	
	public boolean iap_isUntreatedTransaction() {
		return OOAppBilling.getInstance().isUntreatedTransaction();
	}
	
	public void iap_requestPurchasing(String product_id, int im_category, int pt, boolean isSubscription) {
		// The int pt travels as the purchase payload in decimal text, e.g. pt 3 becomes "3".
		final String payload = String.valueOf(pt);
		
		OOAppBilling.getInstance().requestPurchase(product_id, im_category, payload, isSubscription);
		
	}
	
	public void iap_retryPurchase() {

	}


	/**
	 * Implemented in native code; these carry billing results back to the game as strings or a
	 * category number.
	 */
	public native void nativeRequestProductsResult(String s);
	public native void nativePurchasingResult(String s);
	public native void nativePurchasingRetryResult(int cat);


	/**
	 * Sends the same event name to AppsFlyer with an empty value map, to Firebase with an empty
	 * Bundle and to Facebook; the methods below follow the same pattern.
	 */
	public void Appsflayer_sendTutorialClear() {

		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_tutorial_completion", eventValue);

		String eventName = "af_tutorial_completion";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}
	
	public void Appsflayer_sendDownloadStart() {
		
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "download_start", eventValue);

		String eventName = "download_start";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}
	
	public void Appsflayer_sendDownloadEnd() {
		
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "download_end", eventValue);

		String eventName = "download_end";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}	

	public void Appsflayer_sendGacha(String gacha_name, int category, int pay_type) {
		
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		// The event name joins the three values with underscores, e.g. name "x", category 2,
		// pay_type 1 gives "gacha_x_2_1"; the same name goes to all three services.
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "gacha_"+gacha_name+"_"+category+"_"+pay_type, eventValue);
		
		String eventName = "gacha_"+gacha_name+"_"+category+"_"+pay_type;
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}
	
	public void Appsflayer_sendLevel(int levelId) {
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "level_"+levelId, eventValue);
		
		String eventName = "level_"+levelId;
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}
	
	public void Appsflayer_sendDuel() {
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "duel", eventValue);
		
		String eventName = "duel";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}
	
	public void Appsflayer_sendRaid() {
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "raid", eventValue);
		
		String eventName = "raid";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}

	public void Appsflayer_sendSiege() {
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "siege", eventValue);
		
		String eventName = "siege";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
		appEventsLogger.logEvent(eventName);
	}
	
	/**
	 * Only Firebase receives this event, as with the other "ue_" methods that follow, except where
	 * a Facebook call is added.
	 */
	public void Appsflayer_sendLogin() {		
		String eventName = "ue_start_button";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}
	
	public void Appsflayer_sendPurchase(String productId, float formattedPrice, String currency) {
		Map<String,Object>eventParams=new HashMap<String,Object>();
		eventParams.put(AFInAppEventParameterName.REVENUE, formattedPrice);
		eventParams.put(AFInAppEventParameterName.CURRENCY, currency);
		eventParams.put(AFInAppEventParameterName.CONTENT_ID, productId);
		// Splits on a literal dot and keeps the last piece, e.g. "a.b.gem100" becomes event
		// "af_gem100"; an id with no dot is used whole.
		String[] productIds= productId.split("\\.");  
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_"+productIds[productIds.length-1], eventParams);
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "purchase_user", new HashMap<String, Object>());

		Bundle bundle = new Bundle();
		// Firebase gets the revenue as text, while AppsFlyer got the float and Facebook gets a
		// BigDecimal.
		bundle.putString(AFInAppEventParameterName.REVENUE, Float.toString(formattedPrice));
		bundle.putString(AFInAppEventParameterName.CURRENCY, currency);
		bundle.putString(AFInAppEventParameterName.CONTENT_ID, productId);
		FirebaseAnalytics.getInstance(this).logEvent("af_"+productIds[productIds.length-1], bundle);
		FirebaseAnalytics.getInstance(this).logEvent("purchase_user", new Bundle());

		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("af_"+productIds[productIds.length-1]);
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		// Currency.getInstance throws IllegalArgumentException when currency is not an ISO 4217
		// code, after the AppsFlyer and Firebase events were already sent.
		logger.logPurchase(BigDecimal.valueOf(formattedPrice), Currency.getInstance(currency),parameters);

	}

	public void Appsflayer_sendMenuClickBanner() {
		String eventName = "ue_menu_click_banner";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendMenuClickNotices() {
		String eventName = "ue_menu_click_notices";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendMenuClickStrategy() {
		String eventName = "ue_menu_click_strategy";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendOrbShopClickOk(int itemId) {
		String eventName = "ue_orb_shop_click_ok";
		Bundle params = new Bundle();
		// The numeric id is sent as a string parameter; the other id-carrying events below do the
		// same.
		params.putString("item_id", Integer.toString(itemId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendMiniscapeClickMissions() {
		String eventName = "ue_miniscape_click_missions";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendMiniscapeClickEvent() {
		String eventName = "ue_miniscape_click_event";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendLevelClickBanner() {
		String eventName = "ue_level_click_banner";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendChatMsgSend() {
		String eventName = "ue_chat_msg_send";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendLevelComplete(int levelId) {
		String eventName = "ue_level_complete";
		Bundle params = new Bundle();
		params.putString("level_id", Integer.toString(levelId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendForgeClickForge(int itemId) {
		String eventName = "ue_forge_click_forge";
		Bundle params = new Bundle();
		params.putString("item_id", Integer.toString(itemId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendPromoteClickPromote(int characterId) {
		String eventName = "ue_promote_click_promote";
		Bundle params = new Bundle();
		params.putString("character_id", Integer.toString(characterId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendUseItemClickUse(int itemId) {
		String eventName = "ue_use_item_click_use";
		Bundle params = new Bundle();
		params.putString("item_id", Integer.toString(itemId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendUseSkillClickUse(int itemId) {
		String eventName = "ue_skill_click_use";
		Bundle params = new Bundle();
		params.putString("item_id", Integer.toString(itemId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendPresentsClickTakeAll() {
		String eventName = "ue_presents_click_take_all";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendGachaClickInfo() {
		String eventName = "ue_gacha_click_info";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
	}

	public void Appsflayer_sendLoginBonus() {
		String eventName = "ue_login_bonus";
		Bundle params = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		AppEventsLogger.newLogger(this).logEvent(eventName);
	}

	public void Appsflayer_sendChapterComplete(int chapterId) {
		String eventName = "ue_chapter_complete";
		Bundle params = new Bundle();
		params.putString("chapter_id", Integer.toString(chapterId));
		FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
		// Unlike the other Facebook calls, this one passes the chapter_id Bundle along with the
		// name.
		AppEventsLogger.newLogger(this).logEvent(eventName, params);
	}

	

	public void openMailer(String mailTo){
		Intent mailer = new Intent(Intent.ACTION_SENDTO);
		// mailTo is parsed as a URI and sent with ACTION_SENDTO, which leaves recipient choice to
		// the mail app.
		mailer.setData(Uri.parse(mailTo));
		getActivity().startActivity(mailer);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code: billing's own code, 100 from the sign-in resolution
		// started in onConnectionFailed, and 10004 from achievementShow.
		if (requestCode == OOAppBilling.REQUEST_CODE) {
				OOAppBilling.getInstance().handleActivityResult(resultCode, data);
		}else if(requestCode == 100){
			if (resultCode == Activity.RESULT_OK) {
				handleSignInResult(resultCode);
			}
			// Cleared whatever the result, so onPause pauses the voice again and
			// onConnectionFailed may start a new resolution.
			resolutionPending = false;
		}else if(requestCode == 10004){
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				// With signedIn false, onStart stops reconnecting on its own until a sign-in
				// succeeds again.
				signedIn = false;
				if(googleApiClient != null && googleApiClient.isConnected()){
					googleApiClient.disconnect();
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    LogUtil.d(OOMainActivity.logTag,"onNewIntent");

	    // Replaces the stored intent so later getIntent calls see the newest one.
	    setIntent(intent);
	}
		
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		
		final int keyCode = event.getKeyCode();
		boolean result;
		
		// Only key-down events while the OOWebView is shown get special handling; key-ups and
		// everything else go to the default dispatch.
		if(event.getAction()== KeyEvent.ACTION_DOWN  && OOWebView.isShow()){
			final WebView webView = OOWebView.getInstance().getView();
			
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back walks the web view's history first; with no history left the key goes
					// to the game view as a normal key-down.
					if (webView.canGoBack()) {
						webView.goBack();
						result = true;
					} else {
						result = glSurfaceView.onKeyDown(keyCode, event);
					}
					break;
				default:
					result = super.dispatchKeyEvent(event);
					break;
			}
			
		}else{
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}


	
	@Override
	protected void onStop(){
		LogUtil.d(logTag,LogUtil.getMethodName());
		// Disconnects before super.onStop; onStart reconnects only when signedIn is still true.
		if(googleApiClient != null){
			googleApiClient.disconnect();
		}
		super.onStop();
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		LogUtil.d(logTag,LogUtil.getMethodName());
		try{
			LogUtil.d(logTag, "connected onStart");
			// A connection already open or in progress is left alone, and connect(true) marks it
			// as automatic so a failure shows no sign-in screen.
			if(googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting() ){
				if(isSigneIn()){
					connect(true);
				}
					
			}
		}catch (Exception e) {
			LogUtil.d(e.getMessage());
		}
		
	}
	
	
	
	
	public void showProgressDialog(){
		LogUtil.d(logTag,"showProgressDialog");
		// Each call makes a new dialog and overwrites the field, so dismissProgressDialog acts
		// only on the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	public void dismissProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss ();
			// Nulling the field makes a second dismiss call do nothing.
			progressDialog = null;
		}
	}
	



	//アプリバージョン
	public static String getAppVersion(){
		// Returns an empty string when there is no activity yet or the package lookup fails.
		String version = "";
		if(instance != null){
			try {
				PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_ACTIVITIES);
				version = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	public static float getDiscFreeSize(){
		// getFreeSpace gives bytes as a long, and both divisions are integer, so the result is
		// whole MiB rounded down, e.g. 5,500,000 bytes gives 5371 then 5, returned as 5.0.
		return getActivity().getFilesDir().getFreeSpace() /1024 /1024;
	}
	
	public static String getPurchaseJson() {
		return purchaseJson;
	}
	public static void setPurchaseJson(String purchaseJson) {
		OOMainActivity.purchaseJson = purchaseJson;
	}


	
	public static String getPurchaseSignature() {
		return purchaseSignature;
	}
	public static void setPurchaseSignature(String purchaseSignature) {
		OOMainActivity.purchaseSignature = purchaseSignature;
	}

	public static void clearPurchaseInfo(){
		setPurchaseJson("");
		setPurchaseSignature("");
	}
	private static native void initCricket(Context context);

	private static ClipboardManager clipboardManager;

		
	//Game Service
	// 以下はGoogleサービス用の実装
	private static GoogleApiClient googleApiClient = null;
	/**
	 * resolutionPending is true while the sign-in screen is open; signedIn is set by onConnected
	 * and cleared on failure or reconnect-required; autoSignIn records how the latest connect was
	 * started, for onConnectionFailed.
	 */
	private boolean resolutionPending = false;
	private boolean signedIn = false;
	private boolean autoSignIn = false;
	
	public static boolean isSigneIn(){
		LogUtil.d(logTag,LogUtil.getMethodName());
		// Reads the instance field directly, so it requires onCreate to have run.
		return instance.signedIn;		
	}
	
	public static void trySignIn(){
		OOMainActivity activity = getActivity();
		if(activity != null && !isSigneIn() ){
			// Passes false so a sign-in failure opens the interactive resolution screen.
			activity.connect(false);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		LogUtil.d(logTag,LogUtil.getMethodName());
		try {
			LogUtil.d(logTag, "\u63a5\u7d9a\u5931\u6557");
			// Only SIGN_IN_REQUIRED with no resolution already open is handled; other errors are
			// only logged.
			if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED && !resolutionPending) {
                if (connectionResult.hasResolution()) {
                    // Automatic attempts give up without UI; a connect(false) attempt starts the
                    // resolution with request code 100, answered in onActivityResult.
                    if(autoSignIn){
                        resolutionPending = false;
                    }else{
                        resolutionPending = true;
                        LogUtil.d(logTag,"try signin");
                        connectionResult.startResolutionForResult(this, 100);
                    }
                    signedIn = false;
                    
                }
            }
		} catch (Exception e) {
            LogUtil.d(logTag,e.getMessage());
            // After any exception here the pending flag is cleared and an interactive connect is
            // tried again.
            resolutionPending = false;
            connect(false);
        }
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LogUtil.d(logTag,LogUtil.getMethodName());

		
		if(googleApiClient == null) return;
		final Player player = Games.Players.getCurrentPlayer(googleApiClient);
		// signedIn is set only once a current player is returned; a null player leaves it
		// unchanged.
		if (player==null) return;

		final String playerName = player.getDisplayName();
		LogUtil.d(logTag,playerName + "\u30ed\u30b0\u30a4\u30f3\u4e2d");
		

		signedIn = true;
	}

	@Override
	public void onConnectionSuspended(int cause) {

		LogUtil.d(logTag,LogUtil.getMethodName());
		// Suspension is only logged; causes other than these two produce no log line, and the
		// flags are unchanged.
		switch (cause) {
		case CAUSE_SERVICE_DISCONNECTED:
			LogUtil.d(logTag,"CAUSE_SERVICE_DISCONNECTED");
			break;
		case CAUSE_NETWORK_LOST:
			LogUtil.d(logTag,"CAUSE_NETWORK_LOST");
			break;
		}
		
		
	}

	protected void connect(boolean autoSignin) {
		
		LogUtil.d(logTag,LogUtil.getMethodName());
		// The flag stays set until the next call and is read when a failure arrives
		// asynchronously, so the latest call decides whether UI appears.
		this.autoSignIn = autoSignin;
		
		try {
			if(googleApiClient == null){
				LogUtil.d(logTag,"client is null");
			} else if (googleApiClient.isConnecting()) {
				LogUtil.d(logTag,"now connecting");
			} else if (googleApiClient.isConnected()) {
				LogUtil.d(logTag,"already connected");
			} else {
				googleApiClient.connect();
				LogUtil.d(logTag,"try connect");
			}
		} catch (Exception e) {
			
		}
	}
	
	private void handleSignInResult(int _result_code) {
	    // 結果コード：RESULT_OK
	    if (_result_code == Activity.RESULT_OK) {

	        // ログイン済: 接続し直すと onConnected が signedIn を立てる
	        connect(true);
	    } else {
	        LogUtil.d(logTag, "!RESULT_OK _result_code:" + _result_code);

	        if (_result_code == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
	            Log.d(logTag, "\u30b5\u30a4\u30f3\u30a4\u30f3\u5931\u6557");
	        } else {
	            // Any non-OK code other than RESULT_SIGN_IN_FAILED counts as signed in;
	            // onActivityResult only calls this method for RESULT_OK.
	            signedIn = true;
	        }
	    }
	}

	public static void achievementsUnlock(String str) {
		
		LogUtil.d(logTag,LogUtil.getMethodName());
		
		LogUtil.d(logTag,str);
		//client接続失敗の場合ログイン
		if(instance == null)return;
		if(googleApiClient == null)return;

		if(googleApiClient.isConnected()){
			Games.Achievements.unlock(googleApiClient, str);
		}else{
			// When not connected this call only starts an automatic connect; the id given is not
			// stored for a later unlock.
			instance.connect(true);
		}
		
	}
	
	public static void achievementShow() {
		LogUtil.d(logTag,LogUtil.getMethodName());
		
		if(instance == null)return;
		if(googleApiClient == null)return;
		
		if(googleApiClient.isConnected()){
			
            // The result comes back under request code 10004, where RESULT_RECONNECT_REQUIRED
            // signs the player out.
            instance.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 10004);
		}else{
			instance.connect(true);
		}
	}
	
	public static void	requestIsSignInAsync(){
		LogUtil.d(logTag,LogUtil.getMethodName());
		if(instance != null && !isSigneIn() && googleApiClient != null){
			instance.connect(true);
		}
	}
	
	public static void sendNowPlayerLevel(String achievementIds){
		LogUtil.d(logTag,LogUtil.getMethodName());
		// A limit of 0 drops trailing empty strings, e.g. "a,b," gives ["a","b"]; each id is
		// unlocked in turn.
		String[] ids = achievementIds.split(",", 0);
	    if(googleApiClient.isConnected()){
	    	for(int i = 0; i < ids.length; i++){
	    		Games.Achievements.unlock(googleApiClient, ids[i]);
	    	}
	    	
	    }else{
	    	instance.connect(true);
	    }
	}




	
	//アクティビティを終了
	public static void callFinishActivity(){
		LogUtil.d(logTag,LogUtil.getMethodName());
		// finish leads to onDestroy, which then kills the process.
		if(instance != null) instance.finish();
	}



	/**
	 * コピー
	 */
	public static void setClipboardText(String text) {
		clipboardManager.setText(text);
	}

	/**
	 * ペースト
	 */
	public static String getClipboardText() {
		CharSequence text = clipboardManager.getText();
		// A clipboard with no text gives an empty string rather than null.
		return text != null ? text.toString() : "";
	}

	public void sendPartyTrackEvent(int eventId) {
		
	}

	public void setPlayerID(int playerId) {
		
	}

	public void startTrack(int p0, String p1) {
		
	}

}
