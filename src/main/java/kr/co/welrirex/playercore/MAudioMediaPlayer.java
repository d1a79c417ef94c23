/*
 * MediaPlayer that keeps a wall-clock start time with paused spans skipped, while getPlayingTime
 * reports the player's own position.
 */
package kr.co.welrirex.playercore;

import android.media.MediaPlayer;

import java.util.Calendar;

public class MAudioMediaPlayer extends MediaPlayer {
	long startTime;
	long pausedTime;
	int seekTo;
	
	public MAudioMediaPlayer() {
		super();
		startTime = 0;
		pausedTime = 0;
		seekTo = 0;
	}
	
	@Override
	public void start() throws IllegalStateException {
		super.start();
		if (pausedTime > 0)	return;
		startTime = Calendar.getInstance().getTimeInMillis();
	}
	
	public void seekTo(int msec) throws IllegalStateException {
		seekTo = msec;
		super.seekTo(msec);
		
	}
	
	public void resume() throws IllegalStateException {
		super.start();
		// Shifts the start forward by the pause length: started at 1000 ms, paused at 5000 and
		// resumed at 8000 gives a start of 4000.
		if (pausedTime != 0) startTime += Calendar.getInstance().getTimeInMillis() - pausedTime;
		pausedTime = 0;
	}
	
	public void pause() throws IllegalStateException {
		super.pause();
		pausedTime = Calendar.getInstance().getTimeInMillis();
	}
	
	public long getPlayingTime() {
		return super.getCurrentPosition();
	}
}
