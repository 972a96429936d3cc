/*
 * Routes the game's ad requests to ad channel classes in com.mirolia.adv, trying each channel of a
 * type's list in turn until one shows or the list runs out. advMgrInit builds the lists from the
 * SDK config and the operator config in CommonTool.configInfo, then sends advInit to every channel
 * they name. insertAdvChannel keeps one dispatcher per ad type and calls showAdv, which restores
 * that type's cursor, takes the next channel and invokes its show method by reflection. Channels
 * answer through the static callbacks, which forward a result code to the game with JsonRpcCall.
 * Success, cancel and an exhausted list reset the cursor, while showAdvFail retries the next
 * channel. advMgrInit has to run first, because advList, gameadvList and advListMap are filled
 * there.
 */
package com.mirolia.adv;

import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonTool;
import com.mirolia.utils.CheckClassInvalid;
import com.mirolia.utils.RefInvoke;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Ad dispatcher that picks ad channel classes in com.mirolia.adv by name and calls them by
 * reflection. The channel list and the cursor into it are static, so every instance and every ad
 * type share one cursor. Each type's position is saved in advIndexList and restored before each
 * show.
 */
public class CommonBaseAdv extends CommonBaseSdk
{
    /**
     * Built lazily by shareInstance. The static fail and cancel callbacks look up per-type
     * dispatchers in this instance's advObjList, so requests must go through insertAdvChannel on
     * this instance for those lookups to succeed.
     */
    private static CommonBaseAdv _this = null;

    /**
     * The channel names being walked now. getShowCopList, showAdv for gameNative, isUlAdv and the
     * two-argument constructor replace it. closeAdv and the lifecycle broadcasts send to whatever
     * list it holds at that moment.
     */
    private static String[] advList;//当前广告列表

    /**
     * Set once by advMgrInit to the same array as the video list. gameNative requests and
     * gameAdvInit use it.
     */
    private static String[] gameadvList;//当前广告列表
    /**
     * The raw underscore-joined video list. insertAdvChannel falls back to it for any type that
     * has no entry in advListMap.
     */
    private String advShowList = "";
    /**
     * Filled by getAdvIdJson from the advIdList object of the SDK config, or null when that object
     * is absent.
     */
    public static JsonObject advIdJson;

    /**
     * Index of the next channel to try in advList. Every type shares this one static cursor, so it
     * is only meaningful after getShowCopList has restored it for the current type.
     */
    private static int advIndex = 0;
    /**
     * Set by getShowCopList, so that updateAdvTypeIndex knows which type's position to save.
     */
    private static String newType = ""; //记载广告类型
    /**
     * Channel name mapped to "1". The array overload of pusMsgToAdvChannel writes it for each name
     * it visits, even when that channel lacks the method being sent.
     */
    private static Map advInitList = new HashMap();
    /**
     * Maps an ad type to its next position in advList. updateAdvTypeIndex writes it back under
     * newType.
     */
    private static Map advIndexList = new HashMap();

    /**
     * Holds an underscore-joined channel list under each of video, banner and interstitial.
     * getAdvList builds it.
     */
    private JsonObject advListMap ; //根据广告类型匹配对应的广告列表

    public static SplashCallback splashCallback = null;

    private boolean isFirst = true;

    /**
     * Ad type mapped to the method name that showAdv invokes on the channel class. A type missing
     * from this map has no method to call.
     */
    private Map advTypeMap = new HashMap();  //根据广告类型匹配很对应的接口

    /**
     * Ad type mapped to the dispatcher that carries that type's latest request data. The
     * two-argument constructor shares one map object between all dispatchers.
     */
    private Map advObjList = new HashMap(); //广告执行列表，对应advType来执行广告

    /**
     * insertAdvChannel copies the user data and rewards id of the latest request for this
     * dispatcher's type into these fields. The fail and cancel callbacks report these values, not
     * the channel's JSON.
     */
    private String advUserData = "";
    private int advRewardId = 0;
    private String advType = "";

