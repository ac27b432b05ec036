package com.jalsara.health.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * The host's pause dialog. Nothing in the app opens it; the host screen implements its listener,
 * which pauses the live for the given number of minutes.
 */
public class StopLiveFragment extends DialogFragment {

    public interface OnStopLiveListener {
        void stopLive(int type);
    }
}
