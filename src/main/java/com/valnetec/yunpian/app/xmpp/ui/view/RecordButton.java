/*
 * Button that records an AMR voice clip while pressed. ACTION_DOWN starts a MediaRecorder writing
 * to a new file in the app's files directory; ACTION_UP, ACTION_CANCEL or the 60-second limit stop
 * it through finishRecord. finishRecord passes the path and whole seconds to the finished
 * listener, or deletes the file when the user cancelled, stopping failed or the clip ran under a
 * second. A non-null mRecorder marks a recording in progress, so finishRecord does nothing when
 * none is running.
 */
package com.valnetec.yunpian.app.xmpp.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;

import java.io.File;
import java.io.IOException;

/**
 * Press and hold to record a voice message, release to send it. Lifting the finger above the
 * button cancels; a recording under a second is dropped. At most 60 seconds are recorded.
 */
public class RecordButton extends Button {

	public interface OnStartRecordListener {
		void onStartRecord();
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	/**
	 * Limit passed to setMaxDuration; reaching it ends the recording as a normal send.
	 */
	private static final int MAX_MS = 60 * 1000;

	private OnStartRecordListener mStartListener;
	private OnFinishedRecordListener mFinishedListener;
	/**
	 * Cleaned peer id used in file names; empty until setToJID is called.
	 */
	private String mToJid = "";
	private MediaRecorder mRecorder;
	private String mFile;
	private long mStartTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.record_press_to_talk);
	}

	public void setOnStartRecordListener(OnStartRecordListener listener) {
		mStartListener = listener;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mFinishedListener = listener;
	}

	/** The peer the recordings are for; it is part of each file's name. */
	public void setToJID(String jid) {
		// Every character other than letters, digits, dot, underscore or hyphen becomes an
		// underscore, so "a@b/c" becomes "a_b_c".
		mToJid = jid == null ? "" : jid.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Asks for the microphone permission when it is not yet granted. */
	public void recordPermission() {
		// The request needs an Activity; from any other context nothing is asked.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				&& getContext() instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) getContext(), new String[] { Manifest.permission.RECORD_AUDIO }, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			return true;
		case MotionEvent.ACTION_UP:
			// A negative y means the finger was lifted above the button's top edge, which cancels.
			finishRecord(event.getY() < 0);
			return true;
		case MotionEvent.ACTION_CANCEL:
			finishRecord(true);
			return true;
		}
		// Every event is consumed, so the button handles the whole gesture itself.
		return true;
	}

	private void startRecord() {
		if (mStartListener != null) {
			mStartListener.onStartRecord();
		}
		// The timestamp keeps file names for the same peer distinct.
		mFile = getContext().getFilesDir() + "/voice_" + mToJid + "_" + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile);
			mRecorder.setMaxDuration(MAX_MS);
			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// Only the max-duration notice ends the recording; other info codes are
					// ignored.
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						finishRecord(false);
					}
				}
			});
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(getContext(), R.string.record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Taken only after start succeeded; elapsedRealtime is not affected by wall-clock changes.
		mStartTime = SystemClock.elapsedRealtime();
		setText(R.string.record_release_to_send);
	}

	private void finishRecord(boolean cancel) {
		if (mRecorder == null) {
			return;
		}
		// Truncated to whole seconds: 1.9 seconds gives 1, 0.8 gives 0.
		int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
		try {
			// stop throws when no valid audio was captured; the clip is then treated as cancelled.
			mRecorder.stop();
		} catch (RuntimeException e) {
			cancel = true;
		}
		mRecorder.release();
		mRecorder = null;
		setText(R.string.record_press_to_talk);
		// The too-short toast is shown only for an intended send.
		if (!cancel && seconds < 1) {
			Toast.makeText(getContext(), R.string.record_too_short, Toast.LENGTH_SHORT).show();
			cancel = true;
		}
		if (cancel) {
			// Deleting the file keeps cancelled or failed clips from piling up.
			new File(mFile).delete();
		} else if (mFinishedListener != null) {
			mFinishedListener.onFinishedRecord(mFile, seconds);
		}
	}
}
