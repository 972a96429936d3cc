/*
 * Routes the app's ad requests through the classes imported from com.iuowk.auhvq.uuvy and reports
 * each listener event (ready, show, success, click, close, failure) to CommonBaseAdv's static
 * report methods together with that request's json. advInit reads ids and tokens from config and
 * starts initialisation. The ids, the latest request (mjson) and the flags isInit, isSplash and
 * isFirst are static, so every instance shares them. A splash requested before notifyPreInitDone
 * fires is held by isSplash and shown from that callback. Banner and splash setup are posted to
 * the main thread; the other show methods call straight through on the caller's thread.
 */
package com.mirolia.adv;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.iuowk.auhvq.uuvy.Cfg;
import com.iuowk.auhvq.uuvy.IStdListener;
import com.iuowk.auhvq.uuvy.M;
import com.iuowk.auhvq.uuvy.std.FB;
import com.iuowk.auhvq.uuvy.std.IFloatBannerListener;
import com.iuowk.auhvq.uuvy.std.ISpotListener;
import com.iuowk.auhvq.uuvy.std.ISpreadListener;
import com.iuowk.auhvq.uuvy.std.IVideoListener;
import com.iuowk.auhvq.uuvy.std.IWebviewListener;
import com.iuowk.auhvq.uuvy.std.SP;
import com.iuowk.auhvq.uuvy.std.SSP;
import com.iuowk.auhvq.uuvy.std.V;
import com.iuowk.auhvq.uuvy.std.WV;
import com.mirolia.ul.CommonTool;

public class CommonYoutouAdv extends CommonBaseAdv implements AdvInterface {

	/**
	 * Each show call overwrites this. Each listener keeps the json of the request it was made for,
	 * so a callback from an earlier ad reports against that ad's own request.
	 */
	private static JsonValue mjson = null;
	/**
	 * Filled in by advInit from config; they stay empty unless advInit reaches its init branch.
	 */
	private static String interId = "";
	private static String splashId = "";
	private static String videoId = "";
	/**
	 * Set by each interstitial request and cleared by its first show failure.
	 */
	private static boolean isFirst = false;
	/**
	 * Set by showSplashAdv and never cleared here, so once any splash was requested,
	 * notifyPreInitDone calls createSplash.
	 */
	private static boolean isSplash = false;
	/**
	 * Becomes true only in notifyPreInitDone, so it stays false whenever init is skipped.
	 */
	private static boolean isInit = false;
	@Override
	public void advInit() {
		// A missing key counts as "0", so nothing below runs and the ids keep their empty values.
		String isUUCloseAdv=GetJsonVal(JsonObject.readFrom(CommonTool.configInfo),"isUUCloseAdv","0");
		if(!"0".equals(isUUCloseAdv)){
			interId=GetJsonVal(sConfigJsonObject, "youtou_adv_interid", "100");
			splashId=GetJsonVal(sConfigJsonObject, "youtou_adv_splashid", "100");
			videoId=GetJsonVal(sConfigJsonObject, "youtou_adv_videoid", "100");
			// Tokens and app ids are kept only in locals and handed to M.ism and M.itd below.
			String znTokenID=GetJsonVal(sConfigJsonObject, "youtou_adv_zntokenid", "YOUR_ZN_TOKEN_ID");
			String znAPPID=GetJsonVal(sConfigJsonObject, "youtou_adv_znappid", "YOUR_ZN_APP_ID");
			String ptAppID=GetJsonVal(sConfigJsonObject, "youtou_adv_ptappid", "YOUR_PT_APP_ID");
			String ptTokenID=GetJsonVal(sConfigJsonObject, "youtou_adv_pttokenid", "YOUR_PT_TOKEN_ID");
			// The Cfg with its channel id goes to M.c before M.ism and M.itd are called.
			Cfg cfg=new Cfg();
			cfg.mChannelID="youtou";
			M.c(ulSplashActivity, cfg);
			M.ism(ulSplashActivity, znAPPID, znTokenID);
			// A ptAppID of "0" skips M.itd, so notifyPreInitDone never fires, isInit stays false
			// and showSplashAdv only records the request.
			if (!"0".equals(ptAppID)) {
				M.itd(ulSplashActivity, ptAppID, ptTokenID, new IStdListener() {
					@Override
					public void notifyPreInitDone() {
						isInit=true;
						// a splash requested before init finished is shown now
						if (isSplash) {
							createSplash();
						}
					}
					@Override
					public void notifyInitFail() {}
					@Override
					public void notifyInitDone() {}
					@Override
					public void notifyFirstInit() {}
				});
			}
		}
	}
	
	private void createVideo(){
		// Snapshot of the request taken when the listener is built, so a later show call that
		// overwrites mjson cannot redirect these reports.
		final JsonValue request = mjson;
		V.l(sActivity, videoId, new IVideoListener() {
			
			@Override
			public void onPlayStart() {}
			
			@Override
			public void onPlayInterrupted() {}
			
			@Override
			public void onPlayFail(int errorCode) {
				CommonBaseAdv.showAdvFail(request);
			}
			
			@Override
			public void onPlayCompleted() {
				CommonBaseAdv.showAdvSuccess(request);
			}
			
			@Override
			public void onClose() {
				CommonBaseAdv.showAdvAdClose(request);
			}
			
			@Override
			public void onClick() {
				CommonBaseAdv.showAdvAdClick(request);
			}
			
			@Override
			public void onReady(boolean isReady) {
				CommonBaseAdv.showAdvAdReady(request);
			}
		});
	}
	
