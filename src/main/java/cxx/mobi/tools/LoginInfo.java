package cxx.mobi.tools;

import android.content.Context;
import android.util.Log;

/**
 * The game's login details, bound to the application once the activity is up.
 */
public class LoginInfo {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        Log.i("LoginInfo", "init " + mContext.getPackageName());
    }
}
