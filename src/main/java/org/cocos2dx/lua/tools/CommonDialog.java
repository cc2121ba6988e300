/*
 * A dialog whose title, message and button labels are kept in fields and read only in onCreate, so
 * setters called after the first show leave the views unchanged. Both buttons share one onClick,
 * which tells the listener whether the positive button was pressed.
 */
package org.cocos2dx.lua.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cxx.base.R;

//通用对话框：标题、内容、确认和取消按钮；确认交给监听者处理，取消后对话框关闭
public class CommonDialog extends Dialog implements View.OnClickListener {
	private final String content;
	private final OnClickListener listener;
	private String title;
	private String positiveName;
	private String negativeName;

	public CommonDialog(Context context, int themeResId, String content, OnClickListener listener) {
		super(context, themeResId);
		this.content = content;
		this.listener = listener;
	}

	/**
	 * This String overload stores the text for the layout's title view instead of setting the
	 * window title, and returns this for chaining.
	 */
	public CommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CommonDialog setPositiveButton(String name) {
		this.positiveName = name;
		return this;
	}

	public CommonDialog setNegativeButton(String name) {
		this.negativeName = name;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);
		//只能用按钮关闭，监听者才能知道对话框已关
		setCancelable(false);
		((TextView) findViewById(R.id.common_dialog_title)).setText(title);
		((TextView) findViewById(R.id.common_dialog_message)).setText(content);
		TextView positive = findViewById(R.id.common_dialog_positive);
		positive.setText(positiveName);
		positive.setOnClickListener(this);
		TextView negative = findViewById(R.id.common_dialog_negative);
		negative.setText(negativeName);
		negative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the positive button counts as cancel.
		boolean confirm = v.getId() == R.id.common_dialog_positive;
		if (listener != null) {
			listener.onClick(this, confirm);
		}
		// The listener runs before dismiss, so on cancel it still sees the dialog showing.
		if (!confirm) {
			dismiss();
		}
	}

	public interface OnClickListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