    /**
     * Used by shareInstance. It leaves the static advList as it is.
     */
    public CommonBaseAdv () {
        advTypeMap.put("video","showVideoAdv");
        advTypeMap.put("banner","showBannerAdv");
        advTypeMap.put("interstitial","showInterstitialAdv");
        advTypeMap.put("native","showNativeAdv");
        advTypeMap.put("gift","showGiftAdv");
        advTypeMap.put("icon","showIconAdv");
        advTypeMap.put("splash","showSplashAdv");
        advTypeMap.put("urladv","showUrlAdv");
        advTypeMap.put("gameNative","showGameAction");
    }

    /**
     * Creating a dispatcher also overwrites the static advList that all instances share. The map
     * passed in is kept as it is, so later puts are seen by every holder.
     */
    public CommonBaseAdv (String[] _advList,Map _advObjList) {
        advList = _advList;
        advObjList = _advObjList;

        advTypeMap.put("video","showVideoAdv");
        advTypeMap.put("banner","showBannerAdv");
        advTypeMap.put("interstitial","showInterstitialAdv");
        advTypeMap.put("native","showNativeAdv");
        advTypeMap.put("gift","showGiftAdv");
        advTypeMap.put("icon","showIconAdv");
        advTypeMap.put("splash","showSplashAdv");
        advTypeMap.put("urladv","showUrlAdv");
        advTypeMap.put("gameNative","showGameAction");
    }

    /**
     * Returns the one lazily created instance. Any static callback that reaches advObjList goes
     * through it.
     */
    public static CommonBaseAdv shareInstance() {
        if (_this == null) {
            _this = new CommonBaseAdv();
        }
        return _this;
    }

    /**
     * Resolves the three lists. The SDK key adv_showlist is the base, and the operator key
     * advShowList replaces it unless absent. interAdvShowList and bannerAdvShowList default to
     * that video list. Example: operator advShowList "A_B" with no interAdvShowList gives
     * interstitial "A_B". If the operator config cannot be parsed, all three use the SDK list.
     */
    private void getAdvList() {
       String interAdvList = "";
       String bannerAdvList = "";

       advListMap = new JsonObject();
       String videoAdvList = GetJsonVal(CommonBaseAdv.sConfigJsonObject,"adv_showlist","null");

       try {
           //获取运营包广告展示列表
           JsonObject jsonCop = JsonObject.readFrom(CommonTool.configInfo);
           // "null" is the marker for an absent key, so only a real operator value overrides the
           // SDK list.
           String tempStr = GetJsonVal(jsonCop,"advShowList", "null");
           if(!("null".equals(tempStr))) {
               videoAdvList = tempStr;
           }
           interAdvList = GetJsonVal(jsonCop,"interAdvShowList", videoAdvList);
           bannerAdvList = GetJsonVal(jsonCop,"bannerAdvShowList", videoAdvList);
       }
       catch(Exception e) {
           Log.e("CommonBaseAdv","get cop info catch err!");
           interAdvList = videoAdvList;
           bannerAdvList = videoAdvList;
           advListMap.set("video",videoAdvList);
           advListMap.set("banner",videoAdvList);
           advListMap.set("interstitial",videoAdvList);
       }
       //new map table
       advIndexList = new HashMap();
       // Every type that getShowCopList restores gets a start position. It unboxes from this map,
       // so a type missing here throws there.
       advIndexList.put("video",0);
       advIndexList.put("banner",0);
       advIndexList.put("interstitial",0);
       advIndexList.put("splash",0);
       advIndexList.put("urladv",0);
       advIndexList.put("native",0);
       advIndexList.put("gift",0);
       advIndexList.put("icon",0);
       advListMap.set("video",videoAdvList);
       advListMap.set("banner",bannerAdvList);
       advListMap.set("interstitial",interAdvList);

       Log.d("CommonBaseAdv" , "advList is: " + advListMap.toString());
    }

