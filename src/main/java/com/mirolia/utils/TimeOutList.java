/*
 * Arms timeouts for pay and ad commands and reports a failure result when no reply ends them in
 * time. startCmds picks a timer from the third path segment of the command: 60 s for pay, 10 s for
 * ads and 3 s for native ads. Each timer is a named one-shot SimpleTrigger in ScheduledManager
 * whose job calls CommonBaseSdk.JsonRpcCall with code 2 or 0. endCmds cancels the matching timer
 * and clears the in-flight flag in taskingMap, which needs initTimeOut to have filled
 * CorrespondingJson first. getTaskState and getIntervalTaskState let callers reject a repeated ad
 * request or a native ad during its cooldown.
 */
package com.mirolia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.utils.timer.schedule.Job;
import com.mirolia.utils.timer.schedule.ScheduledManager;
import com.mirolia.utils.timer.trigger.SimpleTrigger;
import com.mirolia.utils.timer.trigger.Trigger;

import java.util.Date;

public class TimeOutList {
    private static String Tag = "ulUtils";
    /**
     * In-flight flags keyed as command_type, for example openAdv_reward; createTaskJson sets them
     * true and closeTaskJson sets them false.
     */
    public static JsonObject taskingMap = new JsonObject();
    /**
     * Seconds of cooldown left per openGameAdv_type key; 0 or an absent key means no cooldown.
     */
    public static JsonObject taskIntervalMap = new JsonObject();//间隔时间map

    /**
     * Per ad type, false while a native-ad timer is armed and true once stopAdvTask sees a result
     * for that type; the native job checks it before reporting.
     */
    public static JsonObject stopMap = new JsonObject();
    /**
     * Maps an end command name to the start command whose flag it clears.
     */
    private static JsonObject CorrespondingJson = new JsonObject();

    private static int intervalTaskTime = 3;//间隔时间倒计时

    /**
     * Must be called before endCmds can clear flags; without the advShowResult entry,
     * closeTaskJson returns early and openAdv flags stay true.
     */
    public static void initTimeOut(){
        CorrespondingJson.set("advShowResult","openAdv");//根据返回时的statr 获取end
    }

    public static void startCmds(String cmd, JsonValue data) {
        Log.e(Tag, "startCmds: " + cmd +"  data: " +  data.toString());
        // Takes the third segment of a slash-separated path, so a/b/openAdv yields openAdv; a path
        // with fewer than three segments throws.
        String cmdStr = cmd.split("/")[2];

        if (cmdStr.equals("openPay")) {
            createPayTask(CommonBaseSdk.sActivity, data.asObject());
        } else if( cmdStr.equals("openAdv") ){
            createAdvTask(CommonBaseSdk.sActivity, data.asObject());
            // Only openAdv records an in-flight flag.
            createTaskJson(cmdStr,data.asObject());
        }else if (cmdStr.equals("openGameAdv")) {
            // Code "5" starts a 3 s cooldown for this type before the native timer is armed.
            if(CommonBaseSdk.GetJsonVal2Str(data.asObject(),"code","").equals("5")){
                createIntervalTask(cmdStr,data.asObject(),3);
            }
            createNativeAdvTask(CommonBaseSdk.sActivity, data.asObject());
        } else {
            Log.e(Tag, "unknow timeout taskType: " + cmdStr);
        }
    }

    //创建任务log
    public static void createTaskJson(String taskName,JsonObject advData){
        // Marks taskName_type as in flight, and a missing type gives taskName_notype. A flag that
        // is already true is left alone.
        String advType = CommonBaseSdk.GetJsonVal(advData, "type", "notype");
        String taskingName = taskName+"_"+advType;
        boolean isTasking = CommonBaseSdk.GetJsonValBoolean(taskingMap,taskingName,false);
        if(!isTasking){
            taskingMap.set(taskingName,true);
        }
    }
    //创建倒计时任务
    public static void createIntervalTask(String taskName,JsonObject advData,int intervalTime) {
        // Starts a cooldown only when none is running, so a call during a cooldown neither
        // restarts nor extends it. Reading with default 0 and writing the value back makes sure
        // the key exists.
        String advType = CommonBaseSdk.GetJsonVal(advData, "type", "notype");
        String taskingName = taskName+"_"+advType;
        int intervalCount = CommonBaseSdk.GetJsonValInt(taskIntervalMap, taskingName, 0);
        taskIntervalMap.set(taskingName,intervalCount);
        if(intervalCount == 0){
            // Throttled from now on; the first tick comes a second later.
            taskIntervalMap.set(taskingName,intervalTime);
            delayTimeCloseIntervalTask(taskingName,intervalTime);
        }
    }

