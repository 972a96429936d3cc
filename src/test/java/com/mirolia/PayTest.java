/*
 * Sends the game's /sdk/openPay command through the SDK's JSON-RPC entry and reads back the pay
 * results that reach the Lua side, with MiCommplatform answering login and pay. Each test starts
 * logged out. The pay helper waits for one new pay result and takes the order text from the latest
 * XiaomiStub log line. MiCommplatform keeps its login and pay codes in static fields, so
 * answerAsShipped puts back login 0 and pay -18003 after every test. Without that reset, a later
 * test in the same JVM would get an earlier test's answers.
 */
package com.mirolia;

import static com.mirolia.AppRunner.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonXiaomi;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void startApp() throws ReflectiveOperationException {
        // not logged in, as in a new process
        Field userUid = CommonXiaomi.class.getDeclaredField("userUid");
        // userUid is static, so an earlier test in the same JVM could leave it set; 0 is what the
        // first-pay test needs in order to see the login step and its toasts.
        userUid.setAccessible(true);
        userUid.setLong(null, 0);
        AppRunner.startApp(AppRunner.COP_FILE_URL);
    }

    @After
    public void answerAsShipped() {
        MiCommplatform.answerLoginWith(0);
        MiCommplatform.answerPayWith(-18003);
    }

    /** Pays through the game's command; returns the Lua side's pay result and the order made. */
    private static JsonObject pay(String request, String[] order) {
        // Counting first means the wait and get(before) below pick out exactly this call's result,
        // however many results earlier calls left in the list.
        int before = lua(CommonBaseSdk.Lua_Cmd_PayResult).size();
        CommonBaseSdk.JsonRpcCallJava("/sdk/openPay", request);
        AppRunner.waitFor(() -> lua(CommonBaseSdk.Lua_Cmd_PayResult).size() > before, 2000);
        List<ShadowLog.LogItem> stub = ShadowLog.getLogsForTag("XiaomiStub");
        // MiCommplatform logs "pay <buyInfo> answers <code>" for each order, so after a pay this
        // last XiaomiStub line is the order. After a login failure the last line is the login line
        // instead, and callers do not read it then.
        order[0] = stub.get(stub.size() - 1).msg;
        JsonObject result = lua(CommonBaseSdk.Lua_Cmd_PayResult).get(before);
        // The result carries the request back under payData; comparing parsed JSON makes spacing
        // in the request text irrelevant.
        assertEquals(JsonObject.readFrom(request), result.get("payData"));
        return result;
    }

    @Test
    public void firstPayLogsInThenPaysAndTellsTheGame() {
        String[] order = new String[1];
        String request = "{\"payInfo\":{\"payId\":2}}";
        JsonObject result = pay(request, order);
        assertTrue(ShadowToast.showedToast("登陆时间可能稍长，请耐心等待，不要做其他操作，登陆完毕即可开始购买"));
        assertTrue(ShadowToast.showedToast("登陆成功"));
        // The pattern requires payId 2 to be sold as mirolia_gold_30 for 30, with cpUserInfo set
        // to the nonzero uid that the login returned, and the order answered with the default
        // -18003.
        assertTrue(order[0], order[0].matches("pay productCode=mirolia_gold_30 count=1 amount=30 cpUserInfo=[1-9][0-9]* .* answers -18003"));
        // An unpaid answer of -18003 reaches the game as code 0 with the payment-failed message.
        assertEquals(0, result.get("code").asInt());
        assertEquals("支付已失败", result.get("msg").asString());
    }

    @Test
    public void payResultCodesLoginFailureAndPayIdDefaults() {
        String[] order = new String[1];
        // A login failure (-102) must end the request before any order, as code 0 with the
        // login-failed message.
        MiCommplatform.answerLoginWith(-102);
        JsonObject result = pay("{\"payInfo\":{\"payId\":1}}", order);
        assertEquals(0, result.get("code").asInt());
        assertEquals("登陆失败，无法进行支付", result.get("msg").asString());

        MiCommplatform.answerLoginWith(0);
        MiCommplatform.answerPayWith(0);
        // With no payId the order uses mirolia_gold_6 for 6, and a pay answer of 0 reaches the
        // game as code 1 with the success message.
        result = pay("{\"payInfo\":{}}", order);
        assertEquals(1, result.get("code").asInt());
        assertEquals("支付成功", result.get("msg").asString());
        assertTrue(order[0], order[0].startsWith("pay productCode=mirolia_gold_6 count=1 amount=6 "));

        // -18004 is reported as cancelled; payId 9 has no product of its own here and is ordered
        // as productCode 000 for amount 1.
        MiCommplatform.answerPayWith(-18004);
        result = pay("{\"payInfo\":{\"payId\":9}}", order);
        assertEquals("支付已取消", result.get("msg").asString());
        assertTrue(order[0], order[0].startsWith("pay productCode=000 count=1 amount=1 "));
    }
}
