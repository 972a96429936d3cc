/*
 * Static channel layer the rest of the SDK calls for startup, payment, ads, lifecycle forwarding
 * and exit. init reads the screen orientation from CommonBaseSdk.sConfigJsonObject, sets up
 * TimeOutList, initializes the Xiaomi, Free and Umeng helpers, and then copies the exit and pay
 * flags into CommonBaseSdk. Pay requests go through showThirdPay to CommonXiaomi.openPay, and ad
 * requests go to the CommonBaseAdv singleton. Activity lifecycle callbacks are forwarded to
 * CommonBaseAdv, and some also to CommonUmeng. Exit flows post to the main looper and either ask
 * for confirmation in a dialog or finish the activity and end the process.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.adv.CommonBaseAdv;
import com.mirolia.utils.TimeOutList;
import com.mirolia.utils.timer.schedule.Job;
import com.mirolia.utils.timer.schedule.ScheduledManager;
import com.mirolia.utils.timer.trigger.SimpleTrigger;
import com.mirolia.utils.timer.trigger.Trigger;

import java.util.Date;

public class CommonChannel {
	/**
	 * Capability flags. In this class only init writes one of them, setting _hasThirdPay to true;
	 * _hasThirdExit, _hasThirdFlash and _hasGamePause are never assigned here.
	 */
	public static boolean _hasThirdExit = false;
	public static boolean _hasThirdPay = false;
	public static boolean _hasThirdFlash = false;
	public static boolean _hasGamePause = false;
	/**
	 * Read by CommonUlWebView to size its close button and to decide whether to restore landscape
	 * after closing.
	 */
	public static boolean isLandscape=false;//默认竖屏
	
	public static JsonObject json3 = null;
	
	/**
	 * Returns true when the telephony service gives no subscriber ID (null or empty) and false
	 * when one exists. CommonBaseSdk.sActivity must already be set.
	 */
	public static boolean isOnCard()
	{
		Activity sActivity = CommonBaseSdk.sActivity;
		TelephonyManager mTelephonyMgr = (TelephonyManager) sActivity.getSystemService(Activity.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		
		if (imsi == null || imsi.isEmpty())
			return true;
		else
			return false;
	}
	 
	public static void init()
	{
		// Only the exact value "landscape" turns on isLandscape; a missing key yields an empty
		// string and keeps the portrait default.
		String orientation=CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject,"screen_orientation","");
		if("landscape".equals(orientation)){
			isLandscape=true;
		}

		TimeOutList.initTimeOut();
		// Any exception from a helper init is logged and swallowed, and the steps after it are
		// skipped, so the flags may never be copied into CommonBaseSdk.
		try{
			//支付方式选择
			_hasThirdPay = true;

			CommonXiaomi.SDKInit();

			CommonFree.initSdk();

			CommonUmeng.sdkInit();

			// Copied only after the helpers are initialized, so CommonBaseSdk sees the final flag
			// values.
			CommonBaseSdk.isThirdExit = _hasThirdExit;
			CommonBaseSdk.isThirdPay = _hasThirdPay;
		} 
		catch(Exception e){
			Log.e("faak",e.toString());
		} 
		
	}
	
	public static boolean hasThirdExit()
	{
		return _hasThirdExit;
	}
	public static boolean hasGamePause()
	{
		return _hasGamePause;
	}
	public static void showGamePause()
	{
	
	}
	public static void showThirdExit()
	{
		 
	}

	
	public static boolean hasThirdPay()
	{
		
		return _hasThirdPay;
	}
	
	/**
	 * The pay outcome is not returned here; it arrives later through the CommonXiaomi listeners as
	 * a Lua_Cmd_PayResult call, so this method always returns an empty string.
	 */
	public static String showThirdPay(JsonValue jvData)
	{
		CommonXiaomi.openPay(jvData);
		
		return "";
	}
	
	/**
	 * Always false, whatever _hasThirdFlash holds.
	 */
	public static boolean hasThirdFlash()
	{
		return false;
	}

	/**
	 * No splash is shown; the callback runs at once so the caller continues straight away.
	 */
	public static void showThirdFlashWithCallback(ICallback icb, Activity activity)
	{
		icb.doCallback();
	}
	
	public static void onBackPressed()
	{
		CommonBaseAdv.onBackPressed();
		
	}
	
	public static void onStart()
	{
		CommonBaseAdv.onStart();
	}
	
    public static void onDestroy()
    {
    	CommonBaseAdv.onDestroy();
    }
    public static void onRestart()
    {
    	CommonBaseAdv.onRestart();
    }
    public static void onStop()
    {
    	CommonBaseAdv.onStop();
    }
    public static void onResume()
    {
    	CommonBaseAdv.onResume();
    	CommonUmeng.onResume();
    	
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    }
    public static void onPause()
    {
    	CommonBaseAdv.onPause();
    	CommonUmeng.onPause();
    }
    
    
    
  public static String closeAdv(JsonValue jvData)
  {
  	CommonBaseAdv.shareInstance().closeAdv(jvData);
  	return "";
  }
	
    
    public static String openAdv(JsonValue jvData)
    {
	CommonBaseAdv.shareInstance().insertAdvChannel(jvData);
    	return "";
	}
    
   

    public static void pauseGame(JsonValue parms)
	{
    	
	}
	
	public static void endStage(JsonValue parms)
	{
		
	}
	public static void returnMainScene(JsonValue parms)
	{
		
	}
	public static void endGame(JsonValue parms)
	{
		
	}
	
	/**
	 * isShow is not read. Posting to the main looper makes finish run on the UI thread, and
	 * System.exit then ends the process right after it.
	 */
	public static void showCmgcExit(boolean isShow){
		
		Handler handler = new Handler(Looper.getMainLooper());  
		handler.post( new Runnable() {  
		
		        public void run() {  
		        	 	CommonBaseSdk.sActivity.finish();
		        	 	System.exit(0);
		            
		        }  
		});
		
	}
	
	/**
	 * The first (positive) button exits through showCmgcExit. The second button reports code 0 to
	 * the game through Lua_Cmd_GameExit and only closes the dialog.
	 */
	public static void showUlExit(){

		Handler handler = new Handler(Looper.getMainLooper());  
		

		handler.post( new Runnable() {  
		
		        public void run() {  

		        	showDialog(CommonBaseSdk.sActivity, "提示", "是否退出", "退出", "返回", 
			        		new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showCmgcExit(true);
								dialog.dismiss();
								
							}
			        		},
							new DialogInterface.OnClickListener() {
			    				
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									JsonObject jsonInfo = new JsonObject();
									jsonInfo.add("code",0);
					        		CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_GameExit, jsonInfo);
									dialog.dismiss();
								}
								
							});
		        	
		        }  
					
		         
				});
			        
	}

	/**
	 * Callers must be on the UI thread; showUlExit meets this by calling it from a posted
	 * Runnable. cbtn1 is bound to the positive button and cbtn2 to the negative one.
	 */
	protected static void showDialog(Activity sActivity, String title, String body,
								String btn1, String btn2,
								DialogInterface.OnClickListener cbtn1, DialogInterface.OnClickListener cbtn2)
		{	
			AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);

			builder.setMessage(body);
			builder.setTitle(title);
			builder.setPositiveButton(btn1, cbtn1);	

			builder.setNegativeButton(btn2, cbtn2);

			builder.create().show();
		      
		}
	/**
	 * Any pending "delayExit1" trigger is cancelled first, so repeated calls leave a single exit
	 * scheduled 100 ms ahead.
	 */
	private static void delayExit(){
		ScheduledManager.getInstance().cancel("delayExit1");
		SimpleTrigger task = new SimpleTrigger("delayExit1", new Date(System.currentTimeMillis()+100 ), new Job(){

			@Override
			
			public void execute(Trigger trigger) {
				System.exit(0);
				ScheduledManager.getInstance().cancel(trigger.getName());
			}	});
		ScheduledManager.getInstance().schedule(task);
	}
	/**
	 * The trigger name includes count, so each count value has its own pending timer, and a second
	 * call with the same count replaces the first. For example, delayGetCop(2000, 3) calls
	 * LogoActivity.setdelayGetCop(4) about 2 s later.
	 */
	public static void delayGetCop(int time,final int count){
		ScheduledManager.getInstance().cancel("delayGetCop"+count);
		SimpleTrigger task = new SimpleTrigger("delayGetCop"+count, new Date(System.currentTimeMillis()+time ), new Job(){

			@Override
			
			public void execute(Trigger trigger) {
				LogoActivity.setdelayGetCop(count+1);
				ScheduledManager.getInstance().cancel(trigger.getName());
			}	});
		ScheduledManager.getInstance().schedule(task);
	}
	public static void payStrategy(JsonValue jsonObj){
		showThirdPay(jsonObj);
	}
}
