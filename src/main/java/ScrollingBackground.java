/*
 * Draws one image at an 8.8 fixed-point position and moves it by a fixed-point velocity on each
 * scroll() call; MenuScreen pairs two instances one image width apart so the strip appears
 * endless.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingBackground implements GameEntity {
	public Image img;
	public int yFixed = 0;
	public int xFixed = 0;
	public int velX = 0;
	public int velY = 0;

	public ScrollingBackground(Image img) {
		this.img = img;
	}

	public void draw(Graphics g) {
		// The clip is 176 by 132 from the image's current top, so only that area is painted.
		g.setClip(0, this.yFixed >> 8, 176, 132);
		g.drawImage(this.img, this.xFixed >> 8, this.yFixed >> 8, Graphics.TOP | Graphics.LEFT);
	}

	public void scroll() {
		this.xFixed += this.velX;
		this.yFixed += this.velY;
		// wrap around once the image has scrolled fully off the left edge
		if (this.xFixed >> 8 < -this.img.getWidth()) {
			// Jumps two image widths right, past the partner copy one width ahead; with a
			// 176-pixel image, an x just under -176 becomes just under +176.
			this.xFixed += 256 * this.img.getWidth() * 2;
		}

	}
}
