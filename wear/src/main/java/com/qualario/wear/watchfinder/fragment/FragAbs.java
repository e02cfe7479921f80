/*
 * Gives every pager page a common public cancel entry point, which delegates to the subclass's
 * onCancel.
 */
package com.qualario.wear.watchfinder.fragment;

import android.app.Fragment;

public abstract class FragAbs extends Fragment {

    private static final String TAG = FragAbs.class.getSimpleName();

    public void cancel() {
        onCancel();
    }

    protected abstract void onCancel();
}