    /**
     * Reads the advIdList object from the SDK config into the static advIdJson.
     */
    public void getAdvIdJson(){
        advIdJson = GetJsonValObject(sConfigJsonObject,"advIdList", null);
    }


    //游戏内广告初始化
    public void gameAdvInit(JsonValue jsonValue) {
        // Broadcasts to gameadvList, which is set only by advMgrInit. The broadcast also marks
        // those channels as initialised in advInitList.
        pusMsgToAdvChannel(gameadvList, "gameAdvInit",  new Class[]{JsonValue.class}, new Object[] {jsonValue});
    }

    //广告管理类初始化
    public void advMgrInit() {
        // Must come first, so that advListMap and the per-type start positions exist before they
        // are read below.
        getAdvList();
        try 
        {
            
            //获取广告列表
            advShowList = GetJsonVal(advListMap, "video","null");
            // Example: "A_B_C" becomes {A, B, C}. This is also the starting list that the
            // lifecycle broadcasts and closeAdv send to.
            advList = advShowList.split("_");
            gameadvList = advList;
            Log.d("CommonBaseAdv" , "Adv show List is: " + advShowList);
            // Sending advInit also marks every channel of the video, banner and interstitial lists,
            // each once, as initialised in advInitList. showAdv never calls a channel that was not
            // marked this way.
            Set initList = new LinkedHashSet(Arrays.asList((advShowList + "_" + GetJsonVal(advListMap, "banner", "")
                    + "_" + GetJsonVal(advListMap, "interstitial", "")).split("_")));
            // Example: video A_B, banner B_C and an empty interstitial join to "A_B_B_C_". Java's
            // split drops the trailing empty piece, and the set keeps A, B, C in first-seen order,
            // so each channel gets advInit once.
            pusMsgToAdvChannel((String[]) initList.toArray(new String[0]), "advInit", new Class[0], new Object[0]);

            // Defaults to true, so the splash ad is requested only when the operator config sets
            // isCloseSplash to false. A configInfo that is not JSON throws into the catch below.
            boolean isCopCloseSplash = GetJsonValBoolean(JsonObject.readFrom(CommonTool.configInfo),"isCloseSplash",true);

            //判断是否关闭开屏广告
            if(!isCopCloseSplash){
                showSplashAdv();
            }
        } catch (Exception e) {
            Log.e("CommonBaseAdv", "get cop advinfo  err!");
        }
    }


    
    // JSON数据格式转化
    // 插屏广告           { "type": "interstitial"}
    // 开屏广告           { "type": "splash"}
    // 普通的banner       { "type": "banner"}
    // 视频激励回调       { "type": "video" ,"userData":"您穿的字符串","rewardsId":"您传的奖励id"}
    // 启动开屏广告
    private void showSplashAdv() {
        // The splash request goes through the singleton like any request from the game, so its
        // result also comes back through the static callbacks.
        JsonObject json = new JsonObject();
        json.set("type", "splash");
        shareInstance().insertAdvChannel(json);
    }


