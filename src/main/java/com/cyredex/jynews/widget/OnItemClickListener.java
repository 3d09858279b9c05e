/*
 * Callback receiving a clicked object together with its position index.
 */
package com.cyredex.jynews.widget;

public interface OnItemClickListener {
	public void onItemClick(Object obj, int position);
}
