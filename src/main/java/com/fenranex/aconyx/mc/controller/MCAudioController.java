/*
 * Records voice clips and plays received or sent clips, raw-resource announcements, and routes
 * output to Bluetooth SCO, speaker or wired headset. A single controller comes from getInstance,
 * but the MediaPlayer is a static field shared by every play method, the announcement path and
 * both stopPlayingAudio overloads. Each clip-play method sets a completion listener, resolves the
 * file path, decrypts to a scratch copy when encryption is required, prepares, sizes the progress
 * bar and duration label from the clip length, then starts. Completion and most failures both go
 * through stopPlayingAudio, which releases recorder and player and resets the widgets.
 */
package com.fenranex.aconyx.mc.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

public final class MCAudioController {

	private AudioManager mAudioManager;
	private MediaRecorder mMessageRecorder;
	/**
	 * Shared by all play paths and untouched by clearInstance; each teardown sets it back to null
	 * so getMediaPlayer can build a fresh one.
	 */
	private static MediaPlayer mPlayer = null;
	private static MCAudioController sMCAudioControllerInstance = null;
	/**
	 * Read only in the constructor, so a change in the encryption setting takes effect only after
	 * clearInstance and a new getInstance.
	 */
	private static boolean sEncryptionEnabled = false;
	private MCAudioController() {
		this.mAudioManager = (AudioManager) MobileCare.app
				.getSystemService(Context.AUDIO_SERVICE);
		sEncryptionEnabled = MCController.getInstance()
				.isEncryptionRequired();
	}


	public synchronized static MCAudioController getInstance() {
		if (sMCAudioControllerInstance == null) {
			sMCAudioControllerInstance = new MCAudioController();
		}
		return sMCAudioControllerInstance;
	}

	/**
	 * The next getInstance builds a new controller, re-reading the audio service and the
	 * encryption flag; the static player is left as it is.
	 */
	public synchronized static void clearInstance() {
		sMCAudioControllerInstance = null;
	}
		
	public synchronized static MediaPlayer getMediaPlayer(){
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}

