/*
 * Tracks the fragment's lifecycle in two flags: onStop and onPause set them, onStart and onResume
 * clear them. Subclasses read them through the protected getters to learn whether the fragment is
 * currently stopped or paused.
 */
package com.pritenor.videoplayer.main;

import android.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * False until onStop runs, so a fragment that has not yet started reads as not stopped.
     */
    private boolean mFragmentStop = false;
    private boolean mFragmentPause = false;

    @Override
    public void onStart() {
        super.onStart();
        mFragmentStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragmentStop = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentPause = true;
    }

    protected boolean isFragmentStopped() {
        return mFragmentStop;
    }

    protected boolean isFragmentPaused() {
        return mFragmentPause;
    }
}
