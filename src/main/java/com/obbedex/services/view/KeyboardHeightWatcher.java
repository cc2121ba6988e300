/*
 * Detects the soft keyboard by watching the visible display frame of a zero-width, full-height
 * popup whose window is set to resize for input. Each global layout pass records the tallest frame
 * bottom seen so far and treats the gap below the current bottom as the keyboard height. Heights
 * are reported only when they change, and a single 0, 0 report follows when the gap falls back
 * below the threshold. The listener must be set before any report can be delivered.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightWatcher extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Reused on every layout pass instead of allocating a new Rect per call.
     */
    private final Rect visibleFrame = new Rect();
    /**
     * Last height sent to the listener; 0 means closed, so a closed state is reported only once.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Starts at 0 and only grows; the maxBottom > 0 guard skips reports until a frame has been
     * measured.
     */
    private int maxBottom;
    private KeyboardListener listener;
    private final View anchorView;

    public KeyboardHeightWatcher(Activity activity) {
        super(activity);
        this.anchorView = new View(activity);
        setContentView(this.anchorView);
        try {
            ViewTreeObserver observer = this.anchorView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(this);
            // Zero width takes no horizontal space while the full height lets the frame follow the
            // window's vertical extent.
            setWidth(0);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setListening(boolean listening) {
        if (anchorView == null) {
            return;
        }

        try {
            ViewTreeObserver observer = anchorView.getViewTreeObserver();
            if (observer == null) {
                return;
            }
            if (listening) {
                // The constructor registered already: a second copy would outlive setListening(false).
                observer.removeOnGlobalLayoutListener(this);
                observer.addOnGlobalLayoutListener(this);
            } else {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    observer.removeGlobalOnLayoutListener(this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGlobalLayout() {
        try {
            anchorView.getWindowVisibleDisplayFrame(this.visibleFrame);
            if (this.visibleFrame.bottom > this.maxBottom) {
                this.maxBottom = this.visibleFrame.bottom;
            }
            // A shrink of more than a quarter of the tallest frame counts as an open keyboard
            int keyboardHeight = this.maxBottom - this.visibleFrame.bottom;
            // Example: maxBottom 1920 and bottom 1100 give 820 > 480, so (820, 1100) is reported;
            // bottom 1800 gives 120, which is not above 480 and falls through to the closed
            // branch.
            if (this.listener != null && this.maxBottom > 0 && keyboardHeight > this.maxBottom / 4) {
                if (keyboardHeight != lastKeyboardHeight) {
                    this.listener.onKeyboardHeightChanged(keyboardHeight, this.visibleFrame.bottom);
                    lastKeyboardHeight = keyboardHeight;
                }
            } else if (this.listener != null && lastKeyboardHeight != 0) {
                this.listener.onKeyboardHeightChanged(0, 0);
                lastKeyboardHeight = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int keyboardHeight, int visibleBottom);
    }
}
