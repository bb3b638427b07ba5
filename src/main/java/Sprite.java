/*
 * Game object with 8.8 fixed-point position and velocity, a strip-sheet image, up to maxFrames
 * animation sequences and box collision. move() adds velocity to position, setHeading, setSpeed
 * and aimAt derive that velocity from an angle or a target point, and draw shows the current
 * frame's cell. active drops to 0 when the sprite leaves the screen or its owner releases it, and
 * chained and attached link sprites to one another.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames are cells of a horizontal strip, each width wide; frame picks the cell shown through a
 * clip set to the sprite's bounds.
 */
public class Sprite implements GameEntity {
	/**
	 * 0 means inactive; the kill and release methods here only ever set it to 0.
	 */
	public int active;
	// positions and velocities are 8.8 fixed point
	public int xFixed;
	public int yFixed;
	public int targetXFixed;
	public int targetYFixed;
	public int velY;
	public int velX;
	public static final int maxFrames = 10;
	public Image image;
	public int width;
	public int height;
	public int frame;
	public int frameCount;
	public int animIndex;
	public int frameIndex;
	public int angle;
	public int maxSpeed;
	public int hitPoints;
	public int kind;
	/**
	 * Each slot holds one animation sequence of frame numbers ending in -1; animIndex picks the
	 * slot.
	 */
	public int[][] frames = new int[maxFrames][];
	public int lifeTicks = 0;
	public int tick;
	public boolean wasHit;
	public Sprite chained;
	public Sprite attached;

	public Sprite(int x, int y, int width, int height, Image image) {
		this.active = 0;
		this.xFixed = x << 8;
		this.yFixed = y << 8;
		this.velX = 0;
		this.velY = 0;
		this.width = width;
		this.height = height;
		this.image = image;
		this.frame = 0;
		this.frameCount = 0;
		this.animIndex = 0;
		this.frameIndex = 0;
		this.angle = 0;
	}

	public void addFrame(int[] sequence) {
		// Slots fill in call order; an eleventh call indexes past maxFrames and throws
		// ArrayIndexOutOfBoundsException.
		this.frames[this.frameCount] = sequence;
		++this.frameCount;
	}

	// returns true when the sequence hits its -1 terminator and restarts
	public boolean advanceFrame() {
		// The sequence must contain -1, or frameIndex runs off its end. With {0, 1, 2, -1}
		// successive calls show 0, 1, 2, then 0 returning true, and frameIndex is left at 0, so
		// the next call reads index 0 again.
		this.frame = this.frames[this.animIndex][this.frameIndex];
		if (this.frame == -1) {
			this.frameIndex = 0;
			this.frame = this.frames[this.animIndex][this.frameIndex];
			return true;
		} else {
			++this.frameIndex;
			return false;
		}
	}

	/**
	 * Takes other's image and frame sequence references and restarts animation from the start;
	 * position, velocity and active are left unchanged.
	 */
	public void copyFrom(Sprite other) {
		this.width = other.width;
		this.height = other.height;
		this.image = other.image;
		this.frame = 0;
		this.frameCount = other.frameCount;
		this.animIndex = 0;
		this.frameIndex = 0;

		for (int i = 0; i < maxFrames; ++i) {
			this.frames[i] = other.frames[i];
		}

	}

	public void clipToBounds(Graphics g) {
		g.setClip(this.getX(), this.getY(), this.width, this.height);
	}

	public void draw(Graphics g) {
		this.clipToBounds(g);
		// Shifting the sheet left by frame widths puts the chosen cell under the clip set by
		// clipToBounds.
		g.drawImage(this.image, (this.xFixed >> 8) - this.frame * this.width, this.yFixed >> 8, Graphics.TOP | Graphics.LEFT);
	}

	public void move() {
		this.xFixed += this.velX;
		this.yFixed += this.velY;
	}

	public void setHeading(int angle, int speed) {
		this.angle = angle;
		// Speed arrives in whole pixels and becomes 8.8 before it is scaled by the table entry.
		speed <<= 8;
		this.velX = mulFixed(GameEntity.cosTable[angle], speed);
		this.velY = mulFixed(GameEntity.sinTable[angle], speed);
	}

	public void setSpeed(int angle, int speed) {
		speed <<= 8;
		// Only velY changes, taken from the cosine; velX keeps its value.
		this.velY = mulFixed(GameEntity.cosTable[angle], speed);
	}

