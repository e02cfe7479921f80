package com.qualario.wear.watchfinder.common.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects steps from accelerometer samples by averaging the three axes into one value and counting
 * peak-to-valley swings larger than mLimit.
 */
public class SensorStepDetector implements SensorEventListener
{

    private static final String TAG = SensorStepDetector.class.getSimpleName();

    private OnStepDetectListener mOnStepDetectListener; // Interface  
    private float                mYOffset;             // Average gravity offset
    private float                mScale;               // Scale factor
    private float                mLimit         = 10;  // (m/sec ^ 2) Pass the hysteresis >> 움직임의 민감도 낮음 <(-10 ~ 10)<
    private float[]              mLastValues    = new float[3 * 2]; // Set up 2 records (there are 3 axes to work with)
    private float[]              mLastDirections   = new float[3 * 2];
    private float[][]            mLastExtremes  = { new float[3 * 2], new float[3 * 2] };  // High and Low
    private float[]              mLastDiff      = new float[3 * 2];
    private int                  mLastMatch     = -1;

    /**
     * Indirection so the detection code can always call onStep(); the outer listener may be set to
     * null at any time through setOnStepDetectListener.
     */
    private OnStepDetectListener onAbstractStepDetectListener = new OnStepDetectListener() {
        @Override
        public void onStep()
        {
            if (mOnStepDetectListener != null)
            {
                mOnStepDetectListener.onStep();
            }
        }
    };

    /**
     * OnStepDetectListener interface 
     */
    public interface OnStepDetectListener
    {
        public void onStep();
    }

    /**
     * Constructor initialization
     */
    public SensorStepDetector()
    {
        int h = 480; // TODO: remove this constant
        mYOffset = h * 0.5f;
        // With h = 480, mYOffset is 240 and mScale is about -12.24 per m/s², so a reading of 9.81
        // m/s² maps to about 240 - 120 = 120.
        mScale = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
    }

    /**
     * SensorEventListener Method to be implemented 
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {     
    }

    /**
     * SensorEventListener Method to be implemented 
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        synchronized (this)
        {
            if (event != null)
            {
                float direction, v;
                float vSum = 0;
                for (int i = 0; i < 3; i++)
                {
                    v = mYOffset + event.values[i] * mScale;
                    vSum += v;
                }
                int k = 0;
                // Only slot k = 0 of the six-slot history arrays is ever used, because the axes
                // are collapsed into one averaged value.
                v = vSum / 3;

                direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
                // A turn counts only when the direction is the exact opposite of the last one. A
                // flat sample stores direction 0, so neither it nor the next rise or fall after it
                // is treated as a turn.
                if (direction != 0 && direction == -mLastDirections[k])
                {

                    // Direction changed
                    int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
                    // The previous value is the extreme because the direction has just reversed. A
                    // rise after a fall makes it a minimum, kept in slot 0.
                    mLastExtremes[extType][k] = mLastValues[k];
                    float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

                    if (diff > mLimit)
                    {
                        // The swing must be comparable to the previous one. With a previous swing
                        // of 60, a swing of 50 passes, while a previous swing of 10 fails against
                        // 50. The first swing never passes because mLastDiff starts at 0.
                        boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                        boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                        boolean isNotContra = (mLastMatch != 1 - extType);

                        if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra)
                        {
                            mLastMatch = extType;
                            onAbstractStepDetectListener.onStep();
                        }
                        else
                        {
                            mLastMatch = -1;
                        }
                    }
                    // Stored even when the swing is below mLimit, so a small swing resets the
                    // comparison for the next one.
                    mLastDiff[k] = diff;
                }
                mLastDirections[k] = direction;
                mLastValues[k] = v;
            }
        }
    }

    /**
     * Set the sensitivity  
     */
    public void setSensitivity(float sensitivity)
    {
        mLimit = sensitivity;
    }

    /**
     * Set the OnStepDetectListener Listener 
     */
    public void setOnStepDetectListener(OnStepDetectListener listener)
    {
        mOnStepDetectListener = listener;
    }

}
