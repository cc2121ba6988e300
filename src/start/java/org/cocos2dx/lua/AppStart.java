/*
 * Boots the packaged app headlessly. start launches the launcher activity; for each input line,
 * call resolves a class and public method, argument converts the JSON values, and runLooper with
 * printNews reports the side effects. The fields logsShown, dialogShown and dialogShowing let
 * printNews report only what changed since its last pass.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Robolectric plays Android and launches the manifest's launcher activity, then
 * this plays the engine's Lua side and nothing more. Each line of standard input is one call,
 * ["Class", "method", arg...]; it prints what the call returns, runs the main looper on, and
 * prints what reaches the engine, what the stand-ins log, the dialogs shown and the activities
 * started. It ends at the end of input.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Short aliases for a line's first element; any other value is used as a fully qualified class
     * name.
     */
    private static final Map<String, String> CLASSES = Map.of(
            "Tools", "org.cocos2dx.lua.tools.Tools",
            "ThirdActivity", "org.cocos2dx.lua.thirdsdk.ThirdActivity",
            "DownloadFile", "org.cocos2dx.lua.tools.DownloadFile",
            "UnityWebView", "com.util.luajava.UnityWebView");
    /**
     * Only log lines under these tags are echoed; the rest are still counted past.
     */
    private static final Set<String> STAND_IN_TAGS = Set.of("UnityPlayer", "YofunApi", "LebianSdk", "ApiClient", "EventLogger");

    private Application application;
    private Activity activity;
    private int logsShown = 0;
    private Dialog dialogShown;
    private boolean dialogShowing;

    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(AppStart.class).getFailures()) {
            System.out.println("error: " + failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, so code that checks its state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // With no launcher entry in the manifest, launch is null and this line throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + launcher.getName());
        runLooper();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                System.out.println("-> " + call(new JSONArray(line)));
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // The looper runs after every line, failed or not, so work that the call posted is
            // reported before the next line is read.
            runLooper();
        }
    }

    private Object call(JSONArray json) throws Exception {
        String className = json.getString(0);
        Class<?> type = Class.forName(CLASSES.getOrDefault(className, className));
        String name = json.getString(1);
        int count = json.length() - 2;
        // The first public method, inherited ones included, that has the right name and count
        // wins. If its argument conversion fails, other overloads with the same count are not
        // tried.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != count) {
                continue;
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                args[i] = argument(json.get(i + 2), method.getParameterTypes()[i]);
            }
            // Instance methods get a new object on each call, built from the activity through a
            // Context constructor; a class without one throws NoSuchMethodException.
            Object target = Modifier.isStatic(method.getModifiers()) ? null
                    : type.getConstructor(Context.class).newInstance(activity);
            // For example, ["org.cocos2dx.lua.tools.ParseParamString", "parse", "a=1&b=2", "&"]
            // has count 2; parse is static, so target is null, and the returned table is printed.
            Object result = method.invoke(target, args);
            return method.getReturnType() == void.class ? "(void)" : result;
        }
        throw new NoSuchMethodException(className + "." + name + " with " + count + " arguments");
    }

    private static Object argument(Object value, Class<?> type) {
        // JSON null becomes null, which invoke rejects for a primitive parameter.
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class) {
            // Numbers are parsed from the text, so 7 works but 7.5 throws NumberFormatException.
            // For boolean, anything but "true" in any letter case, such as 1, gives false.
            return Integer.parseInt(String.valueOf(value));
        } else if (type == long.class) {
            return Long.parseLong(String.valueOf(value));
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(String.valueOf(value));
        }
        throw new IllegalArgumentException("a " + type.getSimpleName() + " cannot be given from a line");
    }

    /** Runs the main looper on until nothing new has come for a while, printing what comes. */
    private void runLooper() throws InterruptedException {
        printNews();
        long quietSince = System.currentTimeMillis();
        // Runs at least 10 rounds, each advancing looper time by 100 ms. It then continues until
        // 1.5 s of wall time pass with no news, and any news restarts that wait.
        for (int i = 0; i < 10 || System.currentTimeMillis() - quietSince < 1500; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            if (printNews()) {
                quietSince = System.currentTimeMillis();
            }
            // The short real sleep gives background threads time to post results to the main
            // looper.
            Thread.sleep(20);
        }
    }

    private boolean printNews() {
        boolean news = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsShown is a cursor over ShadowLog's growing list, so each entry is examined once,
        // even when its tag is not echoed.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (STAND_IN_TAGS.contains(item.tag)) {
                System.out.println("  [" + item.tag + "] " + item.msg);
                news = true;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is reported only when it is a different dialog or its showing state
        // has flipped since the last report.
        if (dialog != null && (dialog != dialogShown || dialog.isShowing() != dialogShowing)) {
            dialogShown = dialog;
            dialogShowing = dialog.isShowing();
            List<String> texts = new ArrayList<>();
            if (dialogShowing && dialog.getWindow() != null) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("  [dialog] " + (dialogShowing ? "shown: " + texts : "closed"));
            news = true;
        }
        // Drains every queued started intent, and the loop's update part sets news after each one
        // is printed.
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; news = true) {
            System.out.println("  [startActivity] action=" + intent.getAction() + " data=" + intent.getData()
                    + " type=" + intent.getType() + " component=" + intent.getComponent());
        }
        return news;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not visible is skipped along with its whole subtree. Buttons are
        // TextViews, so their labels are collected too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
