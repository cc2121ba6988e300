/*
 * Shows a non-cancelable, untitled dialog with a message, an optional link line and confirm and
 * cancel buttons, each hidden when its listener is null. onCreate prepares the window and then
 * binds views looked up by resource name; onStart sizes the window. Both buttons run their
 * listener and then dismiss, and dismiss tells the dismiss listener whether confirm was pressed.
 * showLoginTip builds the login agreement prompt: it logs an event, wires confirm to mark the
 * login controller as agreed, and makes the link open the protocol URL.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.activity.ResUtil;
import com.obbedex.services.activity.WebOpener;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.DimenUtils;
import com.obbedex.services.external.hex.EventLogger;
import com.obbedex.services.external.hex.StringCodec;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.login.LoginController;

public class ProtocolTipDialog extends Dialog {

    /**
     * Window width in dp; zero or negative falls back to 344 dp in applyWindowSize.
     */
    private final int width;
    private final CharSequence message;
    private final CharSequence linkText;
    private final ConfirmListener confirmAction;
    private final CancelListener cancelAction;
    private final DismissListener dismissListener;
    private final LinkListener linkAction;
    /**
     * String resource ids for the buttons; -1 keeps whatever text the layout defines.
     */
    private final int confirmTextRes;
    private final int cancelTextRes;

    /**
     * Set only by the confirm button, so closing or cancelling reports false to the dismiss
     * listener.
     */
    private boolean confirmed = false;

    private View closeButton;
    private View subtitleLayout;
    private TextView subtitleView;
    private TextView linkView;
    private View buttonLayout;
    private TextView confirmButton;
    private TextView cancelButton;

    public ProtocolTipDialog(
            Context context,
            int width,
            CharSequence message,
            ConfirmListener confirmAction,
            CancelListener cancelAction,
            DismissListener dismissListener,
            CharSequence linkText,
            LinkListener linkAction,
            int confirmTextRes,
            int cancelTextRes
    ) {
        super(context);
        this.width = width;
        this.message = message;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
        this.dismissListener = dismissListener;
        this.linkText = linkText;
        this.linkAction = linkAction;
        this.confirmTextRes = confirmTextRes;
        this.cancelTextRes = cancelTextRes;
    }

    /**
     * Loads the second protocol string and appends a one-character suffix coloured white; returns
     * null when ctx is null or the lookup throws.
     */
    private static SpannableStringBuilder buildProtocolText(Context ctx) {
        if (ctx == null) return null;
        try {
            String content2 = ctx.getString(ResUtil.getIdentifier("string", "mumu_sdk_login_protocol_content2"));
            SpannableStringBuilder builder = new SpannableStringBuilder(content2);
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);

            SpannableString suffix = new SpannableString("?");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge from taking the
            // white colour.
            suffix.setSpan(whiteSpan, 0, suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(suffix);
            return builder;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Constructs and shows in one step; returns null for a null context or when construction or
     * show throws, so callers must null-check.
     */
    public static ProtocolTipDialog showDialog(
            Context context,
            int width,
            CharSequence message,
            ConfirmListener confirmAction,
            CancelListener cancelAction,
            DismissListener dismissListener,
            CharSequence linkText,
            LinkListener linkAction,
            int confirmTextRes,
            int cancelTextRes
    ) {
        if (context == null) return null;
        try {
            ProtocolTipDialog dialog = new ProtocolTipDialog(
                    context,
                    width,
                    message,
                    confirmAction,
                    cancelAction,
                    dismissListener,
                    linkText,
                    linkAction,
                    confirmTextRes,
                    cancelTextRes
            );
            dialog.show();
            return dialog;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static ProtocolTipDialog showLoginTip(Context context, LoginController loginController, ConfirmListener confirmListener) {
        if (context == null) return null;
        try {
            // Logged before anything else, so the event is recorded even if the dialog then fails
            // to show.
            EventLogger.logEvent(11, StringCodec.decode(11));
            // DimenUtils is prepared with this context before any dp conversion runs.
            DimenUtils.init(context);
            String content1 = context.getString(ResUtil.getIdentifier("string", "mumu_sdk_login_protocol_content1_tip"));
            final SpannableStringBuilder builder = buildProtocolText(context);
            return showDialog(
                    context,
                    400,
                    content1,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The caller's confirm listener runs before the controller is marked
                            // as agreed.
                            if (confirmListener != null) {
                                confirmListener.onConfirm();
                            }
                            if (loginController != null) {
                                loginController.setAgreed(true);
                            }
                        }
                    },
                    new CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    },
                    new DismissListener() {
                        @Override
                        public void onDismiss(boolean confirmed) {
                            // The logged action label is chosen by the confirmed flag: an
                            // agree-and-continue label or a cancel label.
                            String action = confirmed ? "隐私协议二次确认弹窗-同意并继续" : "隐私协议二次确认弹窗-取消";
                            EventLogger.logAction(action, StringCodec.decode(11));
                        }
                    },
                    builder,
                    new LinkListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Uses the clicked view's context; a failure to get or open the
                                // URL is printed and not rethrown.
                                String protocolUrl = ApiClient.getInstance().getProtocolUrl();
                                WebOpener.open(view.getContext(), protocolUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    ResUtil.getIdentifier("string", "mumu_sdk_confirm_and_next"),
                    -1
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Converts fixed dp values to pixels and applies sizes, margins and text sizes; each view
     * except confirmButton is null-checked.
     */
    private void applyLayout() {
        DimenUtils.init(getContext());
        int smallSpace = DimenUtils.dpToPx(8);
        int defaultSpace = DimenUtils.dpToPx(11);
        int largeSpace = DimenUtils.dpToPx(16);
        int lineHeight = DimenUtils.dpToPx(24);
        int space27 = DimenUtils.dpToPx(27);
        int space32 = DimenUtils.dpToPx(32);
        int space40 = DimenUtils.dpToPx(40);
        int buttonWidth = DimenUtils.dpToPx(128);

        if (closeButton != null) {
            // ViewUtils.setSize returns the params, and the margins are changed only when those
            // are margin params.
            ViewGroup.LayoutParams lp = ViewUtils.setSize(closeButton, space40, space40);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.topMargin = 0;
                mlp.setMarginEnd(0);
                closeButton.setLayoutParams(lp);
            }
            closeButton.setPadding(defaultSpace, defaultSpace, defaultSpace, defaultSpace);
            ViewUtils.setOnClick(closeButton, new ViewUtils.ViewClickAction() {
                @Override
                public void onClick() {
                    try {
                        ProtocolTipDialog.this.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        if (subtitleLayout != null) {
            ViewGroup.LayoutParams lp = subtitleLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // Puts the message 40 dp below the top, which clears the 40 dp close button.
                mlp.topMargin = space40;
                mlp.setMarginStart(largeSpace);
                mlp.setMarginEnd(largeSpace);
                subtitleLayout.setLayoutParams(lp);
            }
        }
        if (subtitleView != null) {
            subtitleView.setMinHeight(lineHeight);
            DimenUtils.setTextSize(subtitleView, 16);
        }
        if (linkView != null) {
            linkView.setMinHeight(lineHeight);
            DimenUtils.setTextSize(linkView, 16);
        }
        if (buttonLayout != null) {
            ViewGroup.LayoutParams lp = buttonLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = space27;
                buttonLayout.setLayoutParams(lp);
            }
        }
        // Both buttons are 128 x 32 dp with 14-size text; cancel gets an extra 8 dp start margin
        // to separate it from confirm.
        ViewUtils.setSize(confirmButton, buttonWidth, space32);
        DimenUtils.setTextSize(confirmButton, 14);
        if (cancelButton != null) {
            ViewGroup.LayoutParams lp = ViewUtils.setSize(cancelButton, buttonWidth, space32);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMarginStart(smallSpace);
                cancelButton.setLayoutParams(lp);
            }
            DimenUtils.setTextSize(cancelButton, 14);
        }
    }

    private void initViews() {
        // Layout and ids are resolved by name at runtime, so a missing id leaves its field null.
        setContentView(ResUtil.getIdentifier("layout", "mumu_sdk_dialog_login_tip"));
        this.closeButton = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_close_btn"));
        this.subtitleLayout = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_subtitle_layout"));
        this.subtitleView = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_subtitle"));
        this.linkView = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_subtitle_link"));
        this.buttonLayout = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_btn_layout"));
        this.confirmButton = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_button_1"));
        this.cancelButton = findViewById(ResUtil.getIdentifier("id", "mumu_sdk_tip_button_2"));

        // Runs only after every field is assigned, because it reads all the view fields.
        applyLayout();
        ViewUtils.setOnClick(closeButton, new ViewUtils.ViewClickAction() {
            @Override
            public void onClick() {
                try {
                    ProtocolTipDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (subtitleView != null) {
            subtitleView.setText(message);
        }

        if (linkView != null) {
            // The link text is set even when hidden; visibility depends only on linkAction.
            ViewUtils.setVisibility(linkView, linkAction == null ? View.GONE : View.VISIBLE);
            linkView.setText(linkText);
            if (linkAction != null) {
                ViewUtils.setOnClick(linkView, new ViewUtils.ViewClickAction() {
                    @Override
                    public void onClick() {
                        linkAction.onClick(linkView);
                    }
                });
            }
        }

        if (confirmButton != null) {
            ViewUtils.setVisibility(confirmButton, confirmAction == null ? View.GONE : View.VISIBLE);
            // -1 is the sentinel for keeping the layout's text.
            if (confirmTextRes != -1) {
                confirmButton.setText(confirmTextRes);
            }
            if (confirmAction != null) {
                ViewUtils.setOnClick(confirmButton, new ViewUtils.ViewClickAction() {
                    @Override
                    public void onClick() {
                        // Set before dismiss so the dismiss listener receives true.
                        confirmed = true;
                        confirmAction.onConfirm();
                        ProtocolTipDialog.this.dismiss();
                    }
                });
            }
        }

        if (cancelButton != null) {
            ViewUtils.setVisibility(cancelButton, cancelAction == null ? View.GONE : View.VISIBLE);
            if (cancelTextRes != -1) {
                cancelButton.setText(cancelTextRes);
            }
            if (cancelAction != null) {
                ViewUtils.setOnClick(cancelButton, new ViewUtils.ViewClickAction() {
                    @Override
                    public void onClick() {
                        // confirmed stays false, so the dismiss listener receives false.
                        cancelAction.onCancel();
                        ProtocolTipDialog.this.dismiss();
                    }
                });
            }
        }
    }

    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        try {
            // Example: width 400 gives dpToPx(400) by dpToPx(160); width 0 gives dpToPx(344) by
            // dpToPx(160).
            int targetWidth = width > 0 ? width : 344;
            window.setLayout(DimenUtils.dpToPx(targetWidth), DimenUtils.dpToPx(160));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupWindow() {
        // Back presses and outside touches do not close the dialog; only the buttons or the close
        // control do.
        setCancelable(false);
        // requestWindowFeature must run before setContentView, so setupWindow has to precede
        // initViews in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A transparent window leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        // The listener runs after the window is dismissed, once per dismiss call.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(confirmed);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Enter keys act as the confirm button
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (confirmButton != null) {
                    confirmButton.performClick();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizing happens here, after onCreate, and is repeated each time the dialog starts.
        applyWindowSize();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface DismissListener {
        void onDismiss(boolean confirmed);
    }

    public interface LinkListener {
        void onClick(View view);
    }
}
