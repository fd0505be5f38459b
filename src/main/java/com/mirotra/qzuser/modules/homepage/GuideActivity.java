/*
 * Shows a four-page guide with a tappable arrow. Each tap before the last page fades the image out
 * and zooms the arrow out. When the fade ends, its listener advances mCurPos, swaps in the next
 * picture and fades it back in. A tap on the last page finishes the activity, first opening
 * HomepageActivity only when the launching intent set SHOULD_START_HOME to true. getData must run
 * before initView, because initView attaches a listener to an animation that getData loads.
 */
package com.mirotra.qzuser.modules.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.qzuser.R;

public class GuideActivity extends Activity {
    /**
     * Callers put a boolean true under this key to have the homepage started when the guide ends.
     */
    public final static String SHOULD_START_HOME = "should_start_act";
    private AutoAttachRecyclingImageView image;
    private ImageView btn;
    /**
     * Index into mDrawableArray of the picture shown; it changes only in the fade-out listener.
     */
    private int mCurPos = 0;
    private Animation mHideAnimation;
    private Animation mShowAnimation;
    private Animation mZoomInAnimation;
    private Animation mZoomOutAnimation;
    private int[] mDrawableArray = new int[]{
            R.drawable.guide_view_v2_01,
            R.drawable.guide_view_v2_02,
            R.drawable.guide_view_v2_03,
            R.drawable.guide_view_v2_04
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Loads the animations first; otherwise mHideAnimation would still be null when initView
        // sets its listener.
        getData();
        initView();
    }

    public void getData() {
        mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_hidden_animation);
        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_show_animation);
        mZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.guide_center_scale_in);
        mZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.guide_center_scale_out);
    }

    public void initView() {
        image = (AutoAttachRecyclingImageView) findViewById(R.id.guide_image);
        btn = (ImageView) findViewById(R.id.guide_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With four pictures the last index is 3, so a tap while mCurPos is 3 ends the
                // guide.
                if (mCurPos >= mDrawableArray.length - 1) {
                    if (getIntent() != null) {
                        if (getIntent().getBooleanExtra(SHOULD_START_HOME, false)) {
                            Intent intent = new Intent(GuideActivity.this, HomepageActivity.class);
                            // Suppresses the transition animation when the homepage opens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }
                    // Runs whether or not the homepage was started, so the guide always closes on
                    // its last page.
                    GuideActivity.this.finish();
                } else {

                    // The page switch is deferred to this animation's end listener; the tap itself
                    // does not change mCurPos.
                    image.startAnimation(mHideAnimation);
                    btn.setImageResource(R.drawable.guide_arrow_black);
                    btn.startAnimation(mZoomOutAnimation);
                }
            }
        });
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pre-increment advances before indexing, so 0 becomes 1 and the second picture is
                // shown.
                image.setImageResource(mDrawableArray[++mCurPos]);
                image.startAnimation(mShowAnimation);
                btn.startAnimation(mZoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
