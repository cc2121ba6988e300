package org.cocos2dx.lua.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FormatTools {
	//字节数组转Bitmap，空数组返回null
	public static Bitmap bytes2Bitmap(byte[] b) {
		if (b == null || b.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
