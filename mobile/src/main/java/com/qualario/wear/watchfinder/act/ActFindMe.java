/*
 * Find-my-phone screen: it wakes the device and shows over the lock screen, then starts or stops
 * on status intents delivered through onCreate and onNewIntent. Starting turns the window to full
 * brightness under a wake lock, vibrates, flashes the title and background, and plays a looping
 * alarm-stream sound; a three-dot scale animation runs from creation. onDestroy undoes all of
 * this. Unless the stop came in as a status intent, onDestroy also tells ServiceMessageToWear that
 * finding was stopped on this side.
 */
package com.qualario.wear.watchfinder.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.service.ServiceMessageToWear;

import java.io.IOException;

public class ActFindMe extends Activity {
	
	private static final String TAG = ActFindMe.class.getSimpleName();
	
	private static final int DELAY = 0;
	private static final int ACTION = 500;
	private static final int INTERVAL = 1000;
	/**
	 * The pattern waits 0 ms, vibrates 500 ms, then pauses 1000 ms; with repeat index 0 it cycles
	 * every 1.5 s.
	 */
	private long[] mPattern = new long[] { DELAY, ACTION, INTERVAL };
	
	private PowerManager.WakeLock mWakeLock;
	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	
	private int mCurrentVolume;
	
	private boolean isStarted = false;
	/**
	 * Set only by doStop, i.e. when a stop status intent arrived, so onDestroy does not send the
	 * stop notice back to the watch.
	 */
	private boolean isStopFromWatch = false;
	
	private TextView tvTitle;
	private View bg;
	private View dot1;
	private View dot2;
	private View dot3;
	
	private Handler handler = new Handler();
	
	/**
	 * Flips the selected state of the title and background every 1500 ms. Rescheduling ends if
	 * tvTitle is null, and doLightingOff removes any pending run.
	 */
	private Runnable lightingRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			if (tvTitle != null) {
				
				tvTitle.setSelected(!tvTitle.isSelected());
				bg.setSelected(!bg.isSelected());
				
				handler.postDelayed(this, 1500);
				
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_find_me);
		
		// The flags are set at creation so the window can turn the screen on and appear over the
		// keyguard even before a start intent is handled.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		isStarted = false;
		isStopFromWatch = false;
		
		tvTitle = (TextView) findViewById(R.id.act_find_me_title);
		bg = findViewById(R.id.act_find_me_bg);
		dot1 = findViewById(R.id.act_findme_dot1);
		dot2 = findViewById(R.id.act_findme_dot2);
		dot3 = findViewById(R.id.act_findme_dot3);
		
		// The dot animation starts at creation whatever the status turns out to be; only the
		// cancels in onDestroy end it.
		aniFinding();
		
		handleIntent(getIntent());
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		
		doScreenOff();
		doVibrationOff();
		doLightingOff();
		doRingtonOff();
		// Cancelled animations skip their end actions, which ends the dot loop.
		dot1.animate().cancel();
		dot2.animate().cancel();
		dot3.animate().cancel();
		
		// A stop made on this phone (the stop button or any other finish) reaches here with the
		// flag false and is reported to the watch.
		if (!isStopFromWatch) {
			startService(new Intent(Constants.ACTION_FINDING_STOP_FROM_OTHER, null, ActFindMe.this, ServiceMessageToWear.class));
		}
		
		super.onDestroy();
	}
	
	private void handleIntent(Intent intent) {
		
		if (intent != null) {
			
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				
				if (bundle.containsKey(Constants.EXTRA_INT_STATUS)) {
					
					int status = bundle.getInt(Constants.EXTRA_INT_STATUS);
					
					// 0 means start, anything else stops
					if (status == Constants.EXTRA_STATUS_START) {
						
						if (!isStarted) {
							doStart();
						}
						
					} else {
						
						doStop();
						
					}
					
				} else {
					
					new RuntimeException("Must be status value");
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Finishes without setting isStopFromWatch, so onDestroy reports the stop to the watch.
	 */
	public void onFindingStop(View v) {
		finish();
	}
	
	private void doStart() {
		
		isStarted = true;
		
		doScreenOn();
		
		doVibrationOn();
		doLightingOn();
		doRingtonOn();
		
	}
	
	private void doStop() {
		
		isStarted = false;
		
		isStopFromWatch = true;
		
		finish();
		
	}
	
	private void doScreenOn() {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The override applies only to this window; a value of 1.0f is the top of the 0..1 range,
		// so the screen is at full brightness.
		params.screenBrightness = 1.0f; // 0 -> 1
		getWindow().setAttributes(params);
		
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held; doScreenOff releases
		// it only if it is still held, so a second call does nothing.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		mWakeLock.acquire();
		
	}
	
	private void doScreenOff() {
		
		if (mWakeLock != null && mWakeLock.isHeld()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	private void doVibrationOn() {
		
		if (SettingManager.get(this).isFindVibrate()) {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			mVibrator.vibrate(mPattern, 0);
		}
		
	}
	
	private void doVibrationOff() {
		
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		
	}
	
	private void doLightingOn() {
		// A delay of 0 posts the first toggle to run on the next pass of the main looper.
		handler.postDelayed(lightingRunnable, 0);
	}
	
	private void doLightingOff() {
		handler.removeCallbacks(lightingRunnable);
	}
	
	private void doRingtonOn() {
		
		if (SettingManager.get(this).isFindSound()) {
			
			// Unlike the sound and vibration checks elsewhere, the ringer mode is not checked
			// here, so the sound plays even when the phone is on vibrate or silent.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			// The alarm volume is saved before being maxed, and doRingtonOff restores it whenever
			// a player was created.
			mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			
			Uri source = SettingManager.get(this).getFindSoundDefault();
			// Percentage mapped to 0..1 player gain, e.g. 40 gives 0.4f.
			float volume = SettingManager.get(this).getFindVolume() * 0.01f;
			
			try {
				
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.setDataSource(this, source);
				mMediaPlayer.setVolume(volume, volume);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	private void doRingtonOff() {
		
		if (mMediaPlayer != null) {
			
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mCurrentVolume, 0);
			
		}
		
	}
	
	/**
	 * Each dot's end action scales it back down and starts the next dot, and dot3's end action
	 * calls aniFinding again. One cycle is about three 300 ms steps, and the cycle repeats until
	 * onDestroy cancels the animators.
	 */
	private void aniFinding() {
		aniScaleUp(dot1, new Runnable() {
			
			@Override
			public void run() {
				aniScaleDown(dot1);
				
				aniScaleUp(dot2, new Runnable() {
					
					@Override
					public void run() {
						aniScaleDown(dot2);
						
						aniScaleUp(dot3, new Runnable() {
							
							@Override
							public void run() {
								aniScaleDown(dot3);
								
								aniFinding();
							}
							
						});
						
					}
					
				});
				
			}
			
		});
	}
	
	private void aniScaleUp(View view, Runnable endAction) {
		// Cancelling first stops a running scale on this view before the new one and its end
		// action start.
		view.animate().cancel();
		view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).withEndAction(endAction).start();
	}
	
	private void aniScaleDown(View view) {
		
		view.animate().scaleX(1).scaleY(1).setDuration(300).start();
		
	}
	
}
