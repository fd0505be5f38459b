/*
 * Maps an animation type and direction to a pair of animation resources and applies them to an
 * Activity through overridePendingTransition. The pair is ordered enter animation, then exit
 * animation. A type with no mapping leaves both entries at -1, and the caller then skips the
 * override.
 */
package com.mirotra.android.core.utils;

import android.app.Activity;

import com.mirotra.qzuser.R;

public class ActivityAnimationManager {
    public enum AnimationType {
        SYSTEM_DEFAULT,
        FADE,
        LEFT_SHOW,
        RIGHT_SHOW,
        L2R
    }

    public static void overridePendingTransition(Activity activity, boolean enter, AnimationType animationType) {
        if (activity == null) return;
        int[] animationResId = getAnimationResId(enter, animationType);
        if (animationResId != null && animationResId.length == 2 && animationResId[0] >= 0 && animationResId[1] >= 0) {
            activity.overridePendingTransition(animationResId[0], animationResId[1]);
        }
    }

    private static int[] getAnimationResId(boolean enter, AnimationType animationType) {
        // -1 marks "no animation"; SYSTEM_DEFAULT, L2R and any unlisted type fall through with
        // both entries still -1.
        int[] ids = { -1, -1 };
        switch (animationType) {
            case LEFT_SHOW:// 左侧滑出
                if (enter) {
                    ids[0] = R.anim.v4_right_enter;
                    ids[1] = R.anim.v4_left_exit;
                } else {
                    ids[0] = R.anim.v4_left_enter;
                    ids[1] = R.anim.v4_right_exit;
                }
                break;
            // RIGHT_SHOW uses the LEFT_SHOW pairs with the enter and exit cases swapped.
            case RIGHT_SHOW:// 右侧滑出
                if (enter) {
                    ids[0] = R.anim.v4_left_enter;
                    ids[1] = R.anim.v4_right_exit;
                } else {
                    ids[0] = R.anim.v4_right_enter;
                    ids[1] = R.anim.v4_left_exit;
                }
                break;
            case FADE:// 淡入淡出
                // For FADE, the leaving case simply reverses the enter pair.
                if (enter) {
                    ids[0] = R.anim.activity_switch_fade;
                    ids[1] = R.anim.activity_switch_hode;
                } else {
                    ids[0] = R.anim.activity_switch_hode;
                    ids[1] = R.anim.activity_switch_fade;
                }
                break;
            case SYSTEM_DEFAULT:// 系统default
            case L2R:
            default:
                break;
        }
        return ids;
    }

}