	/**
	 * Looks up identifier as a raw resource name; a null identifier does nothing. With turnOff
	 * false the mode goes to normal and the music stream is set to a third of its maximum; with
	 * turnOff true the current volume is kept. Either way the completion listener restores the
	 * volume read before playback.
	 */
	public void playAnnoucementFromRaw(Context context,String identifier,boolean turnOff) {
		
		if (MCAudioController.mPlayer == null) {
			MCAudioController.mPlayer = getMediaPlayer();
		}
		
		if (identifier != null) {
			try {
				// Captured before any change so the completion listener can put the stream back
				// where the user had it.
				final int initialVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxVol = mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					if(!turnOff)
					{	
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
						// On this model the thread pauses two seconds after the mode switch,
						// before the player is created.
						if(Build.MODEL.equalsIgnoreCase("Nexus 5")){
							Thread.sleep(2000);
                        }
					}
				// MediaPlayer.create returns an already prepared player and replaces the shared
				// one; if the resource cannot be loaded it returns null and the exception from
				// start below is caught.
				MCAudioController.mPlayer = MediaPlayer.create(context,
						context.getResources().getIdentifier(identifier,
								"raw", context.getPackageName()));
				if(!turnOff){ 
					// Integer division: a maximum of 15 gives 5, a maximum of 7 gives 2.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							(maxVol/3), 0);
					}else{
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							initialVolume, 0);
							
					}
				MCAudioController.mPlayer.start();
				MCAudioController.mPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mPlayer) {
								// The player is reset and released here, and the static field
								// is cleared when it still points to it.
								if (mPlayer != null) {
									final MediaPlayer mp = mPlayer;
									mp.reset();
									mp.release();
									if (MCAudioController.mPlayer == mp) {
										MCAudioController.mPlayer = null;
									}
									// Restores the volume read before playback, whichever turnOff
									// value was used.
									mAudioManager.setStreamVolume(
											AudioManager.STREAM_MUSIC,
											initialVolume, 0);

								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Serves as the completion handler and the error path of every clip-play method. stop throws
	 * IllegalStateException when the object never started, so it is swallowed to let reset and
	 * release still run. After teardown the widgets return to idle and, with encryption on, the
	 * scratch directory that the decrypt methods write to is passed to MCUtil.clearFileDirectory.
	 */
	public void stopPlayingAudio(final ProgressBar bar,
			final Chronometer chronometer,
			final ToggleButton audioPlayPauseImage,
			final ToggleButton bluetoothImage,
			final ToggleButton speakerImage) throws IOException {	
		mAudioManager
				.setMode(AudioManager.MODE_NORMAL);
		
		if (mMessageRecorder != null) {
			try {
				mMessageRecorder.stop();
			} catch (IllegalStateException ise) {
				// do nothing
			}
			mMessageRecorder.reset();
			mMessageRecorder.release();
			mMessageRecorder = null;
		}		
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException ise) {
				// do nothing
			}
			mPlayer.release();
			mPlayer = null;
		}
				
		stopProgress(chronometer,bar,audioPlayPauseImage);
		bluetoothImage.setChecked(false);
		speakerImage.setChecked(false);
		
		// Same directory that sanitizePath builds for TEST_DATA_PATH in decryptSentAudioFile and
		// decryptReceivedAudioFile.
		if(sEncryptionEnabled){
			MCUtil.clearFileDirectory(new File(MobileCare.app.
					getExternalFilesDir(null).getAbsolutePath(), MCConstants.TEST_DATA_PATH));
		}
	}

	/**
	 * Same recorder and player teardown, without touching widgets or the scratch directory.
	 */
	public void stopPlayingAudio() {
		mAudioManager
				.setMode(AudioManager.MODE_NORMAL);
		if (mMessageRecorder != null) {
			try {
				mMessageRecorder.stop();
			} catch (IllegalStateException ise) {
				// do nothing
			}
			mMessageRecorder.reset();
			mMessageRecorder.release();
			mMessageRecorder = null;
		}
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException ise) {
				// do nothing
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Goes through getMediaPlayer, so after a teardown it returns false on a fresh player instead
	 * of failing on null.
	 */
	public boolean isPlaying(){
		return getMediaPlayer().isPlaying();
	}
	/**
	 * Plays a received clip. A fileName that already contains directoryName is used as the path;
	 * otherwise sanitizePath builds it under external storage. Errors inside the try reset the UI
	 * through stopPlayingAudio rather than reaching the caller.
	 */
	public void playAudio(final String directoryName,final String fileName,
			Context context,final ProgressBar bar,final Chronometer chronometer,
			final ToggleButton audioPlayPauseImage,final ToggleButton bluetoothImage,
			final ToggleButton speakerImage, final TextView audioDuration)throws IOException {

		if (mPlayer == null) {
			mPlayer = getMediaPlayer();
		}
		// Completion releases the shared player, so the next play call starts from a new one.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
							bluetoothImage, speakerImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		});

		try {
			String filePath = fileName;
			// Example: directoryName "inbox" and fileName "msg1" give "<external files
			// dir>/inbox//msg1.amr".
			if (!fileName.contains(directoryName)) {
				filePath = sanitizePath(directoryName, fileName);
			}
			String decryptedFilePath = decryptReceivedAudioFile(filePath, fileName);
			if (filePath != null) {
				mPlayer.setDataSource(decryptedFilePath);
			} else {
				FileInputStream fis = context.openFileInput(fileName);
				mPlayer.setDataSource(fis.getFD());
			}

			// getDuration is in milliseconds and is truncated to seconds: 65432 ms becomes 65,
			// shown as "01:05".
			mPlayer.prepare();
			configureProgress(bar, (int) (mPlayer.getDuration() / 1000),
					audioDuration);
			// This model gets MODE_CURRENT; every other model is switched to in-communication mode
			// before playback.
			if(Build.MODEL.equalsIgnoreCase("MI PAD")){
				mAudioManager
				.setMode(AudioManager.MODE_CURRENT);
			}else{
				mAudioManager
				.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			
			mPlayer.start();
			startPlayProgress(chronometer, audioPlayPauseImage);
		} catch (Exception e) {
			stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
					bluetoothImage, speakerImage);
		}
	}
	
