/*
 * A layer holding one image button, placed at its right edge and centred vertically. A touch
 * listener tells taps from drags. A touch below the system slop reaches the click listener, which
 * sends clickFunId and "click" to Lua through LuaCallJavaInterface. A longer touch drags the
 * button within the layer's bounds, and on release it snaps half off the nearest side edge.
 */
package org.cocos2dx.lua.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cxx.base.R;
import com.util.luajava.LuaCallJavaInterface;

//游戏上层的悬浮按钮：可拖动，松手后半隐藏靠到最近的左右边缘；点击把clickFunId发回Lua
public class DragFloatButton extends FrameLayout {
	private final ImageView button;
	private final int touchSlop;
	private int clickFunId = -1;
	private int screenWidth;
	private int screenHeight;
	private float downX, downY, lastX, lastY;
	private boolean dragging = false;

	public DragFloatButton(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		button = new ImageView(context);
		button.setImageResource(R.drawable.float_button);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.END | Gravity.CENTER_VERTICAL));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LuaCallJavaInterface.SendMessage(String.valueOf(clickFunId), "click");
			}
		});
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return drag(event);
			}
		});
	}

	public void setClickFunId(int funId) {
		this.clickFunId = funId;
	}

	//拖动范围，布局后换成实际大小
	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setScreenSize(w, h);
	}

	//显示整个按钮：收回屏幕内
	public void showAllBtn() {
		button.setVisibility(VISIBLE);
		moveTo(button.getX(), button.getY());
	}

	private void moveTo(float x, float y) {
		// Clamps to the layer: with a layer width of 1080 and a button width of 100, x 1200
		// becomes 980 and x -30 becomes 0.
		button.setX(Math.max(0, Math.min(x, screenWidth - button.getWidth())));
		button.setY(Math.max(0, Math.min(y, screenHeight - button.getHeight())));
	}

	private boolean drag(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getRawX();
				downY = lastY = event.getRawY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving past the slop on either axis from the down point starts dragging, which
				// stays on until the next ACTION_DOWN.
				if (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					moveTo(button.getX() + event.getRawX() - lastX, button.getY() + event.getRawY() - lastY);
				}
				// These update on every move, so once dragging starts each step moves the button
				// only by the distance since the previous event.
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					float half = button.getWidth() / 2f;
					// With a layer width of 1080 and a button width of 100, x 400 (centre 450,
					// less than 540) goes to -50, and x 600 goes to 1030.
					button.setX(button.getX() + half < screenWidth / 2f ? -half : screenWidth - half);
				}
				break;
		}
		// Returning true consumes the event, so a release after a drag never reaches the click
		// listener. While this is false, the view's own handling keeps a tap a click.
		return dragging;
	}
}
