/*
 * Runs one playback session, from the launch intent to a single result code. onCreate reads the
 * paths, the play type and optional DRM extras, builds a black full-screen VideoView with a seek
 * bar along the bottom, and then branches. A list is walked by playNext, a URL is played directly,
 * and a download is run by a DownloadTask whose callbacks start playback once enough of the file
 * is on disk. Local .mpu files and files still downloading are played through a loopback WebServer
 * rather than directly. A 500 ms ticker keeps the seek bar in step and cuts a preview short, and
 * every exit goes through finishWithResult.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.norvilix.angelplayer.progressivedownload.DownloadCallback;
import com.norvilix.angelplayer.progressivedownload.DownloadTask;
import com.norvilix.angelplayer.progressivedownload.DownloadableItem;
import com.norvilix.angelplayer.progressivedownload.NorvilixAppPort;
import com.norvilix.angelplayer.progressivedownload.PreviewPolicy;
import com.norvilix.angelplayer.progressivedownload.ProgressPopup;
import com.norvilix.angelplayer.progressivedownload.WebServer;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineDrm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The player every AngelPlayerManager start opens. Play types: 1 local file, 2 list in order,
 * 3 streaming URL, 4 progressive download, 5 its preview. It always ends with a result: RESULT_OK
 * when played to the end or backed out, RESULT_CANCELED when nothing could play.
 */
