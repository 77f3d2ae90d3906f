/*
 * Plays looping MIDI music through the media API with one current player and a global volume
 * scaled by 20 to the VolumeControl level. playTrack replaces the current player, and stopMusic,
 * resumeMusic and setVolume act on it and keep musicOn in step. init prefetches a clip and starts
 * a thread whose run loop plays the players entry named by pendingTrack.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {
	private static Thread musicThread;
	private static boolean running;

	public static boolean musicOn;
	public static int volume;

	private static Player[] players;
	private static Player currentPlayer;

	/**
	 * Index into players to play on the next poll, or -1 for none.
	 */
	private static int pendingTrack = -1;
	private static MusicPlayer instance;

	public static void init() {
		if (instance == null) {
			players = new Player[2];

			try {
				players[0] = Manager.createPlayer("".getClass().getResourceAsStream("/pet.mid"), "audio/midi");
				players[0].prefetch();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}

			instance = new MusicPlayer();
			running = true;
			musicThread = new Thread(instance);
			musicThread.start();
		}
	}

	public static void stopMusic() {
		if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
			try {
				currentPlayer.stop();
				musicOn = false;
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public static void resumeMusic() {
		if (currentPlayer != null) {
			try {
				if (volume > 0) {
					currentPlayer.start();
				}

				musicOn = true;
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes any current player, then loads the resource to loop without end; at volume 0 it stays
	 * unstarted until resumeMusic or setVolume.
	 */
	public static void playTrack(String resourcePath) {
		if (currentPlayer != null) {
			if (currentPlayer.getState() == Player.STARTED) {
				try {
					currentPlayer.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}

			currentPlayer.close();
			musicOn = false;
		}

		try {
			currentPlayer = Manager.createPlayer(
					"".getClass().getResourceAsStream(resourcePath),
					"audio/midi");

			currentPlayer.setLoopCount(-1);

			if (volume <= 0) {
				return;
			}

			currentPlayer.start();
			((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(volume * 20);
			musicOn = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positive levels start the player at level * 20 (3 gives 60); 0 or less stops it. The level
	 * is kept even with no player, for the next playTrack.
	 */
	public static void setVolume(int level) {
		if (currentPlayer != null && currentPlayer.getState() != Player.CLOSED) {
			try {
				if (level > 0) {
					currentPlayer.start();
					((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(level * 20);
					musicOn = true;
				} else {
					currentPlayer.stop();
					musicOn = false;
				}
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}

		volume = level;
	}

	/**
	 * Polls every 50 ms; a MediaException skips the reset, so the clip is retried on the next
	 * poll.
	 */
	public final void run() {
		while (running) {
			if (pendingTrack > -1 && pendingTrack < players.length) {
				try {
					if (volume > 0) {
						((VolumeControl) players[pendingTrack].getControl("VolumeControl")).setLevel(volume * 20);
						players[pendingTrack].setMediaTime(0L);
						players[pendingTrack].start();
					}

					pendingTrack = -1;
				} catch (MediaException e) {
				}
			}

			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}
}
