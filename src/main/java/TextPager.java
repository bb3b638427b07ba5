/*
 * Splits text into word-wrapped pages with paginate and draws one page at a time with drawPager,
 * along with an n/m counter and blinking arrows that mark earlier or later pages. Page size and
 * the arrow image are static, set by the constructor and by MenuScreen, so every caller shares
 * them. paginate measures each word as its character count times the font's charWidth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPager implements GameEntity {
	public int originX;
	public int originY;
	public static int pageWidth;
	public static int pageHeight;
	public static Image arrowImage;

	public TextPager(int originX, int originY, int width, int height) {
		this.originX = originX;
		this.originY = originY;
		pageWidth = width;
		pageHeight = height;
	}

	public static void drawPager(Graphics g, BitmapFont font, TextPages pages, int x, int y) {
		int arrowX = 0;
		int arrowY = 0;
		// The counter goes one text line below the page area, for example "1/3" at y + 84 +
		// charHeight with a page height of 84.
		font.drawText(g, (pages.currentIndex + 1) + "/" + pages.pageCount, x, y + pageHeight + font.charHeight);
		font.drawWrapped(g, pages.currentPage(), x, y);
		// Resets the clip left by the text drawing before each arrow sets its own.
		g.setClip(0, 0, 176, 132);
		// Arrows blink with frameCounter; the lower arrow uses sheet column 24 and the upper one
		// column 32.
		if (pages.currentIndex < pages.pageCount - 1 && ShooterCanvas.frameCounter < 6) {
			// The down arrow shares the counter's line at the right edge of the page.
			arrowX = x + pageWidth - 8;
			arrowY = y + pageHeight + font.charHeight;
			g.setClip(arrowX, arrowY, 8, 8);
			g.drawImage(arrowImage, arrowX - 24, arrowY, Graphics.TOP | Graphics.LEFT);
		}

		// The up arrow sits 8 pixels above the page and shows only past the first page.
		if (pages.currentIndex > 0 && pages.pageCount > 1 && ShooterCanvas.frameCounter < 6) {
			arrowX = x + pageWidth - 8;
			arrowY = y - 8;
			g.setClip(arrowX, arrowY, 8, 8);
			g.drawImage(arrowImage, arrowX - 32, arrowY, Graphics.TOP | Graphics.LEFT);
		}

	}

	// splits text into word-wrapped pages of at most maxWidth by maxHeight pixels
	public static TextPages paginate(String text, BitmapFont font, int maxWidth, int maxHeight) {
		// Room for 10 pages; text that needs more indexes past this array and throws.
		String[] pages = new String[10];
		boolean more = true;
		int pageCount = 1;
		int lineY = 0;
		int lineWidth = 0;
		int pos = 0;

		for (int i = 0; i < 10; ++i) {
			pages[i] = "";
		}

		char[] chars = text.toCharArray();

		// lineWidth and lineY track the pixel position on the current line and page; passing
		// maxWidth inserts '\n' and reaching maxHeight moves to the next page slot.
		while (more) {
			String word = "";
			char c;
			do {
				// Reads one word, stopping after a space, a newline or the last character; spaces
				// are dropped but a newline stays in the word, so it reaches the page text for
				// drawWrapped. Empty text fails here on chars[0].
				c = chars[pos];
				if (c != ' ') {
					word += c;
				}

				++pos;
			} while (c != ' ' && pos < chars.length && c != '\n');

			if (c == '\n') {
				// The text may end with its newline.
				if (pos >= chars.length) {
					more = false;
				}

				if (lineWidth + word.length() * font.charWidth > maxWidth) {
					pages[pageCount - 1] += '\n';
					lineY += font.charHeight;
					if (lineY >= maxHeight) {
						lineY = 0;
						++pageCount;
						pages[pageCount - 1] += word + " ";
						lineWidth = word.length() * font.charWidth;
						continue;
					}
				}

				pages[pageCount - 1] += word;
				// The newline ends the line, so width resets and lineY advances one line.
				lineWidth = 0;
				lineY += font.charHeight;
				if (lineY >= maxHeight) {
					lineY = 0;
					++pageCount;
				}
			} else {
				// Stops after this word once no character is left unread.
				if (pos >= chars.length) {
					more = false;
				}

				// With charWidth 6 and maxWidth 168, a line at 150 plus a 4-letter word (24)
				// reaches 174, so a '\n' goes in first and lineWidth restarts at 24; one more
				// charWidth is then added for the trailing space.
				if ((lineWidth += word.length() * font.charWidth) > maxWidth) {
					lineWidth = word.length() * font.charWidth;
					pages[pageCount - 1] += '\n';
					lineY += font.charHeight;
					if (lineY >= maxHeight) {
						lineY = 0;
						++pageCount;
					}
				}

				lineWidth += font.charWidth;
				pages[pageCount - 1] += word + " ";
			}
		}

		return new TextPages(pageCount, pages);
	}
}
