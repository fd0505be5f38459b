/*
 * Wraps AnimationUtils.loadAnimation in a static helper that cannot be instantiated; a missing
 * resource id surfaces as Resources.NotFoundException from the platform call.
 */
package com.mirotra.android.core.ui.view.SweetAlert;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads a tween animation from an anim resource; a set resource comes back as an AnimationSet.
 */
public class OptAnimationLoader {

	private OptAnimationLoader() {
	}

	public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		return AnimationUtils.loadAnimation(context, id);
	}
}
