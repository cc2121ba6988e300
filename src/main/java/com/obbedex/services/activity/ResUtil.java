/*
 * Resolves resource ids against the application that MuMuApiImpl holds, so MuMuApiImpl.init must
 * run first, or the lookup throws a NullPointerException.
 */
package com.obbedex.services.activity;

import android.app.Application;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * 按类型和名称查找应用的资源，找不到时为 0
 */
public class ResUtil {
    public static int getIdentifier(String type, String name) {
        Application app = MuMuApiImpl.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
