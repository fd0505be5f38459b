/*
 * Builds the views and LinearLayout parameters for title-bar slots, and fills in a title bar
 * declared in an activity's layout. Each of the three parameter builders gives wrap-content width,
 * full height and vertical centring, and they differ only in their 10dp margins. Each view builder
 * creates a new view in the given context and attaches the parameters for its slot.
 */
package com.mirotra.android.core.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;

public class TitleBarUtils {

    /**
     * The middle slot gets 10dp on both sides, the left slot only on its left and the right slot
     * only on its right. Each call returns a new object.
     */
    public static LinearLayout.LayoutParams getMiddleLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = Methods.dp2px(10);
        lp.rightMargin = Methods.dp2px(10);

        return lp;
    }
    public static LinearLayout.LayoutParams getRightLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = Methods.dp2px(10);

        return lp;
    }

    public static LinearLayout.LayoutParams getLeftLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = Methods.dp2px(10);

        return lp;
    }

    public static ImageView getLeftBackImageView(Context context){
        ImageView leftImage;
        leftImage = new ImageView(context);
        // CENTER draws the drawable at its own size, centred, without scaling it to fit the view.
        leftImage.setScaleType(ImageView.ScaleType.CENTER);
        leftImage.setLayoutParams(getLeftLayoutParams());
        leftImage.setImageDrawable(context.getResources().getDrawable(R.drawable.nav_back_normal));
        return leftImage;
    }

    public static TextView getLeftBackTextView(Context context){
        TextView leftView;
        leftView = new TextView(context);
        leftView.setSingleLine();
        Resources resAppResources = context.getResources();
        // The fixed label "返回" is set in code, whereas initBackTitle reads its label from a string
        // resource.
        leftView.setText("返回");
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resAppResources
                .getDimension(R.dimen.titlebar_title_text_size));
        leftView.setTextColor(resAppResources.getColor(R.color.black));
        leftView.setGravity(Gravity.CENTER);
        leftView.setLayoutParams(getLeftLayoutParams());
        return leftView;
    }

    public static TextView getMiddleTitleView(Context context){
        TextView titleView;
        titleView = new TextView(context);
        titleView.setSingleLine();
        Resources resAppResources = context.getResources();
        // This placeholder text stays until a caller replaces it, as BaseFragment.setTitle does.
        titleView.setText("默认标题");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resAppResources
                .getDimension(R.dimen.titlebar_title_text_size));
        titleView.setTextColor(resAppResources.getColor(R.color.titlebar_middle_text_color));
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(getMiddleLayoutParams());
        return titleView;
    }

    /**
     * Fills in the title_normal bar of an activity that set it as its custom title: the back mark
     * and "返回" on the left, which finish the activity, title in the middle, nothing on the right.
     * Returns the middle view.
     */
    public static TextView initBackTitle(final Activity activity, CharSequence title) {
        // The layout must contain title_bar_left and title_bar_center as TextViews, plus a
        // title_bar_right view. If any is missing, its lookup returns null and the call after it
        // throws.
        TextView leftView = (TextView) activity.findViewById(R.id.title_bar_left);
        // Puts the back drawable at its intrinsic size to the left of the text.
        leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_back_normal, 0, 0, 0);
        leftView.setText(R.string.back);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView titleView = (TextView) activity.findViewById(R.id.title_bar_center);
        titleView.setText(title);
        // Made visible here in case the layout hides the centre view.
        titleView.setVisibility(View.VISIBLE);

        // INVISIBLE, unlike GONE, keeps the right view's space in the layout.
        activity.findViewById(R.id.title_bar_right).setVisibility(View.INVISIBLE);
        return titleView;
    }
}
