/*
 * Alert screen for a lost connection, driven by intents that carry EXTRA_INT_STATUS and arrive
 * through onCreate and onNewIntent. A start status shows a non-cancelable dialog, plays a looping
 * sound on the alarm stream raised to its maximum, and vibrates. Each dialog button sends its own
 * action to ServiceDisconnected and then finishes. Finishing leads to onDestroy, which stops the
 * sound and vibration and restores the saved alarm volume. isStarted stops repeated start intents
 * from stacking dialogs and players.
 */
package com.qualario.wear.watchfinder.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.service.ServiceDisconnected;

import java.io.IOException;

public class ActDisconnected extends Activity {
	
	private static final String TAG = ActDisconnected.class.getSimpleName();
	
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private int mCurrentVolume;
	
	private boolean isStarted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_disconnected);
		
		// The flag is reset for each new instance; onNewIntent on the same instance keeps it,
		// which is what blocks a second start.
		isStarted = false;
		
		handleIntent(getIntent());
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		
		doRingtonOff();
		doVibrationOff();
		
		super.onDestroy();
	}
	
	/**
	 * Nothing happens for a null intent, an intent with no extras, or extras without the status
	 * key.
	 */
	private void handleIntent(Intent intent) {
		
		if (intent != null) {
			
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				
				if (bundle.containsKey(Constants.EXTRA_INT_STATUS)) {
					
					int status = bundle.getInt(Constants.EXTRA_INT_STATUS);
					
					// 0 means start, anything else stops
					if (status == Constants.EXTRA_STATUS_START) {
						
						// Start intents that arrive while the alert is running are ignored, so no
						// second dialog, player or vibration is started.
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
	
	private void showPopup() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setIcon(R.drawable.ic_disconnected)
			.setTitle(R.string.dialog_disconnected_title)
			.setMessage(R.string.dialog_disconnected_message)
			.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// OK asks ServiceDisconnected to keep alerting next time
					// (ACTION_DISCONNECTED_AGAIN); the other button sends the cancel action. Both
					// then end this screen.
					startService(new Intent(Constants.ACTION_DISCONNECTED_AGAIN, null, ActDisconnected.this, ServiceDisconnected.class));
					doStop();
					
				}
				
			})
			.setPositiveButton(R.string.dialog_disconnected_dont_again, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					startService(new Intent(Constants.ACTION_DISCONNECTED_AGAIN_CANCEL, null, ActDisconnected.this, ServiceDisconnected.class));
					doStop();
					
				}
				
			})
			.setCancelable(false)
			.create().show();
	}
	
	private void doStart() {
		
		isStarted = true;
		
		showPopup();
		
		doRingtonOn();
		doVibrationOn();
		
	}
	
	/**
	 * doStop only finishes; sound and vibration are cleaned up in onDestroy.
	 */
	private void doStop() {
		
		isStarted = false;
		
		finish();
	}
	
	private void doRingtonOn() {
		
		if (SettingManager.get(this).isDisconnectSound()) {
			
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The sound plays only in normal ringer mode; in vibrate or silent mode nothing is
			// played and the volume is not touched.
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				
				// The alarm volume is saved before being raised to the maximum, so doRingtonOff
				// can put it back. mMediaPlayer is set right after this, which is the condition
				// doRingtonOff checks before restoring.
				mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
				
				Uri source = SettingManager.get(this).getDisconnectSoundDefault();
				// The setting is a percentage mapped to the player's 0..1 gain, e.g. 70 gives
				// 0.7f, applied on top of the maxed alarm stream.
				float volume = SettingManager.get(this).getDisconnectVolume() * 0.01f;
				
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
	
	private void doVibrationOn() {
		
		if (SettingManager.get(this).isDisconnectVibrate()) {
			
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Vibration is allowed in both normal and vibrate ringer modes and is skipped only in
			// silent mode.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				
				mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// A repeat index of 0 loops the whole pattern from its start until cancel is
				// called.
				mVibrator.vibrate(Constants.VIBRATE_PATTERN, 0);
				
			}
			
		}
		
	}
	
	private void doVibrationOff() {
		
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		
	}
	
}
