/*
 * Shows the given text as a short toast on the given context.
 */
package com.cyredex.jynews.utils;

import android.content.Context;
import android.widget.Toast;

// 弹窗 辅助类

public class ToastUtils {
	public static void show(Context context,String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
}
