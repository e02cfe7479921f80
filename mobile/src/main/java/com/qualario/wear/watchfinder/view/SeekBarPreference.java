/*
 * A preference that edits an int through a dialog holding only a SeekBar. The bar is built fresh
 * each time the dialog opens, from mMax and mProgress. On OK, the value the listener accepts is
 * stored both in mProgress and in preferences.
 */
package com.qualario.wear.watchfinder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference whose dialog holds a SeekBar. OK hands the new value to the change listener as an
 * Integer and, if accepted, persists it as an int.
 */
public class SeekBarPreference extends DialogPreference {

    private SeekBar mSeekBar;
    private int mProgress;
    /**
     * setMax takes effect only at the next onCreateDialogView, so it must be called before the
     * dialog opens.
     */
    private int mMax = 100;

    public SeekBarPreference(Context context) {
        super(context, null);
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setMax(int max) {
        mMax = max;
    }

    @Override
    protected View onCreateDialogView() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mProgress);
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // mSeekBar is set only in onCreateDialogView, so this relies on the dialog view having
        // been created.
        int progress = mSeekBar.getProgress();
        if (positiveResult && callChangeListener(progress)) {
            mProgress = progress;
            persistInt(progress);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, falling back to 0 when the attribute has no value.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current mProgress is the fallback if nothing has been persisted yet.
        mProgress = restorePersistedValue ? getPersistedInt(mProgress) : (Integer) defaultValue;
    }
}
