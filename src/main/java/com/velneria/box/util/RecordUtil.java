/*
 * Records microphone audio to a file through one MediaRecorder at a time. start is ignored while
 * recording, and stop releases the recorder so start can run again.
 */
package com.velneria.box.util;

import android.media.MediaRecorder;

/**
 * 录制AMR语音
 */
public class RecordUtil {

	private MediaRecorder recorder;

	public void start(String path) {
		if (recorder != null) {
			return;
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	/**
	 * 音量，0到约12
	 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		// getMaxAmplitude gives the peak since the last call, at most 32767, so 32767/2700 ≈ 12.1.
		return recorder.getMaxAmplitude() / 2700.0;
	}

}
