/*
 * Plays short effects through one SoundPool and loops music by chaining MediaPlayer instances.
 * init must come before loadSounds and playSounds, since it creates the pool and the list of
 * loaded sounds. Each loaded sound lives in a SoundSlot found by resource id, and every play adds
 * its stream id to that slot. In non-release builds, missing sounds and pause errors are shown as
 * toasts.
 */
package com.zallalin.aplication.template.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.util.ConnectionChecker;

import java.util.ArrayList;

/**
 * Singleton class for handling sound playback
 */

public class SoundManager {

	
	public static final String TAG = SoundManager.class.getSimpleName();

	private static SoundManager instance;
	private SoundPool soundPool;

	private float leftVolume;
	private float rightVolume;
	private float streamVolume;
	private float maxVolume;
	private AudioManager audioManager;

	private ArrayList<SoundSlot> loadedSounds;
	private Context context;

	private int loopCount = 1;
	private MediaPlayer currentPlayer = null;
	private MediaPlayer nextPlayer = null;
	private float musicVolume = -1;


	private boolean soundEnabled = true, musicEnabled = true;
	private boolean isPaused = false;
	private boolean isLocked = false;
	int musicResId=0;
	
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private SoundManager(Context context) {
		// Only the context from the first getInstance call is kept; contexts passed later are
		// ignored.
		this.context = context;
	}

	public static SoundManager getInstance(Context context) {

		if (instance == null)
			instance = new SoundManager(context);

		return instance;
	}
	
	public void init(int maxStreams) {
		createSoundPool(maxStreams);		
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private SoundPool createSoundPool(int maxStreams) {


		// The pool is built once, so later init calls keep the first pool and its stream count.
		if (soundPool == null) {

			loadedSounds = new ArrayList<SoundSlot>();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(
						AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

				soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(audioAttrib).build();

				rightVolume = 1f;
				leftVolume = 1f;

			} else {

				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

				streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// Effect volume follows the music stream level: 10 of 15 gives about 0.67 on both
				// sides.
				rightVolume = leftVolume = streamVolume / maxVolume;

				// init sound pool
				soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
			}

			soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					return;
				}
			});

		}
		
		return soundPool;
		
	}

	private void setPlayerVolume(MediaPlayer player, float value) {
		
		if(player!=null){

			// Maps volume on a log curve: 0.5 gives log(50)/log(100) ≈ 0.85, so 0.15 is applied,
			// and 0 gives silence.
			float log1=(float)(Math.log(100-Math.round(100*value))/Math.log(100));
			player.setVolume(1-log1, 1-log1);
		}
	}

	/**
	 * The next player starts on its own through setNextMediaPlayer, so this listener releases the
	 * finished player, promotes the next one and chains a fresh one.
	 */
	private MediaPlayer.OnCompletionListener loopListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			mp.release();
			currentPlayer = nextPlayer;
			prepareNextLoop();
			Log.d(TAG, String.format("Loop #%d", loopCount++));
		}
	};

	/**
	 * Needs currentPlayer and musicResId to be set; it builds the next player at musicVolume and
	 * links it after the current one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void prepareNextLoop() {

		// now prepare the next 'loop'
		nextPlayer = MediaPlayer.create(context, musicResId);
		
		setPlayerVolume(nextPlayer, musicVolume);
		
		currentPlayer.setNextMediaPlayer(nextPlayer);
		
		currentPlayer.setOnCompletionListener(loopListener);
		}

	public void loadSounds(int... resIds) {

		for (int resId : resIds) {
			// Ids that are already loaded are skipped, so repeated calls do not add duplicate
			// slots.
			if (!isLoaded(resId))
				instance.loadedSounds.add(new SoundSlot(resId, instance.soundPool.load(instance.context, resId, 1)));
		}

	}

	public void setSoundEnabled(boolean value) {
		soundEnabled = value;
	}

	public boolean isLoaded(int resId) {

		SoundSlot slot = findSound(resId);
		return (slot != null && slot.soundId > -1);

	}

	private void showToast(CharSequence message) {

		if(!ConnectionChecker.isReleaseBuild(context))
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		
	}
	
	private boolean showMissingSoundToast(int resId) {

		if(!ConnectionChecker.isReleaseBuild(context)){
		
		TypedValue value = new TypedValue();
		context.getResources().getValue(resId, value, true);

		// The resource's value string is shown in the toast to name the missing sound.
		String tekst=value.string.toString();
			Toast.makeText(context, Html.fromHtml("<big>Ton<br/>****<big>") + tekst
					+ Html.fromHtml("****<br><big><b>nije loadovan</b></big>"), Toast.LENGTH_LONG).show();
		}
		
		// Always false, so one missing sound makes playSounds return false even if later sounds
		// play.
		return false;
	}

	public boolean playSounds(int... resIds) {

		boolean allSoundsLoaded = true;

		// With sound disabled nothing plays and the result stays true.
		if (soundEnabled) {
			for (int resId : resIds) {
				if (isLoaded(resId)) {
					SoundSlot slot = findSound(resId);
					// Plays at the stored left and right volumes with priority 1, no loop and
					// normal rate.
					slot.streamIds.add(soundPool.play(slot.soundId, leftVolume, rightVolume, 1, 0, 1f));
				}
				else
					allSoundsLoaded = showMissingSoundToast(resId);
			}
		}

		return allSoundsLoaded;
	}

	/**
	 * Linear search that returns the first slot with a matching resource id, or null.
	 */
	private SoundSlot findSound(int resId) {

		if (instance.loadedSounds != null && instance.loadedSounds.size() > 0) {

			for (int indx = 0; indx < instance.loadedSounds.size(); indx++) {
				SoundSlot soundSlot = instance.loadedSounds.get(indx);
				if (soundSlot.resourceId == resId)
					return instance.loadedSounds.get(indx);
			}

		}

		return null;

	}

	public void pauseMusic() {
		// Locking prevents pausing; an IllegalStateException from the player becomes a toast in
		// non-release builds.
		if (!isLocked) {
			try {

				if (currentPlayer != null && currentPlayer.isPlaying()) {
					currentPlayer.pause();
				}

			}
			catch (IllegalStateException ex) {
				showToast(Html.fromHtml("<big>Greska:<br/>****") + ex.getMessage() + Html.fromHtml("****<br></big>"));
			}
		}
	}


	/**
	 * Wraps pauseMusic so it can be posted, for example to mainHandler.
	 */
	private Runnable pauseRunnable = new Runnable() {
		@Override
		public void run() {
			pauseMusic();
		}
	};

	/**
	 * Object representing sound slots
	 */
	class SoundSlot {

		/**
		 * soundId holds the value returned by SoundPool.load, and streamIds grows by one for each
		 * play.
		 */
		public SoundSlot(int resId, int soundId) {
			this.resourceId = resId;
			this.soundId = soundId;
			this.streamIds = new ArrayList<Integer>();
		}

		int resourceId;
		int soundId = -1;
		ArrayList<Integer> streamIds;

	}

}
