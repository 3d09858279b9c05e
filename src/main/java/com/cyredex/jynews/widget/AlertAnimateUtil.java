/*
 * Picks an enter or exit animation resource for a gravity: slide for BOTTOM, fade for CENTER.
 */
package com.cyredex.jynews.widget;

import android.view.Gravity;

import com.cyredex.jynews.R;

public class AlertAnimateUtil {

	private static final int INVALID = -1;

	/*package*/ static int getAnimationResource(int gravity, boolean isInAnimation){
		switch (gravity) {
        case Gravity.BOTTOM:
            return isInAnimation? R.anim.slide_in_bottom: R.anim.slide_out_bottom;
        case Gravity.CENTER:
            return isInAnimation? R.anim.fade_in_center: R.anim.fade_out_center;
        }
        // Any other gravity, even BOTTOM combined with other flags, returns -1.
        return INVALID;
	}
}
