/*
 * Splash activity shown at start-up: it publishes itself as CommonBaseSdk.ulSplashActivity, starts
 * the ad manager, shows a fading default image and schedules its own removal. Removal runs as a
 * job on one trigger named "closeSplash". delayremove, showSusDelayremove and setDelayremove each
 * cancel that name before scheduling, so the latest schedule wins. removeUlSplash starts the
 * activity named in config, notifies splashCallback and finishes the splash. It then clears the
 * shared reference, so later calls do nothing.
 */
package com.mirolia.adv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mirolia.ul.CPResourceUtil;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonTool;
import com.mirolia.utils.timer.schedule.Job;
import com.mirolia.utils.timer.schedule.ScheduledManager;
import com.mirolia.utils.timer.trigger.SimpleTrigger;
import com.mirolia.utils.timer.trigger.Trigger;

import java.util.Date;

public class UlSplashActivity extends Activity {

	private static SimpleTrigger task = null;
	private static Activity splashActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before advMgrInit runs, so ad code reading CommonBaseSdk.ulSplashActivity
		// finds this activity.
		CommonBaseSdk.ulSplashActivity =this;
		splashActivity = CommonBaseSdk.ulSplashActivity;
		// Allowed here because setContentView only runs later, from the posted runnable in
		// setDefaultBg.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonBaseAdv.shareInstance().advMgrInit();
		delayremove();
		setDefaultBg();
	}
	
	private void setDefaultBg(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				splashActivity.setContentView(CPResourceUtil.getLayoutId(splashActivity,"logo"));
				ImageView logoImage = splashActivity.findViewById(CPResourceUtil.getId(splashActivity,"logo"));
				// The empty default means every value except exactly "landscape" gets the portrait
				// image.
				String orientation=CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "splash_screen_orientation","");
				String imgName="ul_splashdefault_bg.png";
				if (orientation.equals("landscape")) {
					imgName="ul_splashdefault_bg1.png";
				}
				CommonTool.setImageBgFit(splashActivity , logoImage,imgName);
				// Fades from 0.1 to full opacity over 3300 ms, slightly longer than the default
				// 3000 ms close delay.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
				alphaAnimation.setDuration(3300);
				logoImage.startAnimation(alphaAnimation);
			}
		});
	}
	
	//闪屏默认关闭
	private void delayremove(){
		// Cancelling first keeps at most one pending close job under this name.
		ScheduledManager.getInstance().cancel("closeSplash");
		task = new SimpleTrigger("closeSplash", new Date(System.currentTimeMillis()+3000), new Job() {
			@Override
			public void execute(Trigger trigger) {
				removeUlSplash();
				ScheduledManager.getInstance().cancel(trigger.getName());
			}
		});
		ScheduledManager.getInstance().schedule(task);
	}
	
	public static void removeUlSplash(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Acts as a run-once guard: after the first run the field is null and later posts
				// do nothing.
				if (CommonBaseSdk.ulSplashActivity != null) {
					Class<?> startActivity = null;
					// The config key main_activity must hold a fully qualified class name for
					// Class.forName.
					String gameActivityName = CommonBaseSdk.sConfigJsonObject.get("main_activity").asString();
					try {
						startActivity = Class.forName(gameActivityName);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setClass(splashActivity , startActivity);
					splashActivity.startActivity(intent);
					// The callback fires before this activity is finished and the shared reference
					// is cleared.
					if(CommonBaseAdv.splashCallback != null){
						CommonBaseAdv.splashCallback.splashRemove();
					}
					CommonBaseSdk.ulSplashActivity.finish();
					CommonBaseSdk.ulSplashActivity = null;
				}
			}
		});
	}
	
	//广告后删除闪屏
	public static void showSusDelayremove(){
		ScheduledManager.getInstance().cancel("closeSplash");
		task = new SimpleTrigger("closeSplash", new Date(System.currentTimeMillis()+5000), new Job() {
			@Override
			public void execute(Trigger trigger) {
				removeUlSplash();
				ScheduledManager.getInstance().cancel(trigger.getName());
			}
		});
		ScheduledManager.getInstance().schedule(task);
	}
	
	/**
	 * time is in milliseconds added to the current clock, e.g. 2000 closes the splash about 2 s
	 * from now and replaces any pending close.
	 */
	public static void setDelayremove(int time){
		ScheduledManager.getInstance().cancel("closeSplash");
		task = new SimpleTrigger("closeSplash", new Date(System.currentTimeMillis()+time), new Job() {
			@Override
			public void execute(Trigger trigger) {
				removeUlSplash();
				ScheduledManager.getInstance().cancel(trigger.getName());
			}
		});
		ScheduledManager.getInstance().schedule(task);
	}
}
