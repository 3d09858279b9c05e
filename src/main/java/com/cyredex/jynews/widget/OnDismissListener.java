/*
 * Callback invoked on dismissal, passing an untyped object along.
 */
package com.cyredex.jynews.widget;

public interface OnDismissListener {
	public void onDismiss(Object o);
}