	private int mulFixed(int a, int b) {
		// Shifting each factor right by 4 divides the product by 256, which keeps a product of two
		// 8.8 values in 8.8 while dropping the low 4 bits of each; 512 (2.0) times 384 (1.5) gives
		// 32 * 24 = 768 (3.0).
		return (a >> 4) * (b >> 4);
	}

	public boolean collidesTight(Sprite other) {
		return this.overlaps(other, true);
	}

	public boolean collides(Sprite other) {
		return this.overlaps(other, false);
	}

	private boolean overlaps(Sprite other, boolean tight) {
		int distX = 0;
		int shift;
		if (tight) {
			shift = 4;
		} else {
			shift = 2;
		}

		// Each half-size shrinks by size >> shift: for a 16-pixel sprite, shift 4 (collidesTight)
		// gives 8 - 1 = 7 and shift 2 (collides) gives 8 - 4 = 4, so two such sprites hit when
		// their centers are under 14 or under 8 pixels apart.
		int halfW = (this.width >> 1) - (this.width >> shift);
		int halfH = (this.height >> 1) - (this.height >> shift);
		int otherHalfW = (other.width >> 1) - (other.width >> shift);
		int otherHalfH = (other.height >> 1) - (other.height >> shift);
		// The center is taken as x plus the reduced half-size, not plus width / 2.
		int centerX = (this.xFixed >> 8) + halfW;
		int centerY = (this.yFixed >> 8) + halfH;
		int otherCenterX = (other.xFixed >> 8) + otherHalfW;
		int otherCenterY = (other.yFixed >> 8) + otherHalfH;
		distX = Math.abs(otherCenterX - centerX);
		int distY = Math.abs(otherCenterY - centerY);
		return distX < halfW + otherHalfW && distY < halfH + otherHalfH;
	}

	public void setPosition(int x, int y) {
		this.xFixed = x << 8;
		this.yFixed = y << 8;
	}

	public void setTarget(int x, int y) {
		this.targetXFixed = x << 8;
		this.targetYFixed = y << 8;
	}

	public int getX() {
		return this.xFixed >> 8;
	}

	public int getY() {
		return this.yFixed >> 8;
	}

	public int getCenterX() {
		return this.getX() + (this.width >> 1);
	}

	public int getCenterY() {
		return this.getY() + (this.height >> 1);
	}

	public void killIfOffscreen() {
		// 176 by 132 is the playfield; the sprite is deactivated only once it lies wholly outside
		// it.
		if (this.getX() < -this.width || this.getX() > 176 || this.getY() < -this.height || this.getY() > 132) {
			this.active = 0;
		}

	}

	public void killIfLeftOfScreen() {
		if (this.getX() < -this.width) {
			this.active = 0;
		}

	}

	/**
	 * Deactivates the attached sprite as well as unlinking it, whereas clearAttached only drops
	 * the reference.
	 */
	public void releaseAttached() {
		if (this.attached != null) {
			this.attached.active = 0;
			this.attached = null;
		}

	}

	public void clearChained() {
		if (this.chained != null) {
			this.chained = null;
		}

	}

	public void clearAttached() {
		if (this.attached != null) {
			this.attached = null;
		}

	}

	public void rotate(int delta) {
		this.angle += delta;
		// One correction of 360 each way keeps angle within 0..359, as long as delta lies within
		// -360..360.
		if (this.angle > 359) {
			this.angle -= 360;
		}

		if (this.angle < 0) {
			this.angle += 360;
		}

	}

	public void aimAt(int targetX, int targetY) {
		// dx and dy are measured from the sprite's top-left corner, not its center, to the target
		// point.
		int dx = ShooterCanvas.fromFixed(ShooterCanvas.toFixed(targetX) - this.xFixed);
		int dy = ShooterCanvas.fromFixed(ShooterCanvas.toFixed(targetY) - this.yFixed);
		int distance = ShooterCanvas.squareRoot(dx * dx + dy * dy);
		dx = ShooterCanvas.toFixed(dx);
		dy = ShooterCanvas.toFixed(dy);
		distance = ShooterCanvas.toFixed(distance);
		// Both components are divided by the same distance, so their ratio and hence the direction
		// toward the target are kept; a target at the sprite's own position gives 0 as the
		// divisor.
		this.velX = ShooterCanvas.fixedDivide(dx, distance);
		this.velY = ShooterCanvas.fixedDivide(dy, distance);
	}
}
