package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API: a Canvas that shows itself full screen.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		this.setFullScreenMode(true);
	}
}
