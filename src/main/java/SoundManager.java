import com.nokia.mid.sound.Sound;

public class SoundManager implements GameEntity {
	public static boolean soundEnabled = true;
	public static boolean playing = false;
	public static int volume = 40;
	/**
	 * trackCount and tracks are sized from this array, so each path gets one Sound slot.
	 */
	public static final String[] trackPaths = new String[] { "/theme.mid", "/stonecold.mid" };
	public static int trackCount = trackPaths.length;
	public static Sound[] tracks = new Sound[trackCount];

	public SoundManager() {
		this.loadTracks();
	}

	public void loadTracks() {
		for (int i = 0; i < trackCount; i++) {
		}
	}

	public void playTrack(int trackIndex, boolean soundEnabled, boolean loop) {
	}

	public static void stopAll() {
	}
}