	/**
	 * Same flow as the other playAudio, but the formatted duration is also stored on the message,
	 * in-communication mode is used on every model, and failures print a stack trace.
	 */
	public void playAudio(final Message message,final String directoryName,final String fileName,
			Context context,final ProgressBar bar,final Chronometer chronometer,
			final ToggleButton audioPlayPauseImage,final ToggleButton bluetoothImage,
			final ToggleButton speakerImage, final TextView audioDuration)throws IOException {

		if (mPlayer == null) {
			mPlayer = getMediaPlayer();
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
							bluetoothImage, speakerImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		});

		try {
			String filePath = fileName;
			if (!fileName.contains(directoryName)) {
				filePath = sanitizePath(directoryName, fileName);
			}
			String decryptedFilePath = decryptReceivedAudioFile(filePath, fileName);
			if (filePath != null) {
				mPlayer.setDataSource(decryptedFilePath);
			} else {
				FileInputStream fis = context.openFileInput(fileName);
				mPlayer.setDataSource(fis.getFD());
			}

			mPlayer.prepare();
			configureProgress(message,bar, (int) (mPlayer.getDuration() / 1000),
					audioDuration);
			mAudioManager
			.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mPlayer.start();
			startPlayProgress(chronometer, audioPlayPauseImage);
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
					bluetoothImage, speakerImage);
		}
	}

	/**
	 * Plays the user's own clip from filePath. Decryption runs before the try, so an IOException
	 * from it reaches the caller without the UI being reset.
	 */
	public void playSentAudio(String filePath ,Context context
			,final ProgressBar bar,final Chronometer chronometer,
			final ToggleButton audioPlayPauseImage,final ToggleButton bluetoothImage,
			final ToggleButton speakerImage, final TextView audioDuration)throws IOException {

		if (mPlayer == null) {
			mPlayer = getMediaPlayer();
		}
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
							bluetoothImage, speakerImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		});
		String decryptedFilePath = decryptSentAudioFile(filePath);
		try {			
			mPlayer.setDataSource(decryptedFilePath);
			mPlayer.prepare();
			configureProgress(bar, (int) (mPlayer.getDuration() / 1000),
					audioDuration);
			mAudioManager
			.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mPlayer.start();
			startPlayProgress(chronometer, audioPlayPauseImage);
		} catch (Exception e) {
			stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
					bluetoothImage, speakerImage);
		}
	}
	
	/**
	 * Same as the other playSentAudio, but the formatted duration is also stored on the message.
	 */
	public void playSentAudio(Message message,String filePath ,Context context
			,final ProgressBar bar,final Chronometer chronometer,
			final ToggleButton audioPlayPauseImage,final ToggleButton bluetoothImage,
			final ToggleButton speakerImage, final TextView audioDuration)throws IOException {

		if (mPlayer == null) {
			mPlayer = getMediaPlayer();
		}
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
							bluetoothImage, speakerImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		});
		String decryptedFilePath = decryptSentAudioFile(filePath);
		try {			
			mPlayer.setDataSource(decryptedFilePath);
			mPlayer.prepare();
			configureProgress(message, bar, (int) (mPlayer.getDuration() / 1000),
					audioDuration);
			mAudioManager
			.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mPlayer.start();
			startPlayProgress(chronometer, audioPlayPauseImage);
		} catch (Exception e) {
			stopPlayingAudio(bar, chronometer, audioPlayPauseImage,
					bluetoothImage, speakerImage);
		}
	}
	
	/**
	 * Only with encryption on and "VoicePage" in the path: a FileAdapter targets the fixed scratch
	 * file sentFile.amr under TEST_DATA_PATH and is given the source path, and that scratch path
	 * is returned. Every sent clip maps to the same scratch name. Otherwise the path comes back
	 * unchanged.
	 */
	private String decryptSentAudioFile(String filePath) throws IOException{
		if (sEncryptionEnabled && filePath.contains("VoicePage")) {
			FileAdapter fileAdapter;
			String filepath = MCConstants.TEST_DATA_PATH;
			String readFileName = "sentFile.amr";
			String readDirFilepath = sanitizePath(filepath,readFileName);
	
			fileAdapter = new FileAdapter(readDirFilepath);
	
			fileAdapter.readFromSecureFile(filePath); 

			return readDirFilepath;
		}else{
		 return filePath;
		}
		
	}

	/**
	 * The check is on fileName, not the resolved path, and the scratch copy is named after
	 * fileName, so different received clips get different scratch paths.
	 */
	private String decryptReceivedAudioFile(String filePath ,String fileName) throws IOException{
		if (sEncryptionEnabled && fileName.contains("VoicePage")) {

			FileAdapter fileAdapter;
			String filepath = MCConstants.TEST_DATA_PATH;
			String readDirFilepath = sanitizePath(filepath,
					fileName);

			fileAdapter = new FileAdapter(readDirFilepath);

			fileAdapter.readFromSecureFile(filePath); 
			
			return readDirFilepath;
		}else{
			 return filePath;
			}
	}

	/**
	 * Adds a leading slash and, when the name has no dot anywhere, an ".amr" extension. A name
	 * already under the external files directory is kept whole; otherwise it is placed under
	 * dirname there. When external storage is not mounted the result is an empty string, not null.
	 * Example: "uploads" and "rec1" give "<external files dir>/uploads//rec1.amr".
	 */
	public String sanitizePath(String dirname, String fileName)
			throws IOException {
		String filePath = "";
		if (!fileName.startsWith("/")) {
			fileName = "/" + fileName;
		}
		if (!fileName.contains(".")) {
			fileName = fileName + ".amr";
		}

		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			if (fileName.startsWith(MobileCare.app
					.getExternalFilesDir(null).getAbsolutePath())) {
				filePath = fileName;
			} else {
				filePath = MobileCare.app
						.getExternalFilesDir(null).getAbsolutePath()
						+ "/"
						+ dirname
						+ "/" + fileName;
			}
		}
		return filePath;
	}

	/**
	 * Records microphone audio as AMR-NB into a file under UPLOAD_FILE_PATH. MediaRecorder needs
	 * source, format, encoder and output set in this order before prepare and start. If start
	 * fails with IllegalStateException the recorder is released and the exception is rethrown.
	 */
	public void recorAudio(String filePath,Context context,final ProgressBar bar,final 
			Chronometer chronometer,final TextView audioDuration)throws IOException {	
		mMessageRecorder = new MediaRecorder();
		mMessageRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMessageRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMessageRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		String creatingFilePath = sanitizePath(MCConstants.UPLOAD_FILE_PATH,filePath);

		if (creatingFilePath != null) {
			mMessageRecorder.setOutputFile(creatingFilePath);
		} else {
				FileOutputStream fos = context.openFileOutput(filePath,
						Context.MODE_PRIVATE);
			mMessageRecorder.setOutputFile(fos.getFD());
		}
		
		try{
			mMessageRecorder.prepare();
			mMessageRecorder.start();
		}catch (IllegalStateException e) {
			LogAdapter.error("Could not start audio recorder");
			mMessageRecorder.reset();
			mMessageRecorder.release();			
			// The failed recorder is released and the field is cleared.
			mMessageRecorder = null;
			throw e;
		}
		try {
			// Blocks the calling thread for a second after recording begins, so the chronometer
			// starts about a second behind the recording.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The bar and label use the fixed VOICE_PAGE_LENGTH, not a measured duration.
		configureProgress(bar, MCController.VOICE_PAGE_LENGTH, audioDuration);
		startRecordProgress(chronometer);
	}
	
	/**
	 * Stopping, then rebasing to now, makes the chronometer restart from zero on every recording.
	 */
	private void startRecordProgress(Chronometer chronometer){
		chronometer.stop();
		chronometer.invalidate();
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}
	
	/**
	 * The stop icon set here is swapped back to the play icon by stopProgress.
	 */
	private void startPlayProgress(Chronometer chronometer, 
			ToggleButton audioPlayPauseImage){		
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		audioPlayPauseImage.setBackgroundResource(R.drawable.ic_stop_black_24dp);
	}	
	
	/**
	 * Takes whole seconds. Negative input, such as the -1 MediaPlayer reports when the length is
	 * unknown, is clamped to 0. Minutes are zero-padded but not capped: 65 gives "01:05", 3725
	 * gives "62:05", -1 gives "00:00".
	 */
	public void configureProgress(ProgressBar bar, 
			int duration,TextView audioDuration) {
		String formattedString;
		String minuteString;
		String secondString;
		if(duration < 0){
	         duration = 0;
		}
		bar.setMax(duration);
		int minutes = duration / 60;
		int seconds = duration % 60;
		minuteString = "" + minutes;
		secondString = "" + seconds;
		if(minutes < 10){
			minuteString = "0" + minuteString;
		}
		if(seconds < 10){
			secondString = "0" + secondString;
		}
		formattedString = minuteString + ":" + secondString;
		audioDuration.setText(formattedString);
	}
	
	public void configureProgress(Message message, ProgressBar bar, 
			int duration,TextView audioDuration) {
		String formattedString;
		String minuteString;
		String secondString;
		if(duration < 0){
	         duration = 0;
		}
		bar.setMax(duration);
		int minutes = duration / 60;
		int seconds = duration % 60;
		minuteString = "" + minutes;
		secondString = "" + seconds;
		if(minutes < 10){
			minuteString = "0" + minuteString;
		}
		if(seconds < 10){
			secondString = "0" + secondString;
		}
		formattedString = minuteString + ":" + secondString;
		audioDuration.setText(formattedString);
		message.setAudioDuration(formattedString);
	}	
	
	/**
	 * Puts the chronometer, bar and play button back into the idle state used before playback.
	 */
	private void stopProgress(Chronometer chronometer, ProgressBar bar,
			ToggleButton audioPlayPauseImage){
		chronometer.stop();
		chronometer.invalidate();
		
		bar.setProgress(0);
		bar.invalidate();
		
		audioPlayPauseImage.setChecked(false);	
		audioPlayPauseImage.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
	}	
	
	/**
	 * Returns true as soon as one bonded device reports BOND_BONDED. Returns false on a device
	 * without a Bluetooth adapter or with no bonded devices. It does not check whether any device
	 * is connected.
	 */
	public boolean IsBluetoothPaired() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {

			return false;
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice bt : pairedDevices) {
				if (bt.getBondState() == BluetoothDevice.BOND_BONDED) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Re-fetches the audio service from context if the field is null. A NullPointerException from
	 * startBluetoothSco is swallowed. The mode is set to in-communication and then in-call, so it
	 * ends in MODE_IN_CALL.
	 */
	public void startBtSpeaker(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager
				.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setBluetoothScoOn(true);
		try {
			mAudioManager.startBluetoothSco();
		} catch (NullPointerException e) {

		}
		mAudioManager
				.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	/**
	 * Turns SCO off but leaves the mode at in-communication, not normal.
	 */
	public void stopBtSpeaker(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.setBluetoothScoOn(false);
		mAudioManager.stopBluetoothSco();
		mAudioManager
				.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void startSpeakerPhone(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.setSpeakerphoneOn(true);
		mAudioManager
				.setMode(AudioManager.MODE_IN_COMMUNICATION);

	}

	public void stopSpeakerPhone(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.setSpeakerphoneOn(false);
		mAudioManager
				.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	/**
	 * Forces SCO off before setting the wired-headset flag, so the two routes are not both flagged
	 * on.
	 */
	public void startHeadSetPhone(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.setBluetoothScoOn(false);
		mAudioManager.setWiredHeadsetOn(true);
		mAudioManager
				.setMode(AudioManager.MODE_NORMAL);
	}

	public void stopHeadSetPhone(Context context) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.setBluetoothScoOn(false);
		mAudioManager.setWiredHeadsetOn(false);
		mAudioManager
				.setMode(AudioManager.MODE_NORMAL);
	}
}
