/*
 * Base for the shell tests. Each test gets a ThirdActivity built and set up by Robolectric, and
 * afterwards it is taken through pause, stop and destroy. Subclasses advance the main looper with
 * idle and read log lines back with logs, or with sent for the "UnityPlayer" tag, which splits
 * each line into a target and a message.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.thirdsdk.ThirdActivity;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches ThirdActivity as Android would; reads what reached the engine and the stand-ins' logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
    protected ActivityController<ThirdActivity> controller;
    protected ThirdActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(ThirdActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        // Ends the lifecycle in Android's order so the activity does not stay running into the
        // next test.
        controller.pause().stop().destroy();
    }

    protected static void idle(long millis) {
        // Runs every task posted to the main looper that comes due within the given milliseconds,
        // which is how delayed callbacks are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Each message that reached the engine, as "target -> message". */
    protected static List<String> sent() throws Exception {
        List<String> sent = new ArrayList<>();
        for (String log : logs("UnityPlayer")) {
            // Parses the text between the first '(' and the last character as a JSON array; for
            // example f(["t","m"]) gives "t -> m".
            JSONArray pair = new JSONArray(log.substring(log.indexOf('(') + 1, log.length() - 1));
            sent.add(pair.get(0) + " -> " + pair.get(1));
        }
        return sent;
    }

    /**
     * Returns only the message text of each entry for the tag, in logging order.
     */
    protected static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }
}