	private void createSplash(){
		final JsonValue request = mjson;
		// Posting to the main looper runs the splash calls on the main thread even when
		// createSplash is reached from the init callback.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				
				SSP.sBC(ulSplashActivity,Color.BLACK);
				
				SSP.s(ulSplashActivity, splashId, new ISpreadListener() {
					
					@Override
					public void onShowFinish() {}
					
					@Override
					public void onShowFail(int errorCode) {
						CommonBaseAdv.showAdvFail(request);
					}
					
					@Override
					public void onShow() {
						// Reschedules the shared "closeSplash" trigger to fire 5000 ms after the
						// splash appears, replacing the 3000 ms default set when the splash
						// activity was created.
						UlSplashActivity.showSusDelayremove();
						CommonBaseAdv.showAdvSuccess(request);
						CommonBaseAdv.showAdvAdShow(request);
					}
					
					@Override
					public void onLoadSucc() {
						CommonBaseAdv.showAdvAdReady(request);
					}
					
					@Override
					public void onLoadFail(int errorCode) {}
					
					@Override
					public void onClose() {
						CommonBaseAdv.showAdvAdClose(request);
					}
					
					@Override
					public void onClick() {
						CommonBaseAdv.showAdvAdClick(request);
					}
				});
				}
			});
		}
	
	/**
	 * The lifecycle hooks below are left empty.
	 */
	@Override
	public void advOnStart() {}
	
	@Override
	public void advOnDestroy() {}

	@Override
	public void advOnRestart() {}

	@Override
	public void advOnStop() {}

	@Override
	public void advOnResume() {}

	@Override
	public void advOnPause() {}

	@Override
	public void advOnBackPressed() {}

	@Override
	public void showSplashAdv(JsonValue json) {
		mjson = json;
		// Recorded before the isInit check, so a request that arrives before init finishes is
		// replayed by notifyPreInitDone.
		isSplash=true;
		if (isInit) {
			createSplash();
		}
	}

	@Override
	public void showBannerAdv(JsonValue json) {
		mjson = json;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Read on each request inside the posted runnable rather than once in advInit.
				String bannerId=GetJsonVal(sConfigJsonObject, "youtou_adv_bannerid", "YOUR_BANNER_ID");
				FB.s(sActivity, bannerId, 2, new IFloatBannerListener() {			
					@Override
					public void onLoadSucc() {
						Log.e("youtou", "");
						// These callbacks use the json parameter captured by the listener, not
						// mjson, so each banner reports against its own request.
						CommonBaseAdv.showAdvAdReady(json);
					}
					
					@Override
					public void onLoadFail(int errorCode) {
						Log.e("youtou", ""+errorCode);
					}
					
					@Override
					public void onShow() {
						CommonBaseAdv.showAdvAdShow(json);
						CommonBaseAdv.showAdvSuccess(json);
					}
					
					@Override
					public void onShowFail(int errorCode) {
						Log.e("youtou", ""+errorCode);
						CommonBaseAdv.showAdvFail(json);
					}
					
					@Override
					public void onClick() {
						CommonBaseAdv.showAdvAdClick(json);
					}
					
					@Override
					public void onClose() {
						CommonBaseAdv.showAdvAdClose(json);
					}
				});
			}
		});
	}

	/**
	 * Static and not posted to the main thread, so WV.s runs on whichever thread calls it. A load
	 * success counts as success; a load failure is only logged.
	 */
	public static void showUrlAdv(JsonValue json) {
		mjson = json;
		String webViewId = GetJsonVal(sConfigJsonObject, "youtou_adv_webviewid", "YOUR_WEBVIEW_ID");
		Log.e("youtou", ""+webViewId);
		WV.s(sActivity, webViewId, new IWebviewListener() {
			
			@Override
			public void onLoadSucc() {
				CommonBaseAdv.showAdvSuccess(json);
			}
			
			@Override
			public void onLoadFail(int errorCode) {
				Log.e("youtou", "onLoadFail"+errorCode);
			}
			
			@Override
			public void onShow() {
				CommonBaseAdv.showAdvAdShow(json);
			}
			
			@Override
			public void onShowFail(int errorCode) {
				Log.e("youtou", "ShowFail"+errorCode);
				CommonBaseAdv.showAdvFail(json);
			}
		});
	}
	
	@Override
	public void showInterstitialAdv(JsonValue json) {
		mjson = json;
		isFirst = true;
		// Events are reported with this call's json. Because isFirst is static, a new request
		// re-arms the flag for any earlier listener still pending.
		SP.s(sActivity, interId, new ISpotListener() {
			
			@Override
			public void onShowFail(int errorCode) {
				// Reports at most one failure per request: each request sets isFirst, and the first
				// failure clears it.
				if (isFirst) {
					isFirst=false;
					CommonBaseAdv.showAdvFail(json);
				}
			}
			
			@Override
			public void onShow() {
				CommonBaseAdv.showAdvAdShow(json);
				CommonBaseAdv.showAdvSuccess(json);
			}
			
			@Override
			public void onLoadSucc() {
				CommonBaseAdv.showAdvAdReady(json);
			}
			
			@Override
			public void onLoadFail(int errorCode) {}
			
			@Override
			public void onClose() {
				CommonBaseAdv.showAdvAdClose(json);
			}
			
			@Override
			public void onClick() {
				CommonBaseAdv.showAdvAdClick(json);
			}
		});
	}

	@Override
	public void showGiftAdv(JsonValue json) {
		
	}

	@Override
	public void showVideoAdv(JsonValue json) {
		mjson = json;
		// Listener attached before the readiness check. When V.iR returns false, nothing is shown
		// and the request counts as failed.
		createVideo();
		if (V.iR(sActivity, videoId)) {
			V.sL(sActivity, videoId);
		} else {
			CommonBaseAdv.showAdvFail(mjson);
		}
	}

	@Override
	public void showNativeAdv(JsonValue json) {}

	@Override
	public void showIconAdv(JsonValue json) {}
	
}
