package com.nokia.mid.sound;

/**
 * Stand-in for the phone's speaker (Nokia UI API): there is no sound device here, so it makes no
 * sound and only keeps the state that the calls leave.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	private int state = SOUND_STOPPED;
	private int gain;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
		this.state = SOUND_PLAYING;
	}

	public void stop() {
		this.state = SOUND_STOPPED;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public int getState() {
		return this.state;
	}
}
