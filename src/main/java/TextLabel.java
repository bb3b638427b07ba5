/*
 * Menu label whose text is uppercased once; drawing centers it through BitmapFont.drawCentered, so
 * x only places MenuScreen's cursor.
 */
import javax.microedition.lcdui.Graphics;

public class TextLabel implements GameEntity {
	public int x;
	public int y;
	public String text;

	public TextLabel(int x, int y, String text) {
		this.x = x;
		this.y = y;
		this.text = text.toUpperCase();
	}

	public void draw(Graphics g, BitmapFont font) {
		font.drawCentered(g, this.text, this.y);
	}

	public int width(BitmapFont font) {
		return font.textWidth(this.text);
	}
}
