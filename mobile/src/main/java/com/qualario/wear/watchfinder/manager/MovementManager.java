/*
 * Watches the accelerometer while armed, and the first detected step triggers the disconnect
 * notification service. register() attaches a shared step detector to the sensor, and the detector
 * calls back through onStepDetectListener. That callback disarms the sensor before it starts the
 * service, so each register() call leads to at most one service start. The context and sensor
 * manager come from the first get() call and are kept in static fields.
 */
package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.common.utils.SensorStepDetector;
import com.qualario.wear.watchfinder.service.ServiceDisconnected;

public class MovementManager
{
    private static final String TAG = MovementManager.class.getSimpleName();
    private static SensorManager sSensorManager;
    private static Context sContext;
    /**
     * The detector uses this as the minimum swing between a peak and a trough of its scaled
     * average. Its scale is 240/(2 × 9.80665) ≈ 12.24 per m/s², so 50 needs about a 4.1 m/s² swing
     * in the three-axis mean acceleration.
     */
    private static final float SENSITIVITY = 50;
    private boolean isRegisterSensor = false;

    /**
     * Only the first context is kept; later contexts are ignored.
     */
    public static MovementManager get(Context context)
    {
        if(sContext == null)
        {
            sContext = context;
        }
        if(sSensorManager == null)
        {
            sSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        return SingletonHolder.holder;
    }


    private SensorStepDetector mStepDetector;
    private SensorStepDetector.OnStepDetectListener onStepDetectListener = new SensorStepDetector.OnStepDetectListener()
    {
        @Override
        public void onStep()
        {
            // Events that are already queued can still arrive after unregister; this flag keeps
            // them from starting the service a second time.
            if(isRegisterSensor)
            {
                unregister();

                sContext.startService(new Intent(Constants.ACTION_DISCONNECTED_NOTIFICATION, null, sContext, ServiceDisconnected.class));
            }
        }
    };

    public void register()
    {
        isRegisterSensor = true;
        // The detector is created once and reused. Its peak history therefore carries over from
        // one arming to the next.
        if(mStepDetector == null)
        {
            mStepDetector = new SensorStepDetector();
            mStepDetector.setSensitivity(SENSITIVITY);
        }
        mStepDetector.setOnStepDetectListener(onStepDetectListener);
        sSensorManager.registerListener(mStepDetector, sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister()
    {
        isRegisterSensor = false;
        if(mStepDetector != null)
        {
            // Clearing the callback stops a late event from reaching onStepDetectListener.
            mStepDetector.setOnStepDetectListener(null);
            sSensorManager.unregisterListener(mStepDetector, sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
    }

    private static final class SingletonHolder
    {
        public static final MovementManager holder = new MovementManager();
    }
}
