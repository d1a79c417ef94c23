/*
 * Wraps one sound clip around a MAudioMediaPlayer. An object with no parents owns its player, and
 * one created with a parents reference shares that player and records how far into it the child
 * joined. setData registers the object with AudioManager and then either prepares a new player
 * asynchronously or attaches to the parent. The player's prepared, error and completion callbacks
 * then drive start and release. When an owner is released while it still has children, its first
 * child inherits the player, the remaining children and the callbacks, and playback changes are
 * reported through CoreLib by id.
 */
package kr.co.welrirex.playercore;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class AudioObject implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * Lifecycle states; a child's pause and resume read its parent's state instead of its own.
	 */
	public enum MPS_STATES {
		MPS_IDLE,
		MPS_PREPARING,
		MPS_PREPARED,
		MPS_STARTED,
		MPS_PAUSED,
		MPS_PLAYBACK_COMPLETED,
		MPS_ERROR
	}

	MPS_STATES status = MPS_STATES.MPS_IDLE;
	MAudioMediaPlayer player;
	/**
	 * Null marks this object as the player's owner, which is exactly what isParents tests.
	 */
	AudioObject parents = null;
	List<AudioObject> childs = new ArrayList<AudioObject>();
	String path;
	int id;
	boolean repeat;
	boolean record;
	/**
	 * The parent's playing time, less 300, when this child joined; getPlayingTime subtracts it and
	 * setParents rewinds by it.
	 */
	long intervalTime = 0;
	/**
	 * Multiplied by 1000 before seeking, so 2.5 seeks to 2500.
	 */
	float startSeek;
	float volume;

	@Override
	public void onPrepared(MediaPlayer mp) {
		ULog.e(AudioManager.TAG, "onPrepared: " + id + ", path: " + path);
		prepared(mp, true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ULog.e(
			AudioManager.TAG,
			"onError: " + String.format("(%s %s)", what, extra) + ", id: " + id + ", path: " + path
		);

		return error(mp, what, extra);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ULog.e(AudioManager.TAG, "onCompletion: " + id + ", path: " + path);

		completion(mp);
	}

	public AudioObject(int id, AudioObject parents) {
		this.id = id;
		this.parents = parents;
		this.intervalTime = 0;
		this.player = null;
		this.startSeek = 0.0f;
		this.volume = 1.0f;
		this.status = MPS_STATES.MPS_IDLE;
	}

	public void setChilds(AudioObject obj) {
		this.childs.add(obj);
	}

	public void removeChild(AudioObject obj) {
		if (this.childs.contains(obj)) {
			this.childs.remove(obj);
		}
	}

	public void setData(String path, float seek, float volume, boolean repeat, boolean record) {
		this.path = path;
		this.record = record;
		this.repeat = repeat;
		this.volume = volume;
		this.startSeek = seek;

		// Registered before any player exists, so the failure path below can remove it again by
		// id.
		AudioManager.addAudioObjectList(this.id, this);

		if (this.parents == null) {
			this.player = new MAudioMediaPlayer();
			this.player.setOnErrorListener(this);
			this.player.setOnPreparedListener(this);
			this.player.setOnCompletionListener(this);

			try {
				this.player.setDataSource(path);
				this.player.setLooping(repeat);
				this.player.setVolume(volume, volume);
				this.status = MPS_STATES.MPS_PREPARING;
				this.player.prepareAsync();
			} catch (IllegalArgumentException | IllegalStateException | IOException e) {
				e.printStackTrace();
				// A source that cannot be opened ends as a player error does: stopped, not played.
				this.error(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			}
		} else {
			// a child shares the parent's player and remembers its offset into it
			this.intervalTime = Math.max(0, this.parents.getPlayingTime() - 300);
			this.parents.setChilds(this);
			this.player = this.parents.player;
			// It plays along with its parent, so it restarts the player if it takes it over.
			this.status = MPS_STATES.MPS_STARTED;
		}

		// For an owner this only sends the played notification, because real playback begins later
		// when onPrepared calls start with true.
		this.prepared(this.player, false);
	}

	public boolean isEqual(String path) {
		// Trimmed, case-insensitive match; this.path is set only by setData, so that must run
		// first.
		return this.path.trim().equalsIgnoreCase(path.trim());
	}

	public boolean isEqual(int id) {
		return this.id == id;
	}

	public boolean isParents() {
		return this.parents == null;
	}

	/**
	 * Error and completion both release the object and then drop it from AudioManager's list by
	 * id.
	 */
	public boolean error(MediaPlayer mp, int what, int extra) {
		this.status = MPS_STATES.MPS_ERROR;
		this.release();
		AudioManager.removeAudioObjectList(this.id);

		return false;
	}

	public void prepared(MediaPlayer mp, boolean bStart) {
		this.start(bStart);
	}

	public void completion(MediaPlayer mp) {
		this.status = MPS_STATES.MPS_PLAYBACK_COMPLETED;
		this.release();
		AudioManager.removeAudioObjectList(this.id);
	}

	/**
	 * Seeks back from the current position, clamped at zero: at 5000, 1200 lands on 3800 and 6000
	 * lands on 0.
	 */
	public void backward(float msec) {
		if (this.player != null) {
			int ct = this.player.getCurrentPosition();
			float npos = ct - msec;
			this.player.seekTo((int)Math.max(0.0f, npos));

			if (this.status == MPS_STATES.MPS_STARTED) {
				this.player.start();
			}
		}
	}

	/**
	 * Promotes this child to owner: it adopts its siblings by pointing their parents at itself,
	 * takes the three callbacks, rewinds the shared player by intervalTime and applies its own
	 * volume. The old owner drops it from its list afterwards in release.
	 */
	public void setParents() {
		this.childs.clear();

		if (this.parents != null) {
			for (AudioObject obj : this.parents.childs) {
				if (!obj.equals(this)) {
					obj.parents = this;
					this.childs.add(obj);
				}
			}

			this.parents = null;
		}

		if (this.player != null) {
			this.player.setOnErrorListener(this);
			this.player.setOnPreparedListener(this);
			this.player.setOnCompletionListener(this);
		}

		this.backward(this.intervalTime);
		this.setVolume(this.volume);

		ULog.e(AudioManager.TAG, "setParents: " + this.id + ", intervalTime: " + this.intervalTime);
	}

	/**
	 * Only an owner touches the player, starting it and then seeking to startSeek or to the
	 * beginning; a child only takes the started state.
	 */
	public void start(boolean doPlay) {
		if (doPlay) {
			this.status = MPS_STATES.MPS_PREPARED;

			MAudioMediaPlayer player = (this.isParents() ? this.player : null);

			if (player != null) {
				player.start();

				if (startSeek > 0) {
					player.seekTo((int)(startSeek * 1000.0f));
				} else {
					player.seekTo(0);
				}
			}

			this.status = MPS_STATES.MPS_STARTED;
		} else {
			CoreLib.notifyAudioPlayed(this.id);
		}

		ULog.e(AudioManager.TAG, "start: " + this.id + ", path: " + this.path + ", doPlay: " + doPlay);
	}

	/**
	 * A child never reaches the player here; it only changes its own state and notifies.
	 */
	public boolean resume() {
		MPS_STATES status = (this.isParents() ? this.status : this.parents.status);
		MAudioMediaPlayer player = (this.isParents() ? this.player : null);

		if (status == MPS_STATES.MPS_PAUSED && player != null) {
			player.resume();
		}

		this.status = MPS_STATES.MPS_STARTED;
		CoreLib.notifyAudioResumed(this.id);

		return true;
	}

	public boolean pause() {
		MPS_STATES status = (this.isParents() ? this.status : this.parents.status);

		if (status == MPS_STATES.MPS_STARTED) {
			MAudioMediaPlayer player = (this.isParents() ? this.player : null);

			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
				}
			}
		}

		this.status = MPS_STATES.MPS_PAUSED;
		CoreLib.notifyAudioPaused(this.id);

		return true;
	}

	/**
	 * The player is stopped and freed only when no other object still shares it.
	 */
	public void release() {
		this.status = MPS_STATES.MPS_IDLE;

		if (this.isParents()) {
			if (this.childs.isEmpty()) {
				if (this.player != null) {
											if (this.player.isPlaying()) {
							this.player.stop();
						}
					this.player.release();
					this.player = null;
					}
			} else {
				// the first child takes over the shared player
				this.childs.get(0).setParents();
				this.childs.remove(0);
			}
		} else {
			// A child only detaches, and the shared player keeps running for its owner.
			this.parents.removeChild(this);
		}

		ULog.e(AudioManager.TAG, "release: " + this.id + ", path: " + this.path);
		CoreLib.notifyAudioStopped(this.id);
	}

	public void setVolume(float volume) {
		this.volume = volume;

		if (this.isParents() && this.player != null) {
			this.player.setVolume(volume, volume);
		}
	}

	/**
	 * A child reports time since it joined: an owner at 12000 with intervalTime 9700 gives 2300.
	 */
	public long getPlayingTime() {
		long time =
			this.player == null ? 0 : this.player.getPlayingTime();

		return (this.isParents() ? time : Math.max(0, time - this.intervalTime));
	}
}
