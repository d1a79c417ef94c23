package com.buihha.audiorecorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library (not served, and there is no microphone here): a
 * recording makes the file at the given path and, when it stops, holds what a silent microphone
 * gives for the time it ran by the device's clock: MP3 frames of silence, at least one. One
 * recorder records again and again.
 */
public class Mp3Recorder {
	/** MPEG-1 Layer III, 32 kbps, 44.1 kHz, mono: 104 bytes a frame of 1152 samples. */
	static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC0};
	static final int FRAME_BYTES = 144 * 32000 / 44100;
	static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

	File recording;
	long started;

	public void startRecording(String path) throws IOException {
		if (recording != null) throw new IOException("already recording");
		File file = new File(path);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + path);
		recording = file;
		started = SystemClock.uptimeMillis();
	}

	public void stopRecording() throws IOException {
		if (recording == null) throw new IOException("not recording");
		long frames = Math.max(1, (long) ((SystemClock.uptimeMillis() - started) / FRAME_MILLIS));
		byte[] frame = new byte[FRAME_BYTES];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		try (FileOutputStream out = new FileOutputStream(recording)) {
			for (long i = 0; i < frames; i++) out.write(frame);
		} finally {
			recording = null;
		}
	}
}
