// Stand-in for the channel SDK's callback interface: the channel SDK cannot be had here.
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int code, String result);

    void onLogin(int code, String message, UserInfo userInfo);

    void onLogout(int code);

    void onQuit(boolean isExit);

    void onPay(int code, String message, PayInfo payInfo);

    void onSplash();

    void onIsShowingSdkUi(boolean isShowingSdk);
}
