/*
 * Xiaomi game-center payment channel built on MiCommplatform. SDKInit only records this class name
 * in sdkThirdName. openPay saves the request in _nowParms, looks up price and payCode by payId
 * under xiaomi_pay_code in the config, and then either starts login when no uid is known or calls
 * miUniPay. Both listeners send their result to the game through Lua_Cmd_PayResult. A successful
 * login stores the uid and calls openPay again with the saved request, so a purchase started
 * before login continues on its own.
 */
package com.mirolia.ul;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class CommonXiaomi extends CommonBaseSdk {
	private static void showLog(String logStr) 
	{
		Log.d("xiaomi", logStr);
	}

	/**
	 * userUid starts at 0, and openPay treats 0 as not logged in.
	 */
	private static final long NotLoginError = 0;
	/**
	 * Shared by openPay, the pay listener and the login listener. A newer openPay call replaces it
	 * before an older callback fires, so replies always carry the latest request.
	 */
	private static JsonValue _nowParms = null;//会话参数
	private static long userUid = NotLoginError;
	public static JsonObject opMISDKData = null;
	public static void SDKInit()
	{

		sdkThirdName = "com.mirolia.ul.CommonXiaomi";

	}
	
    
    /**
     * Each order gets a random UUID as its CP order id.
     */
    private static MiBuyInfo createMiBuyInfo(String productCode, int count) {
    	MiBuyInfo miBuyInfo = new MiBuyInfo();
    	miBuyInfo.setProductCode(productCode);
    	miBuyInfo.setCount(count);
    	miBuyInfo.setCpOrderId(UUID.randomUUID().toString());
    	return miBuyInfo;
    }
    
	/**
	 * Looks up a public method by name and parameter types and invokes it; pass a null instance
	 * for static methods. A null class, a missing method or any thrown error all give null.
	 */
	public static Object executeMethod(Class<?> theClass, Object theInstance,
			String methodName, Class<?>[] parameterTypes, Object[] parameterValues) 
	{
		Object result = null;
		
		if (theClass != null)
		{
			try 
			{
				Method theMethod = theClass.getMethod(methodName, parameterTypes);
				result = theMethod.invoke(theInstance, parameterValues);
			}
			catch (Throwable e) {}
		}
		
		return result;
	}
	public static String openPay(JsonValue parms) {
		_nowParms = parms;
		// payInfo must be present. payId defaults to 1 and is used as a string key, so payId 3
		// selects xiaomi_pay_code["3"].
		String payId=String.valueOf(CommonBaseSdk.GetJsonValInt(parms.asObject().get("payInfo").asObject(), "payId", 1));
		JsonObject  payData=CommonBaseSdk.GetJsonValObject(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "xiaomi_pay_code", null), payId, null);
		final String price=CommonBaseSdk.GetJsonVal(payData, "price", "100");
		// A toast and the login are posted to the main thread. The purchase then resumes from the
		// login listener, not here.
		if(userUid ==NotLoginError)//用户未登陆去请求登陆
		{
			Handler handler = new Handler(Looper.getMainLooper());  
			handler.post( new Runnable() {  
					
				        public void run() {  
				        	Toast.makeText(sActivity, "登陆时间可能稍长，请耐心等待，不要做其他操作，登陆完毕即可开始购买", Toast.LENGTH_LONG).show();
				        	loginXiaomi();
				        }  
				         
						});
		}else{
			String payCode=CommonBaseSdk.GetJsonVal(payData, "payCode", "000");
			Random random=new SecureRandom();
			// Takes the form "<current millis>_<random int>", and the int part may be negative.
			String orderId=System.currentTimeMillis()+"_"+random.nextInt();
			
			MiBuyInfo miBuyInfo = new MiBuyInfo();
        		miBuyInfo.setCpOrderId(orderId);
        		miBuyInfo.setCpUserInfo(String.valueOf(userUid));
            	miBuyInfo.setProductCode(payCode);
            	miBuyInfo.setCount(1);
            	// Integer division by 100: the default "100" gives 1, and "650" gives 6. A
            	// non-numeric price throws NumberFormatException.
            	miBuyInfo.setAmount(Integer.parseInt(price)/100);
            MiCommplatform.getInstance().miUniPay(sActivity, miBuyInfo, new OnPayProcessListener()
        	{

				@Override
				public void finishPayProcess(int code)
				{
					JsonObject jsonParms = new JsonObject();
					// Only 0 maps to reply code 1. Failure, cancellation, in-progress (-18006) and
					// any other code all reply with code 0 and a matching message.
					switch(code)
					{
					case 0:
						jsonParms.add("code", 1);
						jsonParms.add("msg", "支付成功");
						jsonParms.add("payData", _nowParms.asObject());
						break;
					case -18003:
						jsonParms.add("code", 0);
						jsonParms.add("msg", "支付已失败");
						jsonParms.add("payData", _nowParms.asObject());
						break;
					case -18006://支付中,
						jsonParms.add("code", 0);
						jsonParms.add("msg", "支付中,请耐心等待");
						jsonParms.add("payData", _nowParms.asObject());
						break;
					case -18004:
						jsonParms.add("code", 0);
						jsonParms.add("msg", "支付已取消");
						jsonParms.add("payData", _nowParms.asObject());
						break;
						default:{
							jsonParms.add("code", 0);
							jsonParms.add("msg", "支付已失败");
							jsonParms.add("payData", _nowParms.asObject());
						};break;
					}
					

					CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_PayResult, jsonParms);
					
				}

        	});
        }
		
		return "";
	}

	public static void loginXiaomi()
	{
		
		MiCommplatform.getInstance().miLogin(sActivity, new OnLoginProcessListener()
    	{

			public void finishLoginProcess(int code,MiAccountInfo accountInfo) 
			{
				String finishStr;
				
				switch (code)
				{
				case  0:
				{
					finishStr="登陆成功";
					// With the uid stored, later openPay calls skip login.
					userUid = accountInfo.getUid();

					// Resumes the purchase that triggered the login, using the saved request.
					openPay(_nowParms);
					break;
				}
				case -102:
				{//登陆失败
					finishStr="登陆失败";
					break;
				}
				case  -12:
				{//登陆取消
					finishStr="登陆取消";
					break;
				}
				case  -18006:
				{//正在登陆
					finishStr="正在登陆";
					break;
				}
				default:
					finishStr="登陆失败";
					break;
				}
				final String toastText=finishStr;
				Handler handler = new Handler(Looper.getMainLooper());  
				handler.post( new Runnable() {  
						
				        public void run() {  
				        	
				        	Toast.makeText(sActivity, toastText, Toast.LENGTH_LONG).show();
				        	  
				        }  
				         
						});
				// Every outcome except success and in-progress sends a failed pay result;
				// in-progress produces only the toast.
				if(!finishStr.equals("登陆成功") && !finishStr.equals("正在登陆")){
					JsonObject jsonParms = new JsonObject();
					jsonParms.add("code", 0);
					jsonParms.add("msg", "登陆失败，无法进行支付");
					jsonParms.add("payData", _nowParms.asObject());
					
					CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_PayResult, jsonParms);
				}
				
			}

				});
		
		
		
	}
	
}
