/*
 * Holds an animation-name list and one method that applies the flip_horizontal_in and
 * flip_horizontal_out transition to the given activity.
 */
package com.mirotra.android.core.utils;

import android.app.Activity;

import com.mirotra.qzuser.R;

public class ActivityAnimator {

	public static final String[] _animationList = { "fade"
		};
	
	public void fadeAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.flip_horizontal_in,R.anim.flip_horizontal_out);
		

	}

	

	

}
