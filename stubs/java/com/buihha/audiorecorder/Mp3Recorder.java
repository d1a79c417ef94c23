package com.buihha.audiorecorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library (not served, and there is no microphone here): a
 * recording makes the file at the given path; one recorder records again and again.
 */
public class Mp3Recorder {
	File recording;

	public void startRecording(String path) throws IOException {
		if (recording != null) throw new IOException("already recording");
		File file = new File(path);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + path);
		recording = file;
	}

	public void stopRecording() throws IOException {
		if (recording == null) throw new IOException("not recording");
		recording = null;
	}
}
