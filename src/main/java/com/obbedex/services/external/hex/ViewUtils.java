/*
 * Helpers that set a view's size, attach a click action that takes no arguments, or set
 * visibility.
 */
package com.obbedex.services.external.hex;

import android.view.View;
import android.view.ViewGroup;

/**
 * 视图操作，view 为 null 时什么也不做
 */
public class ViewUtils {
    /**
     * 设置宽高并返回布局参数，view 为 null 时返回 null
     */
    public static ViewGroup.LayoutParams setSize(View view, int width, int height) {
        if (view == null) {
            return null;
        }
        // Reusing the existing params keeps subclass fields such as margins. A view with no params
        // yet gets plain ViewGroup params.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
        return lp;
    }

    /**
     * The action takes no arguments, so it cannot tell which view was clicked. A null action
     * throws only when the view is clicked.
     */
    public static void setOnClick(View view, final ViewClickAction action) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick();
            }
        });
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public interface ViewClickAction {
        void onClick();
    }
}
