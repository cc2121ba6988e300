/*
 * Exercises ProtocolTipDialog together with a LoginController. showLoginTip fills the subtitle,
 * the link and the first button. The confirm button and the Enter key mark the controller as
 * agreed. The second button and the close button cancel without agreeing, and the link opens the
 * protocol page in a browser. Each action is read back from the newest "EventLogger" log line.
 * setUp initialises MuMuApiImpl with the application before any dialog is built. Both factory
 * methods return null for a null context.
 */
package com.obbedex.services.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cxx.base.R;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.LoginController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTipDialogTest {
    private Activity activity;
    /**
     * One controller per test instance; the cancel test reuses it across both dialogs, so any
     * agree from either click would show in the final check.
     */
    private final LoginController controller = new LoginController();

    @Before
    public void setUp() {
        MuMuApiImpl.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the newest "EventLogger" message, so it reflects the most recent click; it throws if
     * nothing has been logged yet.
     */
    private static String lastAction() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventLogger");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Fails with a ClassCastException if the id does not belong to a TextView.
     */
    private static CharSequence text(ProtocolTipDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    @Test
    public void loginTipShowsTextsAndConfirmRunsListenerThenAgreesAndLogs() {
        // Starts as true so that reading false afterwards proves the listener ran and saw the
        // controller not yet agreed.
        boolean[] agreedInListener = {true};
        ProtocolTipDialog dialog = ProtocolTipDialog.showLoginTip(activity, controller,
                () -> agreedInListener[0] = controller.isAgreed());
        assertEquals("请阅读并同意以下协议后继续登录", text(dialog, R.id.mumu_sdk_tip_subtitle).toString());
        assertEquals("是否同意《用户协议》和《隐私政策》?", text(dialog, R.id.mumu_sdk_tip_subtitle_link).toString());
        assertEquals("同意并继续", text(dialog, R.id.mumu_sdk_tip_button_1).toString());
        dialog.findViewById(R.id.mumu_sdk_tip_button_1).performClick();
        // The listener saw isAgreed() as false, so the confirm button runs the listener before it
        // marks the controller as agreed.
        assertFalse(agreedInListener[0]);
        assertTrue(controller.isAgreed());
        assertFalse(dialog.isShowing());
        assertTrue(lastAction().contains("同意并继续"));
    }

    @Test
    public void cancelAndCloseLogCancelWithoutAgreeing() {
        // Each button gets a fresh dialog; both must dismiss it and log a line containing the
        // cancel word.
        for (int button : new int[] {R.id.mumu_sdk_tip_button_2, R.id.mumu_sdk_tip_close_btn}) {
            ProtocolTipDialog dialog = ProtocolTipDialog.showLoginTip(activity, controller, null);
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(lastAction().contains("取消"));
        }
        assertFalse(controller.isAgreed());
    }

    @Test
    public void linkOpensProtocolUrlAndEnterPressesConfirm() {
        ProtocolTipDialog dialog = ProtocolTipDialog.showLoginTip(activity, controller, null);
        dialog.findViewById(R.id.mumu_sdk_tip_subtitle_link).performClick();
        // The link click starts an ACTION_VIEW intent through the application, so the intent is
        // read from the application's shadow rather than the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8080/protocol.html", intent.getDataString());
        // An Enter key-down sent to the dialog has the same effect as the confirm button, even
        // though no listener was given.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(controller.isAgreed());
    }

    @Test
    public void dialogWithoutActionsHidesButtonsAndNullContextGivesNull() {
        // With null texts and listeners and the two trailing values set to -1, both buttons and
        // the link are hidden with GONE.
        ProtocolTipDialog dialog = ProtocolTipDialog.showDialog(activity, 0, "m", null, null, null, null, null, -1, -1);
        for (int id : new int[] {R.id.mumu_sdk_tip_button_1, R.id.mumu_sdk_tip_button_2, R.id.mumu_sdk_tip_subtitle_link}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        // A null context makes both factory methods return null instead of showing anything.
        assertNull(ProtocolTipDialog.showDialog(null, 0, "m", null, null, null, null, null, -1, -1));
        assertNull(ProtocolTipDialog.showLoginTip(null, controller, null));
    }
}
