/*
 * Shows a sequence of full-screen logo images from assets, fading each one in, and then moves on
 * to the next activity. onCreate copies the shared config and resolves the next activity class by
 * name. It then starts CommonTool.doCop on a background thread and calls onLoading. onLoading
 * loads logos/ul_logo1.png, ul_logo2.png and so on through setLogoImage, and each fade's end
 * callback starts the next image. At the first index with no loadable image it calls
 * mainThreadLooper, which may let CommonChannel show its own splash before starting the next
 * activity and finishing this one.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.eclipsesource.json.JsonObject;

import java.io.InputStream;

/**
 * logo activity
 */
public class LogoActivity extends Activity {
    private static String nextActivityName = "";
    /**
     * Copied from CommonBaseSdk in initStartActivity, before the background thread in onCreate
     * reads it in setdelayGetCop.
     */
    public  static JsonObject sConfigJsonObject = null;
    /**
     * Class launched after the logos; it stays unset if Class.forName fails, because the exception
     * is only printed.
     */
    private static Class<?> startActivity = null;

    /**
     * 1-based index of the logo now shown; the asset name is logoName, then this number, then
     * .png.
     */
    private static int imgNum = 0;
    private static ImageView logoImage = null;
    private static String logoName = "";
    private static AlphaAnimation alphaAnimation = null;

    public static Activity mActivity = null;
    /**
     * Set first in onCreate because CommonTool.getMeta and the background doCop call both take it
     * as their context.
     */
    public static Activity _self = null;
    private static boolean isMM = false;
    public static String packageName = "";

    public void initStartActivity(){
        try {
            sConfigJsonObject = CommonBaseSdk.sConfigJsonObject;
            nextActivityName = "com.mirolia.adv.UlSplashActivity";
            startActivity = Class.forName(nextActivityName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ul", "LogoActivity.onCreate.");

        _self = this;
        CommonLog.isLog = CommonTool.getMeta(_self,"isLog");
        packageName = getPackageName();
        // sim card Carrier
        try {
            // If reading the carrier name throws, the card type is recorded as none and startup
            // continues.
            CommonLog.d("logoActivity","运营商信息::"+ CommonTool.getProvidersName(this));
        } catch (Exception e) {
            CommonTool.cardType = CommonTool.CardType_NO;
            Log.e("ultralisk", "get sim card type err!" + e.getMessage());
        }
        // Must run before the thread on the next line, which passes sConfigJsonObject to doCop.
        initStartActivity();
        // doCop runs off the UI thread so the logo screen can keep drawing; the count argument is
        // not used.
        new Thread(new Runnable(){public void run(){setdelayGetCop(0);}}).start();
        onLoading(savedInstanceState);
    }

    /**
     * Hands the static config and _self to CommonTool.doCop and returns an empty string; count is
     * not read.
     */
    public static String setdelayGetCop(int count){
        CommonTool.doCop(sConfigJsonObject,_self);
        return "";
    }

    /**
     * Ends the logo screen on the main looper. If CommonChannel reports a third-party splash, it
     * is handed the callback to invoke when it is done; otherwise the callback runs at once. The
     * callback posts again to the main thread, starts startActivity and finishes this activity so
     * Back does not return to the logos.
     */
    public void mainThreadLooper(){
        //主线程looper
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    ICallback icb = new ICallback() {
                        @Override
                        public void doCallback() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("ul", "LogoActivity start game activity.");
                                    Intent intent =  new Intent();
                                    intent.setClass(LogoActivity.this, startActivity);
                                    LogoActivity.this.startActivity(intent);
                                    LogoActivity.this.finish();
                                }
                            });
                        }
                    };

                    if(CommonChannel.hasThirdFlash()){
                        CommonChannel.showThirdFlashWithCallback(icb,LogoActivity.this);
                    }else{
                        icb.doCallback();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    void onLoading(Bundle savedInstanceState) {
        logoName = "ul_logo";
        // Must come before setContentView, because Android rejects requestWindowFeature once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and the view are both looked up by the name logo through CPResourceUtil.
        setContentView(CPResourceUtil.getLayoutId(this, "logo"));
        logoImage = findViewById(CPResourceUtil.getId(this, "logo"));
        AssetManager assetManager = getAssets();
        imgNum = 1;
        // If logos/ul_logo1.png is missing or fails to load, no animation runs and the next screen
        // starts right away.
        if (!setLogoImage(assetManager, logoImage, logoName, imgNum)) {
            mainThreadLooper();
        }
        else {
            // The first logo fades from 10% to full opacity over 3.3 s; later logos reuse this
            // same animation object with 2 s.
            alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(3300L);
            logoImage.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each finished fade tries the next index. With ul_logo1.png and ul_logo2.png
                    // present, logo 1 fades for 3.3 s and logo 2 for 2 s. ul_logo3.png is then
                    // missing, so mainThreadLooper runs about 5.3 s in.
                    imgNum += 1;
                    AssetManager assetManager = getAssets();
                    if (!setLogoImage(assetManager, logoImage, logoName, imgNum)) {
                        mainThreadLooper();
                    }
                    else {
                        alphaAnimation.setDuration(2000L);
                        logoImage.startAnimation(alphaAnimation);
                    }
                }
            }
            );
        }
    }

    /**
     * Returns true only when the asset opened, decoded and was set. Any exception, such as a
     * missing file or the null bitmap of an undecodable one, is swallowed and gives false, which
     * onLoading treats as the end of the sequence.
     */
    public boolean setLogoImage(AssetManager assetManager, ImageView logoImage, String logoName, int imgNum) {
        String logoFileName = logoName + imgNum + ".png";
        boolean result = false;
        try {
            InputStream in = assetManager.open("logos/" + logoFileName);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            Matrix matrix = new Matrix();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int bmpWidth =bmp.getWidth();
            int bmpHeight =bmp.getHeight();
            float widthScale =(float) width / bmpWidth;
            float heightScale =(float) height / bmpHeight;
            float scale;
            // Takes the larger ratio so the scaled bitmap covers the screen in both directions.
            // Example: a 1080x1920 screen and a 540x1280 image give 2.0 and 1.5, so scale is 2.0
            // and the result is 1080x2560, matching the width and overflowing the height.
            if(widthScale>heightScale){
                scale= widthScale;
            }else {
                scale= heightScale;
            }

            matrix.postScale(scale,scale);

            // The final true turns on filtering for smoother scaling.
            Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
            logoImage.setImageBitmap(newBmp);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }
}
