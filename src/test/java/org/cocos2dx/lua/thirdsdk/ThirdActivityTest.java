/*
 * Tests ThirdActivity's static entry points, which the game calls with "key=value;" parameter
 * strings, covering login, pay, statistics, crash-report data, logout and exit. Results come back
 * to the engine on the main looper about 500 ms later, so tests idle before reading sent(). SDK
 * calls are checked through the log lines written under each SDK class's tag. sdkAction reads the
 * activity's private "mAction" field so that tests can fire SDK events directly.
 */
package org.cocos2dx.lua.thirdsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.netease.yofun.external.HubAction;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.cocos2dx.lua.ShellTestBase;
import org.cocos2dx.lua.tools.Tools;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ThirdActivityTest extends ShellTestBase {
    /**
     * Pay parameters in "key=value" pairs separated by ';'; price=6 is expected as 600 in the SDK
     * order below.
     */
    private static final String PAY = "wareId=w1;wareName=Gem;price=6;tranFerData=td;orderId=o1;playerId=p1;"
            + "notifyUrl=http://n;payment=alipay";

    private HubAction sdkAction() {
        return ReflectionHelpers.getField(activity, "mAction");
    }

    @Test
    public void launchShowsSplashUntilSdkSplashEndsAndSetsUpTools() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view is a splash with the solid color 0xFF1A237E; it is
        // still present at 900 ms and gone by 1100 ms.
        assertEquals(0xFF1A237E, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        idle(900);
        assertEquals(1, content.getChildCount());
        idle(200);
        assertEquals(0, content.getChildCount());
        // Tools is set up during launch, so the channel and package name are already available.
        assertEquals("xjy00035", Tools.GetChannel());
        assertEquals("com.cxx.base", Tools.getNameOfPackage());
    }

    @Test
    public void initThirdSdkSetsUpLoginInfoAndPassesPrivacyFlag() {
        // Clears launch-time logs so only lines written by initThirdSdk are compared.
        ShadowLog.clear();
        ThirdActivity.initThirdSdk("a=b");
        assertEquals(asList("init com.cxx.base"), logs("LoginInfo"));
        assertEquals(asList("privacy checked"), logs("LebianSdk"));
    }

    @Test
    public void loginResultReachesLuaAfter500msAndFailureGivesResult1() throws Exception {
        ThirdActivity.thirdLogin("cb=login");
        idle(400);
        // The login result is posted 500 ms later: nothing has arrived at 400 ms, and it is there
        // at 600 ms.
        assertTrue(sent().isEmpty());
        idle(200);
        String[] success = sent().get(0).split(" -> ");
        // The result is addressed to the parameter string passed to thirdLogin.
        assertEquals("cb=login", success[0]);
        JSONObject result = new JSONObject(success[1]);
        assertTrue(result.getString("openid").startsWith("guest_"));
        assertFalse(result.getString("token").isEmpty());
        assertEquals("0", result.getString("result"));
        assertEquals("", result.getString("msg"));

        // Fires an SDK failure with code 1; Lua then gets result "1", an empty openid and token,
        // and a fixed message.
        sdkAction().onLogin(1, "cancelled", null);
        idle(600);
        assertEquals("cb=login -> {\"openid\":\"\",\"token\":\"\",\"result\":\"1\",\"msg\":\"登录失败，请重试\"}",
                sent().get(1));
    }

    @Test
    public void payHandsOrderInFenToSdk() {
        ThirdActivity.on_pay_third(PAY);
        // Trace: price=6 times 100 gives 600 for the goods, order and actual price; tranFerData
        // moves into the reserved JSON, and the order ends as unpaid.
        assertTrue(logs("YofunApi").contains("pay: PayInfo{gameOrderId=o1, goodsId=w1, goodsName=Gem, goodsCount=1,"
                + " goodsPrice=600, orderPrice=600, actualPrice=600, currency=CNY, notifyUrl=http://n,"
                + " reserved={\"tranFerData\":\"td\"}} -> unpaid"));
    }

    @Test
    public void payResultReachesLuaWithPaymentAndWordForCode() throws Exception {
        // on_pay_third must come first, because each result uses its parameter string as the
        // target and reads Payment from it.
        ThirdActivity.on_pay_third(PAY);
        for (String code : new String[] {"0", "-2", "7"}) {
            ThirdActivity.PayResult(code);
            idle(600);
        }
        String json = PAY + " -> {\"Payment\":\"alipay\",\"ErrCode\":\"%s\",\"Result\":\"%s\"}";
        // Codes 0 and -2 each map to their own word, while an unlisted code such as 7 gets the
        // fallback word.
        assertEquals(asList(String.format(json, "0", "支付成功"), String.format(json, "-2", "支付取消"),
                String.format(json, "7", "未知状态")), sent());
    }

    @Test
    public void sdkLogoutReachesStoredTargetAfter500ms() throws Exception {
        // Stores "out" as the logout target; the later SDK onLogout(0) sends "{}" to it 500 ms
        // afterwards.
        ThirdActivity.extra_interface_with_callback("extraIntent=activeLogout;cb=out");
        sdkAction().onLogout(0);
        idle(400);
        assertTrue(sent().isEmpty());
        idle(200);
        assertEquals(asList("extraIntent=activeLogout;cb=out -> {}"), sent());
    }

    @Test
    public void extraInterfaceFeedsCrashReporter() {
        // playerId becomes the crash reporter's user id, and gitCode is stored as the user data
        // key "gitVersion".
        ThirdActivity.extra_interface("playerId=p9;gitCode=abc123");
        assertEquals("p9", CrashReport.getUserId());
        assertEquals("abc123", CrashReport.getUserData(activity, "gitVersion"));
    }

    @Test
    public void roleStatisticsUploadEventsAndSkipNonNumericValues() {
        String role = "playerId=p1;vip=2;roleLevel=3;gameMoney=4;powerNum=5";
        ShadowLog.clear();
        ThirdActivity.thirdLoginStatistics(role);
        ThirdActivity.thirdRegisterStatistics(role);
        ThirdActivity.thirdLevelUpStatistics(role);
        // A non-numeric vip makes this level-up call upload nothing, so only three events are
        // expected.
        ThirdActivity.thirdLevelUpStatistics(role.replace("vip=2", "vip=x"));
        String event = "uploadGameEventInfo: %s{roleId=p1, roleName=p1, roleLevel=%d, serverId=1, serverName=正式服,"
                + " roleType=玩家, partyName=无, powerNum=%d, gameVipLevel=%d, gameMoney=%d}";
        // Trace: login and level-up carry roleLevel 3, powerNum 5, vip 2 and gameMoney 4, while
        // the register event sends zeros for all four.
        List<String> expected = asList(String.format(event, "LOGIN_SUCCESS", 3, 5, 2, 4),
                String.format(event, "ROLE_CREATE_SUCCESS", 0, 0, 0, 0), String.format(event, "ROLE_UPGRADE", 3, 5, 2, 4));
        assertEquals(expected, logs("YofunApi"));
    }

    @Test
    public void thirdExtInfoIsVersion() {
        assertEquals("{\"version\":\"1.0\"}", ThirdActivity.getThirdExtInfo());
    }

    @Test
    public void exitGameShowsSdkQuitDialogWhoseAnswerReachesOnQuit() {
        ShadowLog.clear();
        ThirdActivity.thirdExitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button answers false: the dialog closes, the activity keeps running, and
        // onQuit logs false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(asList("quit dialog shown", "quit answered: false"), logs("YofunApi"));
    }
}