    /**
     * Ticks once per second on the main thread, decrementing until 0 clears the key. With
     * intervalTime = 3, the stored count goes 2, 1, 0 over about 3 s. Each key has its own trigger,
     * so countdowns of different keys run side by side.
     */
    private static void delayTimeCloseIntervalTask(String taskingName,int intervalTime){

        // Cancelling the per-key name first means a new countdown replaces any pending tick under
        // that name.
        ScheduledManager.getInstance().cancel("setTimeName_" + taskingName);
        SimpleTrigger task = new SimpleTrigger("setTimeName_" + taskingName, new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                //主线程looper
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        intervalTaskTime = intervalTime - 1;
                        // At zero no further tick is scheduled and the key holds 0, which
                        // getIntervalTaskState treats as free.
                        if(intervalTaskTime != 0){
                            taskIntervalMap.set(taskingName,intervalTaskTime);
                            delayTimeCloseIntervalTask(taskingName,intervalTaskTime);
                        }else{
                            taskIntervalMap.set(taskingName,0);
                        }
                    }
                });
            }
        });

        ScheduledManager.getInstance().schedule(task);
    }

    //检查是否在倒计时间隔
    public static boolean getIntervalTaskState(String taskName, JsonObject advData){
        // Builds the key from the full command path, so x/y/openGameAdv with type reward checks
        // openGameAdv_reward, the key that createIntervalTask writes. While the count is nonzero,
        // it posts a bottom toast with the seconds left (for example 2) and returns true.
        boolean isInterval = false;
        String advType = CommonBaseSdk.GetJsonVal(advData, "type", "notype");
        String cmdStr = taskName.split("/")[2];
        String taskingName = cmdStr+"_"+advType;
        int intervalCount = CommonBaseSdk.GetJsonValInt(taskIntervalMap,taskingName,0);
        if(intervalCount != 0){

            //主线程looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(CommonBaseSdk.sActivity, "请求过于频繁,请 "+intervalCount+" 秒后再试!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                }
            });
            isInterval = true;
        }
        return isInterval;
    }

    //检查是否已经有任务在执行
    public static boolean getTaskState(String cmd, JsonObject advData){
        // True while an openAdv of this type is in flight; startCmds sets no flag for other
        // commands, so they read false here.
        String cmdStr = cmd.split("/")[2];
        String advType = CommonBaseSdk.GetJsonVal(advData, "type", "notype");
        String taskingName = cmdStr+"_"+advType;

        return CommonBaseSdk.GetJsonValBoolean(taskingMap,taskingName,false);
    }
    /**
     * closeTaskJson runs for every end command, whether known or not.
     */
    public static  void endCmds(String cmd,JsonValue data){
        Log.e(Tag, "endCmdscmd: " + cmd +"  data: " +  data.toString());
        String cmdStr = cmd.split("/")[2];
        if (cmdStr.equals("payResult")) {
            stopPayTask();
        }
        else if (cmdStr.equals("advShowResult")) {
            stopAdvTask(data.asObject());
        }
        else {
            Log.e(Tag, "unknow timeout taskType: " + cmdStr);
        }
        closeTaskJson(cmdStr,data.asObject());
    }
    //关闭任务log
    public static void closeTaskJson(String taskName,JsonObject advData){
        // JsonObject.get returns null for an unmapped name, so asString throws and the method
        // returns; only advShowResult is mapped. With type reward it clears openAdv_reward, and a
        // missing type falls back to notype, the same default createTaskJson uses.
        String startCmd ;
        try{
            startCmd = CorrespondingJson.get(taskName).asString();
        }catch (Exception e){
            return ;
        }
        String advType = CommonBaseSdk.GetJsonVal(advData, "type", "notype");
        String taskingName = startCmd+"_"+advType;
        taskingMap.set(taskingName,false);
    }
    public static void createAdvTask(Context ctx, JsonObject advData) {
        final String advType = CommonBaseSdk.GetJsonVal(advData, "type", "vedio");
        final String userData = CommonBaseSdk.GetJsonVal(advData, "userData", "userData");
        // Cancelling by type first means a new request of the same type replaces the pending timer
        // and restarts the 10 s.
        ScheduledManager.getInstance().cancel(advType);
        // After 10 s without a replacement, a code 0 timeout result is sent for this ad type.
        // A result for this type cancels it through stopAdvTask.
        SimpleTrigger task = new SimpleTrigger(advType, new Date(System.currentTimeMillis() + 10000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                JsonObject jsonParms = new JsonObject();
                jsonParms.add("code", 0);
                jsonParms.add("message","广告播放超时");
                jsonParms.add("userData", userData);
                jsonParms.add("type", advType);
                CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_AdvShowResult, jsonParms);
                // Drops the fired trigger by name after reporting.
                ScheduledManager.getInstance().cancel(trigger.getName());
            }
        });
        ScheduledManager.getInstance().schedule(task);
    }
    //原生专用
    public static void createNativeAdvTask(Context ctx,JsonObject advData){
        // Native ads get a 3 s timeout. stopMap is reset to false before arming, so a stop from an
        // earlier request of this type does not silence this one.
        final String advType = CommonBaseSdk.GetJsonVal(advData, "type", "vedio");
        final String userdata = CommonBaseSdk.GetJsonVal(advData, "userData", "userData");
        stopMap.set(advType,false);
        ScheduledManager.getInstance().cancel(advType);
        SimpleTrigger task = new SimpleTrigger(advType, new Date(System.currentTimeMillis() + 3000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                // The key exists because the trigger name is the type set just before scheduling;
                // true means a result already arrived, so no timeout is sent.
                if( !stopMap.get(trigger.getName()).asBoolean() ){
                    JsonObject jsonParms = new JsonObject();
                    jsonParms.add("code", 0);
                    jsonParms.add("message","广告播放超时");
                    jsonParms.add("userData", userdata);
                    jsonParms.add("type", advType);
                    CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_AdvShowResult, jsonParms);
                }
                ScheduledManager.getInstance().cancel(trigger.getName());
            }
        });
        ScheduledManager.getInstance().schedule(task);
    }
    public static void stopAdvTask(JsonObject advData) {
        // Without a type the key falls back to the string null, which neither ad timer uses as its
        // default name.
        String advType = CommonBaseSdk.GetJsonVal(advData, "type", "null");
        stopMap.set(advType,true);
        ScheduledManager.getInstance().cancel(advType);
    }

    /**
     * There is one global pay timer: a new pay request replaces any pending one and restarts the
     * 60 s. On expiry the result has code 2 and carries the original payData back.
     */
    public static void createPayTask(Context ctx, JsonObject payData) {
        ScheduledManager.getInstance().cancel("openPay");
        SimpleTrigger task = new SimpleTrigger("openPay", new Date(System.currentTimeMillis() + 60000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                JsonObject jsonParms = new JsonObject();
                jsonParms.add("code", 2);
                jsonParms.add("msg","支付超时");
                jsonParms.add("payData", payData);
                CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_PayResult, jsonParms);

                ScheduledManager.getInstance().cancel(trigger.getName());
            }
        });
        ScheduledManager.getInstance().schedule(task);
    }

    /**
     * Reached from endCmds on payResult.
     */
    public static void stopPayTask() {
        ScheduledManager.getInstance().cancel("openPay");
    }
}
