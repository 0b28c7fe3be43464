package com.zalderia.health.one;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The dashboard contract MainActivity drives: connection state, reloads and the sync's end.
 */
public abstract class MainBaseFragment extends Fragment {

    public Context context;
    /** Seconds the running sync has waited; the sync gives up at 30. */
    public int timeOut;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    public abstract void finishLoad();

    public abstract void hildCon(boolean connected);

    public abstract void showType(int type);

    public abstract void refNowSetp(int nowStep, int nowdesm, int nowkcal);

    public abstract void getValue();
}
