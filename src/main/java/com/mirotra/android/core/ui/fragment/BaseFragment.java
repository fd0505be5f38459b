/*
 * Base fragment that links to a BaseFragmentActivity host for back-press and key-down callbacks
 * and supplies the left and middle views of a TitleBar. onAttach registers the fragment as the
 * host's listener for both, and onDetach clears each one only while this fragment is still the one
 * registered. initTitleBar passes the fragment to the TitleBar in mContentView as its helper.
 * getLeftView and getMiddleView build the back button and title text and keep them in fields, and
 * setTitle and hideTitleBar act on those fields.
 */
package com.mirotra.android.core.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.android.core.ui.activity.base.BaseFragmentActivity;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
import com.mirotra.android.core.ui.view.TitleBar;
import com.mirotra.android.core.ui.view.TitleBarHelper;
import com.mirotra.qzuser.R;

public class BaseFragment extends Fragment implements
		BaseFragmentActivity.OnBackPressedListener, BaseFragmentActivity.OnKeyDownListener,
		TitleBarHelper {

    protected View mContentView;
    protected TitleBar titleBar;
    protected TextView titleBarTitle;
    protected ImageView titleBarBackBtn;
    protected Bundle args;
    /**
     * Set only when the host is a BaseFragmentActivity, and stays null for any other host.
     */
    protected BaseFragmentActivity mActivity;

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Holds the arguments passed in, or null if none were set before the fragment was added.
		args = this.getArguments();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseFragmentActivity) {
			mActivity = (BaseFragmentActivity) activity;
			mActivity.setOnBackPressedListener(this);
			mActivity.setOnKeyDownListener(this);
		}

	}

	public BaseFragmentActivity getFragmentActivity() {
		return mActivity;
	}

	@Override
	public void onDetach() {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			// A fragment attached later may have replaced this one as listener, so each listener
			// is cleared only if it is still this fragment.
			if (this == ((BaseFragmentActivity) activity)
					.getOnBackPressedListener()) {
				((BaseFragmentActivity) activity)
						.setOnBackPressedListener(null);
			}
			if (this == ((BaseFragmentActivity) activity).getOnKeyDownListener()) {
				((BaseFragmentActivity) activity).setOnKeyDownListener(null);
			}
		}
		super.onDetach();
	}

    public void initTitleBar(){
        // The subclass must assign mContentView before this call, or findViewById throws a
        // NullPointerException.
        titleBar = (TitleBar) mContentView.findViewById(R.id.title_bar);
        if(null != titleBar){
            titleBar.setTitleBarListener(this, true);
        }
    }

    public void setTitle(CharSequence title){
        if (null != titleBarTitle) {
            titleBarTitle.setText(title);
        }
    }

    /**
     * A String argument selects this overload, which also turns the text black. Both overloads do
     * nothing until getMiddleView has created titleBarTitle.
     */
    public void setTitle(String title) {
        if (null != titleBarTitle) {
            titleBarTitle.setText(title);
            titleBarTitle.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void hideTitleBar(){
        if(null != titleBar) {
            titleBar.setVisibility(View.GONE);
        }
    }

	// back键被按
	@Override
	public boolean onBackPressed() {
		// Subclasses override this, and the base version handles no back press itself.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

    @Override
    public View getLeftView(Context c, ViewGroup parentView) {
        titleBarBackBtn = TitleBarUtils.getLeftBackImageView(getActivity());
        titleBarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside a TerminalActivity, clicking the back button does nothing.
                if (getActivity() instanceof TerminalActivity) {
                    getActivity().finish();
                }
            }
        });
        return titleBarBackBtn;
    }

    @Override
    public View getMiddleView(Context c, ViewGroup parentView) {
        titleBarTitle = TitleBarUtils.getMiddleTitleView(getActivity());
        return titleBarTitle;
    }

    @Override
    public View getRightView(Context c, ViewGroup parentView) {
        return null;
    }
}
