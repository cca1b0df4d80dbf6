/*
 * Abstract base fragment that loads the shared typefaces from assets in onCreate. On every onStart
 * it reports itself to its host activity through BackHandlerInterface, so the activity can offer
 * Back to the visible fragment first. The host activity must implement BackHandlerInterface,
 * otherwise the cast in onCreate throws ClassCastException.
 */
package com.talralix.webcast.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talralix.webcast.utils.Utils;

public abstract class BaseFragment extends Fragment {
    public Typeface mFontIconMoon;
    public Typeface mFontAwsome;
    public Typeface mFontIconMoonV2;
    public Typeface mFontIconMoonV3;
    public Typeface mFUbantu_R;
    public Typeface mFUbantu_RI;

    public boolean mResumeAttachFlag = false;

    public BaseActivity mActivity;
    public Utils mUtils;

    protected BackHandlerInterface backHandlerInterface;
    public boolean isMainDrawerLoaded = false;

    /**
     * Implemented by the host activity to remember which fragment is currently shown.
     */
    public interface BackHandlerInterface {
        public void setSelectedFragment(BaseFragment backHandledFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFontIconMoon = Typeface.createFromAsset(getActivity().getAssets(), "icomoon.ttf");
        mFontAwsome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        mFontIconMoonV2 = Typeface.createFromAsset(getActivity().getAssets(), "icomoon _v2.ttf");
        mFontIconMoonV3 = Typeface.createFromAsset(getActivity().getAssets(), "icomoon_v3.ttf");
        mFUbantu_R = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-R.ttf");
        mFUbantu_RI = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-RI.ttf");

        mUtils = new Utils();
        backHandlerInterface = (BackHandlerInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart rather than onCreate makes a fragment that becomes visible again
        // reclaim Back handling.
        if (backHandlerInterface != null) {
            backHandlerInterface.setSelectedFragment(this);
        }
    }

    /**
     * Return true if the fragment consumed Back; false lets the host activity run its default Back
     * behaviour.
     */
    public abstract boolean onBackPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
