/*
 * A Unity game activity that stores itself in a static field and sets up Tools and the crash
 * reporter when created. initLoginInfo passes that stored activity to LoginInfo, so it must run
 * after onCreate; before onCreate the field is null and LoginInfo.init throws.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.cxx.base.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import cxx.mobi.tools.LoginInfo;

import org.cocos2dx.lua.tools.Tools;

public class BaseActivity extends UnityPlayerActivity {
    private static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Tools.initU3DTools(this);
        // extra_interface hands the player id and git version to this reporter.
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_app_id), false);
    }

    public static void initLoginInfo() {
        LoginInfo.init(mActivity);
    }
}
