/*
 * Bridges a Lua game layer to an external game SDK for login, payment, quitting, logout and role
 * event reporting. Static entry points take semicolon-separated parameter strings, parse them with
 * ParseParamString, and call Api.getInstance(), mostly on the UI thread. SDK results come back
 * through the HubAction listener registered in onCreate. Login, pay and logout results are
 * delivered 500 ms later through the static Handler, which passes the saved Lua request string and
 * a JSON result to LuaCallJavaInterface.SendMessage. Entry points that touch mActivity, mContext
 * or handler depend on onCreate having run first.
 */
package org.cocos2dx.lua.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.excelliance.lbsdk.LebianSdk;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.util.luajava.LuaCallJavaInterface;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.cocos2dx.lua.BaseActivity;
import org.cocos2dx.lua.tools.ParseParamString;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends BaseActivity{
    /**
     * Message codes let handleMessage tell the three kinds of delayed result apart.
     */
    private static int  MESSAGE_LOGIN_RESULT = 1001;
    private static int MESSAGE_PAY_RESULT = 1002;
    private static int MESSAGE_LOGOUT_RESULT = 1003;
    private static String TAG = "ThirdActivity";
    private static Activity mActivity;
    private static Context mContext;

    private static Handler handler;
    /**
     * Raw request strings saved from Lua; handleMessage passes each one as the first SendMessage
     * argument, with the matching JSON result as the second.
     */
    private static String loginParams = null;
    private static String payParams = null;
    private static String logoutParams = null;
    private static int payCallBackId = -1;
    /**
     * JSON results written by PayResult and loginResult and read only when the delayed message
     * fires, so a second result within 500 ms replaces the first, and both queued messages then
     * send the newer value.
     */
    private static String payParam = "";
    private static String loginParam = "";
    /**
     * Copied from the "payment" key of the latest pay request and echoed back in PayResult's JSON.
     */
    private static String payment="";

    public ThirdActivity() {
    }

    private static final int REQUEST_PERMISSION_CODE = 0x007B;
    public static final String[] FIXED_SHARE_IMGS = { "brand.png"};


    private View splashView;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance it registered.
     */
    private HubAction mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics and the handler are set before the listener is registered, so SDK callbacks
        // and Lua entry points find a live activity and handler.
        mActivity = this;
        mContext = this;
        handler = new MyHandler(mActivity);
        // The splash overlay is added before splashCreate; the listener's onSplash removes it.
        showSplash();
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String result) {
            }
            @Override
            public void onLogin(int code, String message, UserInfo userInfo) {
                // A code of 0 means success in this listener; userInfo is only dereferenced in
                // that case.
                Log.i("onLogin", code == 0 ? userInfo.toString() : "fail:" + code);
                if (code == 0) {
                    // Success reports result "0" with the uid as openid; any other code reports
                    // result "1" with empty openid and token plus a retry message.
                    loginResult(userInfo.getUid(),userInfo.getToken() ,"0","");
                } else {
                    loginResult("", "","1", "登录失败，请重试");
                }

            }

            @Override
            public void onLogout(int code) {
                // Logout stores no JSON: handleMessage sends "{}" with logoutParams, which only
                // extra_interface_with_callback sets, so it stays null until an activeLogout
                // request arrives.
                Message msg = new Message();
                msg.what = MESSAGE_LOGOUT_RESULT;
                handler.sendMessageDelayed(msg, 500);
            }

            @Override
            public void onQuit(boolean isExit) {
                // The process exits only when the SDK reports isExit as true; false leaves the
                // game running.
                if (isExit) {
                    System.exit(0);
                    mActivity.finish();
                }
            }

            @Override
            public void onPay(int code, String message, PayInfo payInfo) {}

            @Override
            public void onSplash() {
                Log.i(TAG, "onSplash finished");
                // The null check covers the case where no splash was inflated; removal goes
                // through the view's parent because the overlay was added with addContentView.
                if (splashView != null) {
                    ViewGroup splashParent = (ViewGroup) splashView.getParent();
                    splashParent.removeView(splashView);
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean isShowingSdk) {}
        };
        Api.getInstance().register(mAction);
        Api.getInstance().setDebugMode(false);
        Api.getInstance().splashCreate(this);
    }

    private void showSplash() {
        // The layout is looked up by name at runtime; getIdentifier returns 0 when it is absent,
        // and inflating 0 then throws a resource-not-found exception.
        final int targetLayout = getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName());
        View inflate = LayoutInflater.from(this).inflate(targetLayout, null);
        // addContentView layers the splash over the existing content at full size instead of
        // replacing it.
        this.addContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.splashView = inflate;
    }

    private static void CallBackForCocos2dx(String str, int callBackId) {
    }

    /**
     * The weak reference keeps queued delayed messages from holding a destroyed activity; if it
     * has been collected, the message is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<Activity> activityReference;

        MyHandler(Activity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdActivity activity = (ThirdActivity) activityReference.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Routes by msg.what; any other code is ignored.
     */
    private void handleMessage(Message msg) {
        if (msg.what == MESSAGE_LOGIN_RESULT) {
            LuaCallJavaInterface.SendMessage(loginParams, loginParam);
        }else if(msg.what == MESSAGE_PAY_RESULT){
            LuaCallJavaInterface.SendMessage(payParams, payParam);

        }else if (msg.what == MESSAGE_LOGOUT_RESULT){
            LuaCallJavaInterface.SendMessage(logoutParams, "{}");
        }
    }

    /**
     * The privacy flag is set before the argument check, so it runs even for a null or empty
     * string.
     */
    public static void initThirdSdk(String str) {
        initLoginInfo();
        LebianSdk.setPrivacyChecked(mActivity.getApplication());
        if (str == null || str.equals(""))
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
    }

    public static void thirdLogin(String str) {
        // loginParams is overwritten before the null check, so a null request also clears the
        // saved login request.
        loginParams = str;
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        // runOnUiThread runs the login call immediately when already on the UI thread and posts it
        // otherwise; the result arrives later in onLogin.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Api.getInstance().login(mActivity);
            }
        });

    }

    public static void on_pay_third(String str) {
        payParams = str;
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        // Hashtable.get returns null for any missing key, and those nulls flow into PayInfo
        // unchanged.
        String wareId  = infoTab.get("wareId");
        final String wareName  = infoTab.get("wareName");
        final String price  = infoTab.get("price");
        final String tranFerData  = infoTab.get("tranFerData");
        final String orderId  = infoTab.get("orderId");
        final String playerId  = infoTab.get("playerId");
        final String notifyUrl  = infoTab.get("notifyUrl");
        // Kept statically because PayResult, called separately, needs it to build its reply.
        payment = infoTab.get("payment");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayInfo payInfo = new PayInfo();
                payInfo.setGameOrderId(orderId); // 游戏内部订单号唯一
                payInfo.setGoodsId(wareId);         // 商品ID
                payInfo.setGoodsName(wareName);       // 商品名
                payInfo.setGoodsCount(1);                      // 商品个数
                // The price must be an integer string and is multiplied by 100, e.g. "6" gives
                // 600; a value like "6.5" or a missing price makes parseInt throw inside the
                // Runnable before pay is called.
                payInfo.setGoodsPrice(Integer.parseInt(price)*100); // 商品单价
                payInfo.setOrderPrice(Integer.parseInt(price)*100); // 订单价格
                payInfo.setActualPrice(Integer.parseInt(price)*100);// 实际支付价格
                payInfo.setCurrency("CNY");                         // 货币
                payInfo.setNotifyUrl(notifyUrl);    // 充值成功后通知CP游戏服务器
                // 额外信息
                try {
                    // tranFerData is wrapped under its own key; org.json's put drops a null value,
                    // so a missing tranFerData yields "{}".
                    JSONObject object = new JSONObject();
                    object.put("tranFerData", tranFerData);
                    payInfo.setReserved(object.toString());
                } catch (Exception e) {
                }
                Api.getInstance().pay(mActivity,payInfo);
            }
        });
    }

    public static void extra_interface(String str) {
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        // Tags later crash reports with the player id and the "gitCode" value stored as
        // gitVersion.
        String playerId = infoTab.get("playerId");
        String gitVersion = infoTab.get("gitCode");

        CrashReport.setUserId(playerId);
        CrashReport.putUserData(mContext, "gitVersion", gitVersion);
    }

    public static void extra_interface_with_callback(String str) {
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        // Both the key check and the null check return early, so only a present, non-null
        // extraIntent reaches the branches.
        if (!infoTab.containsKey("extraIntent"))
            return;
        String extraIntent = infoTab.get("extraIntent");
        if (extraIntent==null)
            return;
        if (extraIntent.equals("realName")) {

        } else if (extraIntent.equals("activeLogout")) {
            // The whole request string is kept as logoutParams and sent back with every later
            // logout delivery.
            logoutParams = str;

        }
    }

    public static void thirdLoginStatistics(String str) {
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        // Long.parseLong throws on a missing or non-numeric value, so one bad field makes the
        // catch drop the whole event without any report.
        try {
            String playerId = infoTab.get("playerId");
            final String vip = infoTab.get("vip");
            final String roleLevel = infoTab.get("roleLevel");
            final String gameMoney = infoTab.get("gameMoney");
            final String powerNum = infoTab.get("powerNum");

            // Server and role fields are fixed constants, and playerId serves as both role id and
            // role name.
            GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                    .eventType(GameEventType.LOGIN_SUCCESS)
                    .roleId(playerId).roleName(playerId)
                    .roleLevel(Long.parseLong(roleLevel))
                    .serverId("1").serverName("正式服")
                    .roleType("玩家").partyName("无")
                    .powerNum(Long.parseLong(powerNum))
                    .gameVipLevel(Long.parseLong(vip))
                    .gameMoney(Long.parseLong(gameMoney))
                    .build();
            //埋点上传角色信息
            Api.getInstance().uploadGameEventInfo(mActivity, gameEventInfo);
        } catch (Exception e) {

        }
    }

    public static void thirdRegisterStatistics(String str) {
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        try {
            String playerId = infoTab.get("playerId");

            // Only playerId is read; level, power, VIP level and money are all sent as 0 for a new
            // role.
            GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                    .eventType(GameEventType.ROLE_CREATE_SUCCESS)
                    .roleId(playerId).roleName(playerId)
                    .roleLevel(0)
                    .serverId("1").serverName("正式服")
                    .roleType("玩家").partyName("无")
                    .powerNum(0)
                    .gameVipLevel(0)
                    .gameMoney(0)
                    .build();
            //埋点上传角色信息
            Api.getInstance().uploadGameEventInfo(mActivity, gameEventInfo);
        } catch (Exception e) {
        }
    }

    public static void thirdLevelUpStatistics(String str) {
        if (str == null)
            return;
        Hashtable<String, String> infoTab = ParseParamString.parse(str, ";");
        if (infoTab == null)
            return;
        try {
            String playerId = infoTab.get("playerId");
            final String vip = infoTab.get("vip");
            final String roleLevel = infoTab.get("roleLevel");
            final String gameMoney = infoTab.get("gameMoney");
            final String powerNum = infoTab.get("powerNum");

            // Same fields and parsing as the login event, reported under the upgrade event type.
            GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                    .eventType(GameEventType.ROLE_UPGRADE)
                    .roleId(playerId).roleName(playerId)
                    .roleLevel(Long.parseLong(roleLevel))
                    .serverId("1").serverName("正式服")
                    .roleType("玩家").partyName("无")
                    .powerNum(Long.parseLong(powerNum))
                    .gameVipLevel(Long.parseLong(vip))
                    .gameMoney(Long.parseLong(gameMoney))
                    .build();
            //埋点上传角色信息
            Api.getInstance().uploadGameEventInfo(mActivity, gameEventInfo);
        } catch (Exception e) {

        }
    }

    /**
     * Normally returns {"version":"1.0"}; on a JSONException it returns the empty string.
     */
    public static String getThirdExtInfo() {
        JSONObject jsonObj = new JSONObject();
        String extraInfo = "";
        try {
            jsonObj.put("version", "1.0");
            extraInfo = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "thirdExtInfo:" + extraInfo);
        return extraInfo;
    }


    public static void thirdSwitchAccount() {

    }

    public static void thirdPayStatistics(String str) {

    }

    /**
     * The quit request runs on the UI thread; the SDK's answer arrives in onQuit.
     */
    public static void thirdExitGame() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Api.getInstance().quit(mActivity);
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAction is null only if onCreate did not get as far as creating the listener.
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode,resultCode,intent);
    }

    private static String Appid = "";
    /**
     * Builds a JSON object with openid, token, result and msg, then schedules delivery through
     * handler after 500 ms; handler is null until onCreate runs.
     */
    public static void loginResult(String openid, String token, String result,String msg) {
        JSONObject object = new JSONObject();
        try {

            object.put("openid", openid);
            object.put("token", token);
            object.put("result", result);
            object.put("msg", msg);
            loginParam = object.toString();
            Message msgEvent = new Message();
            msgEvent.what = MESSAGE_LOGIN_RESULT;
            handler.sendMessageDelayed(msgEvent, 500);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasReturnedToApp = false;
    public static int shareResultCallBackId = -1;
    public static String hostPackageName="";

    /**
     * errCode "0" maps to success, "-2" to cancel and anything else, null included, to unknown,
     * because the constant is on the left of equals. Unlike loginResult, this reply uses
     * capitalised keys: Payment, ErrCode and Result.
     */
    public static void PayResult(String errCode) {
        String msgString="";
        if("0".equals(errCode)){
            msgString="支付成功";
        }else if("-2".equals(errCode)){
            msgString="支付取消";
        }else{
            msgString="未知状态";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("Payment", payment);
            object.put("ErrCode", errCode);
            object.put("Result", msgString);
            payParam = object.toString();
            Message msgEvent = new Message();
            msgEvent.what = MESSAGE_PAY_RESULT;
            handler.sendMessageDelayed(msgEvent, 500);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
