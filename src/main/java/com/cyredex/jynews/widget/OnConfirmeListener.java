/*
 * Callback that hands a single string result to its listener.
 */
package com.cyredex.jynews.widget;

public interface OnConfirmeListener {
	public void result(String string);
}
