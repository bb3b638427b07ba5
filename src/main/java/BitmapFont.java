/*
 * Draws text from one horizontal sprite sheet of fixed-size glyph cells: a character's position in
 * charset picks a cell, and a clip one cell wide lets only that cell show. drawText is the core
 * path, while drawCentered picks a start x, drawTyped reveals a growing prefix and drawWrapped
 * also handles line breaks with the same cell lookup. drawTyped keeps its progress in typedIndex,
 * typeTicks and typedText, so reset() must run before each new typed string.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont implements GameEntity {
	public int charWidth;
	public Image sheet;
	public String upperCharset;
	/**
	 * Glyph order on the sheet: the character at index n sits in the cell starting n*charWidth
	 * pixels from the sheet's left edge.
	 */
	public final String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!?/- @\u00A9";
	public int charHeight;

	public BitmapFont(int charWidth, int charHeight, Image sheet) {
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		// Lookups use this uppercased copy, and every draw method uppercases its input too, so
		// lowercase text finds the same cells.
		this.upperCharset = this.charset.toUpperCase();
		this.sheet = sheet;
	}

	public void drawText(Graphics g, String text, int x, int y) {
		int charIndex = 0;
		char[] charArray = text.toUpperCase().toCharArray();

		for (int i = 0; i < charArray.length; ++i) {
			// A character missing from the charset gives -1, which places the sheet one cell to
			// the right of the clip, so that cell stays blank while x still advances.
			charIndex = this.upperCharset.indexOf(charArray[i]);
			g.setClip(x, y, this.charWidth, this.charHeight);
			// Shifting the sheet left by charIndex cells puts the wanted glyph under the clip;
			// index 2 with charWidth 8 draws the sheet at x - 16.
			g.drawImage(this.sheet, x - charIndex * this.charWidth, y, Graphics.TOP | Graphics.LEFT);
			x += this.charWidth;
		}

	}

	public int typedIndex = 0;
	public int typeTicks = 0;
	public String typedText;

	/**
	 * Must run before drawTyped starts a string, because drawTyped appends to typedText and this
	 * is where it becomes empty.
	 */
	public void reset() {
		this.typedIndex = 0;
		this.typeTicks = 0;
		this.typedText = "";
	}

	// reveals one more character every second call
	public void drawTyped(Graphics g, String text, int x, int y) {
		char[] chars = text.toUpperCase().toCharArray();
		// Once typedIndex reaches the text length nothing more is appended, but the whole typed
		// text keeps being drawn on every call.
		if (this.typedIndex < text.length() && ++this.typeTicks > 1) {
			this.typeTicks = 0;
			this.typedText += chars[this.typedIndex];
			++this.typedIndex;
		}

		this.drawText(g, this.typedText, x, y);
	}

	public void drawCentered(Graphics g, String text, int y) {
		int offset = 0;
		if (text.length() % 2 > 0) {
			offset = this.charWidth / 2;
		}

		// 88 is half the 176-pixel screen width used elsewhere; with charWidth 8, "NO" starts at
		// 88 - 8 = 80 and "YES" at 88 - 8 - 4 = 76, so both are centered on 88.
		this.drawText(g, text, 88 - text.length() / 2 * this.charWidth - offset, y);
	}

	public void drawWrapped(Graphics g, String text, int x, int y) {
		int charIndex = 0;
		char[] chars = text.toUpperCase().toCharArray();
		int cursorX = x;

		for (int i = 0; i < text.length(); ++i) {
			charIndex = this.upperCharset.indexOf(chars[i]);
			// A newline draws nothing and returns the cursor to the starting x one charHeight
			// lower; the page text built by TextPager.paginate relies on this for its line breaks.
			if (chars[i] == '\n') {
				cursorX = x;
				y += this.charHeight;
			} else {
				g.setClip(cursorX, y, this.charWidth, this.charHeight);
				g.drawImage(this.sheet, cursorX - charIndex * this.charWidth, y, Graphics.TOP | Graphics.LEFT);
				cursorX += this.charWidth;
			}
		}

	}

	public int textWidth(String text) {
		// Every glyph has the same width, so the pixel width is the character count times
		// charWidth.
		return text.length() * this.charWidth;
	}
}