public class AngelPlayerAct extends Activity implements DownloadCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "AngelPlayerAct";
	private static final String KEY = "com.norvilix.angelplayer.";
	/**
	 * Milliseconds between the seek bar updates posted by m_UpdateProgress.
	 */
	private static final int PROGRESS_INTERVAL = 500;

	public static boolean firstPlay = false;

	VideoView m_VideoView;
	AngelSeekBar m_SeekBar;
	ProgressPopup m_ProgressPopup;
	WebServer m_WebServer;
	DownloadTask m_DownloadTask;
	final Handler m_Handler = new Handler();

	ArrayList<String> m_arrContentPath;
	int m_nPlayType;
	/**
	 * playNext pre-increments, so starting at -1 makes item 0 the first one tried.
	 */
	int m_nIndex = -1;
	DrmVideoInfo m_DrmVideoInfo;
	/**
	 * Absolute path of the downloaded file; it is also the path part of the local server URL that
	 * plays it.
	 */
	String m_strProgressiveFile;
	/**
	 * Last percent the download reported; each tick reapplies it, because the secondary bar is
	 * scaled by a maximum that changes once the duration is known.
	 */
	int m_nDownloadPercent;
	/**
	 * Set as soon as play is called. It decides OK or CANCELED when a list runs out or a download
	 * fails, and it stops playProgressive from starting a second time.
	 */
	boolean m_bPlayed;
	/**
	 * Keeps finishWithResult to one run, and keeps a late download callback from starting playback
	 * after the player has ended.
	 */
	boolean m_bFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		m_arrContentPath = intent.getStringArrayListExtra(KEY + "INTENTKEY_CONTENT_PATH");
		// A missing extra becomes an empty list, so every play type below ends with
		// RESULT_CANCELED instead of failing on null.
		if (m_arrContentPath == null) m_arrContentPath = new ArrayList<>();
		m_nPlayType = intent.getIntExtra(KEY + "PLAYTYPE", 1);
		// DRM details exist only when the app id extra is present; without them, .wvm items play
		// with no rights request.
		if (intent.hasExtra(KEY + "INTENTKEY_DRM_APPID")) {
			m_DrmVideoInfo = new DrmVideoInfo();
			m_DrmVideoInfo.appId = intent.getStringExtra(KEY + "INTENTKEY_DRM_APPID");
			m_DrmVideoInfo.contentId = intent.getStringExtra(KEY + "INTENTKEY_DRM_CONTENTID");
			m_DrmVideoInfo.type = intent.getStringExtra(KEY + "INTENTKEY_DRM_TYPE");
			m_DrmVideoInfo.store = intent.getStringExtra(KEY + "INTENTKEY_DRM_STORE");
			m_DrmVideoInfo.isPurchasedItem = intent.getBooleanExtra(KEY + "INTENTKEY_DRM_PURCHASEDITEM", false);
			m_DrmVideoInfo.deviceId = intent.getStringExtra(KEY + "INTENTKEY_DRM_DEVICEID");
			m_DrmVideoInfo.locale = intent.getStringExtra(KEY + "INTENTKEY_DRM_LOCALE");
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		m_VideoView = new VideoView(this);
		root.addView(m_VideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		m_SeekBar = new AngelSeekBar(this);
		root.addView(m_SeekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		m_VideoView.setOnPreparedListener(this);
		m_VideoView.setOnCompletionListener(this);
		m_VideoView.setOnErrorListener(this);
		m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek; the ticker's own setProgress calls arrive with
				// fromUser false and so never seek back.
				if (fromUser) m_VideoView.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		m_ProgressPopup = new ProgressPopup(this);

		// Types 1 and 2 and any unknown value go to playNext; type 1 differs from 2 only in
		// onCompletion, which ends the player instead of advancing.
		switch (m_nPlayType) {
			case 3:
				startStreaming();
				break;
			case 4:
			case 5:
				startProgressiveDownload(m_nPlayType == 5);
				break;
			default:
				playNext();
				break;
		}
	}

	/**
	 * Only the first path is used; the popup stays up until onPrepared or onError dismisses it.
	 */
	void startStreaming() {
		if (m_arrContentPath.isEmpty() || m_arrContentPath.get(0) == null) {
			finishWithResult(RESULT_CANCELED);
			return;
		}
		m_ProgressPopup.show();
		play(m_arrContentPath.get(0));
	}

	/** Plays the next item that exists and may be played; after the last one the player ends. */
	void playNext() {
		// Example: [a.mp4, null, /missing.mp4, b.mp4] plays a; on completion the index steps past
		// the null and the absent file and plays b; the next call runs the index to 4 and ends
		// with RESULT_OK because something played.
		while (++m_nIndex < m_arrContentPath.size()) {
			String path = m_arrContentPath.get(m_nIndex);
			if (path == null || !new File(path).isFile() || !AngelPlayerUtil.isVideoSupported(path)) {
				Log.e(TAG, "skip " + path);
				continue;
			}
			// A .wvm item whose rights request fails is skipped like an absent file rather than
			// ending the player.
			if (AngelPlayerUtil.isWvmContent(path) && m_DrmVideoInfo != null && !acquireRights(path)) {
				Log.e(TAG, "rights refused " + path);
				continue;
			}
			// An .mpu goes through the local server, which is first told the file's length; the
			// URL is the server's base URI followed by the absolute path.
			if (path.endsWith(".mpu")) {
				startWebServer(new File(path).length());
				play(m_WebServer.getServiceUri(this) + path);
			} else {
				play(path);
			}
			return;
		}
		// Also reached on the very first call when no item qualifies, and then the result is
		// RESULT_CANCELED.
		finishWithResult(m_bPlayed ? RESULT_OK : RESULT_CANCELED);
	}

	boolean acquireRights(String path) {
		// The shared DRM info is pointed at this asset first. Every call makes a fresh
		// WidevineDrm, using the app's files directory as the personalize directory, and registers
		// the portal again. Only DrmManagerClient.ERROR_NONE counts as granted.
		m_DrmVideoInfo.assetUri = path;
		WidevineDrm widevineDrm = new WidevineDrm(this, getFilesDir().getPath());
		widevineDrm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
		return widevineDrm.acquireRights(m_DrmVideoInfo) == DrmManagerClient.ERROR_NONE;
	}

	void play(String path) {
		Log.e(TAG, "play " + path);
		// Marks the session as played as soon as playback is requested, before the video is
		// prepared.
		m_bPlayed = true;
		m_VideoView.setVideoPath(path);
		m_VideoView.start();
		// Removing any pending tick before posting keeps a single ticker running when a list moves
		// on to its next item.
		m_Handler.removeCallbacks(m_UpdateProgress);
		m_Handler.postDelayed(m_UpdateProgress, PROGRESS_INTERVAL);
	}

	/** Serves local files (an .mpu, or a file still being downloaded) with the given length. */
	void startWebServer(long fileLength) {
		try {
			// The server is created and started once and reused for later items; each call only
			// updates the length it serves.
			if (m_WebServer == null) {
				m_WebServer = new WebServer(NorvilixAppPort.getAppPort(this));
				m_WebServer.start();
			}
			m_WebServer.setFileLength(fileLength);
		} catch (IOException e) {
			Log.e(TAG, "web server: " + e.getMessage());
		}
	}

	final Runnable m_UpdateProgress = new Runnable() {
		@Override
		public void run() {
			int position = m_VideoView.getCurrentPosition();
			// A preview (type 5) ends with RESULT_OK once the position reaches
			// PreviewPolicy.TIME_PREVIEW. The check runs only on ticks, so playback can pass that
			// point by up to one interval.
			if (m_nPlayType == 5 && position >= PreviewPolicy.TIME_PREVIEW) {
				m_VideoView.stopPlayback();
				finishWithResult(RESULT_OK);
				return;
			}
			// The maximum is set before the percent is reapplied, so the secondary bar is scaled
			// against the current duration.
			m_SeekBar.setMax(m_VideoView.getDuration());
			onDownloadPercent(null, m_nDownloadPercent);
			m_SeekBar.setProgress(position);
			// Reposts itself until release removes it.
			m_Handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	void startProgressiveDownload(boolean isPreview) {
		if (m_arrContentPath.isEmpty() || m_arrContentPath.get(0) == null) {
			finishWithResult(RESULT_CANCELED);
			return;
		}
		DownloadableItem item = new DownloadableItem();
		item.m_strDownloadUrl = m_arrContentPath.get(0);
		item.m_strSaveDirectory = getIntent().getStringExtra(KEY + "INTENTKEY_PROGRESSIVE_DIRECTORY");
		item.m_strFileName = getIntent().getStringExtra(KEY + "INTENTKEY_PROGRESSIVE_FILENAME");
		m_strProgressiveFile = new File(item.m_strSaveDirectory, item.m_strFileName).getAbsolutePath();

		// Seeking stays off until the whole file is present, since only part of it may be on disk.
		m_SeekBar.setSeekable(false);
		m_ProgressPopup.show();
		m_DownloadTask = new DownloadTask(this, this, isPreview, 0);
		m_DownloadTask.execute(item);
	}

	void playProgressive(long fullLength) {
		// Several callbacks lead here (the initial buffer, then completion or an existing file),
		// so only the first one starts playback.
		if (m_bFinished || m_bPlayed) return;
		m_ProgressPopup.dismiss();
		if (AngelPlayerUtil.isWvmContent(m_strProgressiveFile) && m_DrmVideoInfo != null && !acquireRights(m_strProgressiveFile)) {
			Log.e(TAG, "rights refused " + m_strProgressiveFile);
			finishWithResult(RESULT_CANCELED);
			return;
		}
		// The server gets the full length so it can answer for the whole file while the download
		// is still filling it.
		startWebServer(fullLength);
		play(m_WebServer.getServiceUri(this) + m_strProgressiveFile);
	}

	void endProgressive() {
		m_ProgressPopup.dismiss();
		// If playback had already started, a failed or cancelled download leaves it playing
		// whatever is on disk.
		if (!m_bPlayed) finishWithResult(RESULT_CANCELED);
	}

	@Override
	public void onDownloadStart(DownloadableItem item, long fullLength, boolean localPlay) {
		Log.e(TAG, "download start " + fullLength);
	}

	@Override
	public void onDownloadIntialBuffered(DownloadableItem item, final long fullLength) {
		// DownloadCallback delivers this one on the worker thread, so playback is started on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playProgressive(fullLength);
			}
		});
	}

	@Override
	public void onDownloadPercent(DownloadableItem item, int percent) {
		// Kept, and shown again whenever the maximum changes.
		m_nDownloadPercent = percent;
		// Example: with a maximum of 600000 and 40 percent, the secondary progress is 600000 * 40
		// / 100 = 240000.
		m_SeekBar.setSecondaryProgress(m_SeekBar.getMax() * percent / 100);
	}

	@Override
	public void onDownloadComplete(DownloadableItem item, boolean isPreview, long fullLength, boolean localPlay) {
		// A preview download stays unseekable and its bar is not filled.
		if (!isPreview) {
			m_SeekBar.setSeekable(true);
			onDownloadPercent(item, 100);
		}
		playProgressive(fullLength);
	}

	@Override
	public void onDownloadAlreadyExist(DownloadableItem item, long fullLength, boolean localPlay) {
		// A file already fully on disk is seekable and fully buffered from the start.
		m_SeekBar.setSeekable(true);
		onDownloadPercent(item, 100);
		playProgressive(fullLength);
	}

	@Override
	public void onDownloadPreviewFileExist(DownloadableItem item, long fullLength, long previewLength) {
		playProgressive(fullLength);
	}

	@Override
	public void onDownloadNetworkError(DownloadableItem item, int errorCode) {
		Log.e(TAG, "download error " + errorCode);
		endProgressive();
	}

	@Override
	public void onDownloadNotEnoughMemory(DownloadableItem item) {
		endProgressive();
	}

	@Override
	public void onDownloadUserCancel(DownloadableItem item) {
		endProgressive();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		m_ProgressPopup.dismiss();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only a list advances; a single item ends the player with RESULT_OK.
		if (m_nPlayType == 2)
			playNext();
		else
			finishWithResult(RESULT_OK);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "play error " + what + "/" + extra);
		// In a list a broken item is skipped; otherwise the popup is dismissed and the player ends
		// as canceled.
		if (m_nPlayType == 2) {
			playNext();
		} else {
			m_ProgressPopup.dismiss();
			finishWithResult(RESULT_CANCELED);
		}
		// Returning true marks the error as handled, so the VideoView shows no error dialog and
		// does not also call onCompletion.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaving with back counts as a normal end, even before anything has played.
		finishWithResult(RESULT_OK);
	}

	void finishWithResult(int resultCode) {
		// Completion, errors, back and download failures can all arrive; only the first result is
		// kept.
		if (m_bFinished) return;
		m_bFinished = true;
		// Released before finish, so the fixed-port server stops at once rather than waiting for
		// onDestroy.
		release();
		setResult(resultCode);
		finish();
	}

	/** Stops the local server and the download; the port is fixed, so the next player needs it. */
	void release() {
		// Each resource is nulled once stopped, so the later call from onDestroy only removes
		// callbacks and dismisses the popup again.
		m_Handler.removeCallbacks(m_UpdateProgress);
		if (m_WebServer != null) {
			m_WebServer.stop();
			m_WebServer = null;
		}
		if (m_DownloadTask != null) {
			m_DownloadTask.cancel(true);
			m_DownloadTask = null;
		}
		m_ProgressPopup.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Covers an activity that is destroyed without passing through finishWithResult.
		release();
		super.onDestroy();
	}
}