    //json数据格式，自行定义 这里是 
    // {
    //     "code": "1"             //广告展示回调值
    //     "userData": "您穿的字符串"               //广告展示回调数据
    //     "rewardsId": "您传的奖励id"              //广告展示回调数据
    //     "type": "video"                        //广告类型
    // }
    //插入相应广告类型到广告列表里，完成后初始化
    public void insertAdvChannel(JsonValue jsonValue) {
        // Prepares or reuses the dispatcher for the request's type and hands the request to it.
        JsonObject _json = jsonValue.asObject();
        String advType = GetJsonVal(_json , "type", "");
        //获取广告展示列表
        String[] tempShowList = GetJsonVal(advListMap ,advType, advShowList).split("_");
        CommonBaseAdv tempAdvObj;
        // Keeps one dispatcher per type. A repeated request reuses it, and its data is overwritten
        // below.
        if (advObjList.get(advType) == null) {
            tempAdvObj = new CommonBaseAdv(tempShowList, advObjList);
        } else {
            tempAdvObj = (CommonBaseAdv) advObjList.get(advType);
        }
        advObjList.put(advType, tempAdvObj);
        try {
            tempAdvObj.advType = advType;
            // Overwritten on every request, so a later fail or cancel callback reports the most
            // recent request of this type.
            tempAdvObj.advRewardId = GetJsonValInt(_json, "rewardsId", 0);
            tempAdvObj.advUserData = GetJsonVal(_json, "userData", "sdk get advUserData is null!");
            // Exceptions from showAdv are only printed. No result code reaches the game for them.
            tempAdvObj.showAdv(jsonValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭广告
    public void closeAdv(JsonValue jsonValue) {
        // Goes to every channel of the current advList, which is the list of whichever type set it
        // last.
        pusMsgToAdvChannel(advList, "closeAdv", new Class[]{JsonValue.class}, new Object[]{jsonValue});
    }

    /**
     * Saves the shared cursor under newType. For a gameNative request getShowCopList is skipped,
     * so newType is still the type set by the previous request.
     */
    private static void updateAdvTypeIndex() {
        advIndexList.put(newType, advIndex);
    }

    //广告展示
    public void showAdv(JsonValue jsonValue) {
        // Restores this type's cursor and list before the end check. gameNative instead uses the
        // list from advMgrInit and keeps the current cursor.
        String advType = GetJsonVal(jsonValue.asObject(), "type", "video");
        //获取运营包广告适配
       if(advType.equals("gameNative")){
           advList = gameadvList;
       }else{
        getShowCopList(advType);
       }
        //判断是否已执行完广告列表
        if (advIndex >= advList.length) {
            showAdvFail(jsonValue);
        } else {
            String advFuncName = (String) advTypeMap.get(advType);
            // Takes the channel at the cursor and then moves past it. Example: a cursor of 1 in
            // {A, B, C} takes B and leaves 2.
            String key = advList[advIndex++];
            String advClassName = "com.mirolia.adv."+key;
            // Saved before the channel is called, so a fail callback that retries continues after
            // this channel.
            updateAdvTypeIndex();
            //获取广告初始化状态
            //判断是否有对应类型的广告执行方法 有则执行，无则抛出异常并且展示下一条广告
            if (!"1".equals(advInitList.get(key))) {
                Log.d("CommonBaseAdv","存在广告没初始化，但是调用了广告 adv className is : " +key );
                //广告未初始化则执行下一条广告
                showAdvFail(jsonValue);
             } else {
                // Calls the channel only if its class has the type's method taking a JsonValue.
                // Otherwise it moves on through showAdvFail.
                if (CheckClassInvalid.checkMethod(advClassName,advFuncName,new Class[]{JsonValue.class})) {
                    Log.d("CommonBaseAdv","存在广告渠道可播放 adv className is : " +advClassName +" advfuncName: "+advFuncName);
                    // Each call uses a new instance made with the no-argument constructor.
                    pusMsgToAdvChannel(advClassName, advFuncName, new Class[]{JsonValue.class}, new Object[] {jsonValue});
                } else {
                    // advIndex - 1 is the channel just taken, because the cursor has already moved
                    // past it.
                    Log.e("CommonBaseAdv","广告(" + advList[advIndex - 1] +")不存在,请检查是否配置错误");
                    showAdvFail(jsonValue);
                }
            }
        }
    }

    /**
     * Always returns "". Its results are the side effects on newType, advIndex and advList.
     */
    public static String getShowCopList(String type) {
        newType = type;
        try {
            // A type not preset in advIndexList throws here. The empty catch then leaves the
            // cursor and advList unchanged.
            advIndex = (Integer) advIndexList.get(newType);
            JsonObject jsonObj = CommonBaseAdv.sConfigJsonObject;
            // These lower-case SDK keys are read only when the operator config is "{}".
            String interstitial = GetJsonVal(jsonObj, "advshowinterlist", "");
            String video = GetJsonVal(jsonObj, "advshowvideolist", "");
            String banner = GetJsonVal(jsonObj, "advshowbannerlist", "");
            String urladv = GetJsonVal(jsonObj, "advshowurllist", "");

            //获取运营包广告展示列表
            JsonObject jsonCop = JsonObject.readFrom(CommonTool.configInfo);
            //判断运营包配置内是否存在问题 走默认配置
            if(!("{}".equals(CommonTool.configInfo))) {
                //运营包配置存在，取出运营商配置
                interstitial = GetJsonVal(jsonCop,"advShowInterList","");
                // A non-empty operator config is the only source for all four lists. A key it
                // lacks yields "", which leaves advList as it was.
                video = GetJsonVal(jsonCop,"advShowVideoList","");
                banner = GetJsonVal(jsonCop,"advShowBannerList","");
                urladv = GetJsonVal(jsonCop,"advshowUrllist","");
            }
            Map advTypeList = new HashMap();
            advTypeList.put("video", video);
            advTypeList.put("banner", banner);
            advTypeList.put("interstitial", interstitial);
            advTypeList.put("urladv", urladv);
            // splash, native, gift and icon are not in this map, so they get null and keep the
            // advList left by the previous request.
            String showAdvList = (String)advTypeList.get(newType);
            // Only a non-empty list replaces advList. An empty or missing one leaves the previous
            // list in use.
            if(!("".equals(showAdvList)) && showAdvList != null ) {
                advList = showAdvList.split("_");
            }
//           进入逻辑判断是否 走平台自己的联登广告
            
            isUlAdv(jsonCop);

        } catch(Exception e) {
        }
        return "";
    }

//    进入逻辑判断是否 走平台自己的联登广告
    private static void isUlAdv(JsonObject jsonObj){
        // Routes the whole request to CommonUlAdv with a chance set by isUlAdvProbability.
        // nextInt(100) draws 0..99, and the test passes when the draw is below the value. So 30
        // passes on 30 of 100 draws, 0 never passes, and 100 or more always passes. A
        // non-number throws to the caller's catch. The draw is made once per request, at its first
        // channel, so a retry keeps the list its cursor points into.
        if(jsonObj != null && advIndex == 0){
            String isUlAdvProbability = GetJsonVal(jsonObj,"isUlAdvProbability","0");
            int isUlAdvProbabilityInt = Integer.parseInt(isUlAdvProbability);
            int random = new Random().nextInt(100);
            if(isUlAdvProbabilityInt-random>0){
                // A one-entry list means one failure exhausts it: the cursor becomes 1, which is
                // not below a length of 1.
                advList="CommonUlAdv".split("_");
            }
        }
    }
    
    //广告回调
    public static void showAdvSuccess(JsonValue jsonValue) {
        // Reports code 1, then clears both the shared cursor and this type's saved position, so
        // the next request starts at the first channel.
        try {
            //广告显示成功，则执行成功回调
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            String userData = GetJsonVal(jsonValue.asObject(), "userData" ,"");
            int rewardsId = GetJsonValInt(jsonValue.asObject(), "rewardsId", 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 1);
            jsonParms.add("userData", userData);
            jsonParms.add("rewardsId", rewardsId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "show adv success!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);

            // Both need resetting. showAdv restores the cursor from advIndexList, so clearing only
            // advIndex would not last.
            advIndex = 0;
            advIndexList.put(advType, 0);

        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }
    }

    //游戏内广告回调
    public static void getGameAdvInfoResult(JsonValue jsonValue, int code) {
        // Passes the caller's code and the channel's nativeData string, defaulting to "{}", under
        // Lua_Cmd_AdvGetResult. The cursor is left unchanged.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            String userData = GetJsonVal(jsonValue.asObject(), "userData" ,"");
            int rewardsId = GetJsonValInt(jsonValue.asObject(), "rewardsId", 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", code);
            jsonParms.add("type", advType);
            jsonParms.add("userData", userData);
            jsonParms.add("rewardsId", rewardsId);
            jsonParms.add("message", " adv Result!");
            jsonParms.set("nativeData", GetJsonVal(jsonValue.asObject(), "nativeData", "{}"));
            JsonRpcCall(Lua_Cmd_AdvGetResult, jsonParms);

        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }
    }

    //广告关闭回调
    public static void showAdvAdClose(JsonValue jsonValue) {
        // Code 6 means close. Like the click, ready and show callbacks below, it leaves the cursor
        // untouched.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            String userData = GetJsonVal(jsonValue.asObject(), "userData" ,"");
            int rewardsId = GetJsonValInt(jsonValue.asObject(), "rewardsId", 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 6);
            jsonParms.add("userData", userData);
            jsonParms.add("rewardsId", rewardsId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "show adv close!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);

        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }
    }

    //广告点击回调
    public static void showAdvAdClick(JsonValue jsonValue) {
        // Code 5 means click.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            String userData = GetJsonVal(jsonValue.asObject(), "userData" ,"");
            int rewardsId = GetJsonValInt(jsonValue.asObject(), "rewardsId", 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 5);
            jsonParms.add("userData", userData);
            jsonParms.add("rewardsId", rewardsId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "show adv click!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);

        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }
    }

    //广告AdReady回调
    public static void showAdvAdReady(JsonValue jsonValue) {
        // Code 7 means ready.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            String userData = GetJsonVal(jsonValue.asObject(), "userData" ,"");
            int rewardsId = GetJsonValInt(jsonValue.asObject(), "rewardsId", 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 7);
            jsonParms.add("userData", userData);
            jsonParms.add("rewardsId", rewardsId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "show adv AdReady!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);

        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }
    }

    //广告展示回调
    public static void showAdvAdShow(JsonValue jsonValue) {
        // Code 4 means shown.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            String userData = GetJsonVal(jsonValue.asObject(), "userData" ,"");
            int rewardsId = GetJsonValInt(jsonValue.asObject(), "rewardsId", 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 4);
            jsonParms.add("userData", userData);
            jsonParms.add("rewardsId", rewardsId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "show adv AdShow!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);

        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }
    }
    
    //广告失败回调
    public static void showAdvFail(JsonValue jsonValue) {
        // Decides between a retry and a final failure, using the shared cursor and list as the
        // last showAdv left them. Example: with list A_B and A not initialised, showAdv takes A
        // and sets the cursor to 1. Since 1 < 2 this calls showAdv again, which takes B.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            // 获取运营包配置回调方法
            CommonBaseAdv advObj = (CommonBaseAdv)shareInstance().advObjList.get(advType);
            if (advIndex >= advList.length) {
                Log.e("CommonBaseAdv", "广告(" + advList[advIndex - 1] + ")播放失败，无后续广告可播放！");
                advIndex = 0;
                advIndexList.put(advType, 0);
                if (advType.equals("splash")) {
                    // A splash request that runs out of channels also removes the splash screen.
                    UlSplashActivity.removeUlSplash();
                }
                JsonObject jsonParms = new JsonObject();
                jsonParms.add("code", 0);
                // User data and rewards id come from the type's dispatcher, not from the channel's
                // JSON.
                jsonParms.add("userData", advObj.advUserData);
                jsonParms.add("rewardsId", advObj.advRewardId);
                jsonParms.add("type", advType);
                jsonParms.add("message", "show adv fail!");
                JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);
                Log.e("CommonBaseAdv", "广告展示失败啦" + jsonParms.toString());
            } else {
                Log.e("CommonBaseAdv", "广告(" + advList[advIndex - 1] + ")播放失败，准备下一条广告：" + advList[advIndex]);
                // Retries through the type's dispatcher. showAdv restores the cursor saved for
                // that type and takes the next channel.
                advObj.showAdv(jsonValue);
            }
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv show adv fail catch err!");
        }
    }
    //广告取消回调
    public static void showAdvCancle(JsonValue jsonValue) {
        // Reports code 2 and resets the cursor and this type's saved position, so no other channel
        // is tried.
        try {
            String advType = GetJsonVal(jsonValue.asObject(), "type", "vido");
            // 获取运营包配置回调方法
            CommonBaseAdv advObj = (CommonBaseAdv)shareInstance().advObjList.get(advType);
            advIndex = 0;
            advIndexList.put(advType, 0);
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 2);
            jsonParms.add("userData", advObj.advUserData);
            jsonParms.add("rewardsId", advObj.advRewardId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "user cancle show adv!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);
            Log.d("CommonBaseAdv", "用户取消展示广告" + jsonParms.toString());
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "BaseAdv cancle adv catch err!");
        }
    }

    /**
     * Like the other lifecycle hooks below, this sends to the current advList only. Calling
     * shareInstance does not fill that list, which advMgrInit does.
     */
    public static void onStart() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnStart", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onStart catch err!");
        }
    }

    public static void onDestroy() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnDestroy", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onDestroy catch err!");
        }
    }

    public static void onRestart() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnRestart", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onRestart catch err!");
        }
    }

    public static void onStop() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnStop", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onStop catch err!");
        }
    }

    public static void onResume () {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnResume", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onResume catch err!");
        }
    }

    public static void onPause() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnPause", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onPause catch err!");
        }
    }
    
    public static void onBackPressed() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnBackPressed", new Class[0], new Object[0]);
        } catch(Exception e) {
            Log.e("CommonBaseAdv", "onBackPressed catch err!");
        }
    }

    //给不同广告渠道推送消息共公共方法 (运行广告列表， 调用方法名， paramType是对应方法参数类型， paramValue是真实穿参)
    //先遍历广告列表，在根据当前渠道的方法名调用对应的方法  调用方法是反射
    public static void pusMsgToAdvChannel(String[] advList, String methodName, Class[] paramType, Object[] paramValue) {
        // Example: {A, B} sends the method to com.mirolia.adv.A and then com.mirolia.adv.B, each
        // on a new instance.
        for (int i = 0; i < advList.length; i ++) {
            String className = "com.mirolia.adv." +  advList[i];
            // The mark is set before the method check, so a channel without this method still
            // counts as initialised for showAdv.
            advInitList.put(advList[i], "1");
        if (CheckClassInvalid.checkMethod(className, methodName, paramType)) {
                Log.d("CommonBaseAdv","pusMsgToAdvChannel  start! adv Channel Name is: " + advList[i] + "  methondName: " + methodName );
                try {
                    // A new instance per call means state kept in channel instance fields does not
                    // last between calls.
                    Object advClassObj = Class.forName(className).getConstructor().newInstance();
                    RefInvoke.invokeMethod(className, methodName, advClassObj, paramType, paramValue);
                } catch (Exception e) {
                    // A failing channel is only logged. The loop goes on with the rest.
                    Log.e("CommonBaseAdv","pusMsgToAdvChannel  catch err!" + "adv Channel Name is: " + advList[i] + " methondName" + methodName );
                }
            }
        }
    }

    //给不同广告渠道推送消息
    public static void pusMsgToAdvChannel(String className, String methodName, Class[] paramType, Object[] paramValue) {
        // This overload neither checks the method nor marks the channel. A failure is only logged,
        // and showAdvFail is not called for it.
        Log.d("CommonBaseAdv","pusMsgToAdvChannel  start!" + "className is: " + className + " methondName" + methodName );
        try {
            Object advClassObj = Class.forName(className).getConstructor().newInstance();
            RefInvoke.invokeMethod(className, methodName, advClassObj, paramType, paramValue);
        } catch (Exception e) {
            Log.e("CommonBaseAdv","pusMsgToAdvChannel  catch err!" + "className is: " + className + " methondName" + methodName );
        }
    }

}
