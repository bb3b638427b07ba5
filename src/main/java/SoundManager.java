/*
 * Loads each resource in trackPaths into a Nokia Sound once, at construction, and plays one at a
 * time: playTrack stops every track before starting the requested one. soundEnabled is a global
 * switch, set from the sound menu, that playTrack checks together with its own argument.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SoundManager implements GameEntity {
	public static boolean soundEnabled = true;
	public static boolean playing = false;
	public static int volume = 40;
	public static final String[] trackPaths = new String[] { "/theme.mid", "/stonecold.mid" };
	public static int trackCount = trackPaths.length;
	public static Sound[] tracks = new Sound[trackCount];

	public SoundManager() {
		this.loadTracks();
	}

	public void loadTracks() {
		for (int i = 0; i < trackCount; i++) {
			try {
				// A failure while loading is caught per track and printed, leaving that slot of
				// tracks null while later tracks still load.
				InputStream in = this.getClass().getResourceAsStream(trackPaths[i]);
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				int b;
				// The whole resource is read into memory because Sound takes its data as one byte
				// array.
				while ((b = in.read()) != -1) {
					data.write(b);
				}
				in.close();
				tracks[i] = new Sound(data.toByteArray(), Sound.FORMAT_TONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playTrack(int trackIndex, boolean soundEnabled, boolean loop) {
		stopAll();
		// Both the global flag and the caller's flag must be true; otherwise every track stays
		// stopped and playing stays false.
		if (SoundManager.soundEnabled && soundEnabled) {
			tracks[trackIndex].setGain(volume);
			// a loop count of 0 repeats for ever
			tracks[trackIndex].play(loop ? 0 : 1);
			playing = true;
		}
	}

	public static void stopAll() {
		for (int i = 0; i < trackCount; i++) {
			tracks[i].stop();
		}
		playing = false;
	}
}
