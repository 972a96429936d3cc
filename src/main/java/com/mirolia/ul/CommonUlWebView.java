/*
 * Shows a web page as an overlay on the current activity and serves as that page's WebViewClient.
 * ulWebView posts to the main looper and builds a RelativeLayout holding a full-size WebView plus
 * a close image in the top-right corner. It takes the url from the request JSON and
 * isForcePortrait from CommonTool.configInfo, may switch the activity to portrait, and adds the
 * layout as an extra content view. The static webViewLayout and isForcePortrait are shared between
 * ulWebView and the close handler, which calls removeWebView and may restore landscape. Navigation
 * to market links is handed to an external activity, and downloads go to DownloaderTask.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class CommonUlWebView extends WebViewClient {
/**
 * The current overlay. Each ulWebView call replaces it, and removeWebView sets it back to null.
 */
private static RelativeLayout webViewLayout = null;
	/**
	 * Copied once when the class initializes, so later changes to CommonBaseSdk.sActivity are not
	 * seen here.
	 */
	private static Activity sActivity = CommonBaseSdk.sActivity;
	/**
	 * Overwritten on each ulWebView call with the config value, which defaults to "1". Every check
	 * compares against "1", so this initial "true" counts as not forcing portrait.
	 */
	private static String isForcePortrait = "true";
	public static void ulWebView(final JsonValue data) {
		Handler handler = new Handler(Looper.getMainLooper());  
		handler.post( new Runnable() {  
		
		        public void run() {  
		        	DisplayMetrics metrics = new DisplayMetrics();
		        	sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        	
		        	int height = metrics.heightPixels;
		        	int width=metrics.widthPixels;
		        	
		        	// The height only sizes the close button, because the WebView fills its
		        	// parent. Landscape with width 1920 gives 720 and a 72 px button; portrait
		        	// with height 1920 gives 960 and a 96 px button.
		        	if(CommonChannel.isLandscape){
		        		height=width*3/8;
		        	}else{
		        		height=height*1/2;
		        	}
		        	webViewLayout = new RelativeLayout(sActivity);
		        	FrameLayout.LayoutParams fillLayoutParams = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		        	RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(height/10,height/10);//关闭按钮
					paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);//此时设置该控件于父控件右对齐

		        	final WebView webview = new WebView(sActivity);
		        	final ImageView imgClose = new ImageView(sActivity);
		        	// The drawable is looked up by its resource name "webview_back".
		        	imgClose.setBackgroundResource(CPResourceUtil.getDrawableId(sActivity,"webview_back"));
		        	imgClose.setOnClickListener(new View.OnClickListener(){
		        		@Override
		        		public void onClick(View v) {
		        			removeWebView();
		        			// When the config forced portrait and the game is landscape, closing
		        			// the overlay switches the activity back to landscape.
		        			if(CommonChannel.isLandscape && isForcePortrait.equals("1")){
		        				sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		        			}
		        			
		        		}
		        	});
		        	setWebViewSetting(webview);
		        	
		        	//监听回退键  
		    		webview.setOnKeyListener(new View.OnKeyListener(){
		    			// Back goes to the previous page when the history allows it. Otherwise
		    			// every back event is consumed so it does not reach the activity, and all
		    			// other keys pass through.
		    			public boolean onKey(View v, int keyCode, KeyEvent event) {    
		    				Log.e("webview", "" + keyCode);
		    			        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {   
		    			        	webview.goBack();    
		    			            return true;    
		    			        }    
		    			        return keyCode == KeyEvent.KEYCODE_BACK;    
		    			}    
		    		});  
		    		
		    		//监听下载
		    		webview.setDownloadListener(new DownloadListener() {
						@Override
						public void onDownloadStart(String url, String userAgent,
								String contentDisposition, String mimetype,
								long contentLength) {
							// Without mounted external storage, a toast is shown and the download
							// is skipped.
							if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
								Toast t=Toast.makeText(sActivity, "需要SD卡。", Toast.LENGTH_LONG);
					             t.setGravity(Gravity.CENTER, 0, 0);
					             t.show();
					             return ;
							}
							DownloaderTask task=new DownloaderTask();
							task.execute(url);
							
						}
					});
		    		// CommonTool.configInfo is parsed again on every call.
		    		JsonObject copDataJson=JsonObject.readFrom(CommonTool.configInfo);
		        	// A fresh instance of this class is installed as the client, so the URL and
		        	// SSL overrides below apply to this page.
		        	webview.setWebViewClient( new CommonUlWebView());
		        	// A missing "url" key gives an empty string, which is passed to loadUrl as is.
		        	String url = CommonBaseSdk.GetJsonVal(data.asObject(), "url", "");
		        	isForcePortrait = CommonBaseSdk.GetJsonVal(copDataJson, "isForcePortrait", "1");
		        	webview.loadUrl(url);
		        	webViewLayout.addView(webview, fillLayoutParams);
		        	webViewLayout.addView(imgClose, paramsClose);
		        	// Switches to portrait only when not already portrait and the config value is
		        	// exactly "1".
		        	if(sActivity.getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && isForcePortrait.equals("1")){
		        		sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        	}
		        	
		        	// addContentView places the overlay on top of the activity's existing content
		        	// instead of replacing it.
		        	sActivity.addContentView(webViewLayout,fillLayoutParams);
		        }  
		});  
	}
	/**
	 * JavaScript and DOM storage are on and password saving is off. A wide viewport combined with
	 * overview mode and a single-column layout fits the page to the view's width.
	 */
	private static void setWebViewSetting(WebView webview){
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setSavePassword(false);	
		webview.setVerticalScrollBarEnabled(false);
	    webview.setHorizontalScrollBarEnabled(false);
	    webview.getSettings().setSupportZoom(true);
	    webview.getSettings().setUseWideViewPort(true); //将图片调整到适合WebView的大小 
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		webview.getSettings().setLoadWithOverviewMode(true);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// The default WebViewClient behaviour cancels the load when an SSL error occurs.
		super.onReceivedSslError(view, handler, error);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = "";
		// Both branches feed the String overload, so URL handling lives in one place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			url = request.getUrl().toString();
		} else {
			url = request.toString();
		}
		return shouldOverrideUrlLoading(view, url);
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean isMarket = false;
		Log.d("webview", "shouldOverrideUrlLoading->" + url);
		String[] slist = url.split("market://details");
		
		if (slist.length > 1) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			sActivity.startActivity(intent);
			isMarket = true;
		}
		return isMarket;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
	}
	@SuppressWarnings("deprecation")
	private static void removeWebView(){
		Handler handler = new Handler(Looper.getMainLooper());  
		
		handler.post( new Runnable() {  
		
		        public void run() {  
		        	if(webViewLayout != null) {
		        		webViewLayout.removeAllViews();
		        		webViewLayout.removeAllViewsInLayout();
		        		webViewLayout = null;
		        	}
		        }  
					
		         
				});
		
		
	}
	

}
