/*
 * Runs the title and pause menus as a small state machine drawn over two side-by-side copies of a
 * scrolling background. open() installs one of the shared static label arrays with its title,
 * state and parent state; activateSelected() acts on the selected index according to the current
 * state; goBack() rebuilds the parent menu from parentState. Help and About hide the item list and
 * page through text built by TextPager.paginate instead. The label arrays are built once in the
 * static block, so their order there decides what each selected index does.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements GameEntity {
	/**
	 * Items sit at FIRST_ITEM_Y and then every CURSOR_HEIGHT (16) pixels below it, as the static
	 * block lays them out.
	 */
	public static final int FIRST_ITEM_Y = 24;
	public static final int CURSOR_HEIGHT = 16;
	public static final int CENTER_X = 88;
	public static TextLabel[] mainItems;
	public static TextLabel[] optionsItems;
	public static TextLabel[] quitConfirmItems;
	public static TextLabel[] soundItems;
	public static TextLabel[] vibeItems;
	public static TextLabel[] loadConfirmItems;
	public static TextLabel[] exitConfirmItems;
	public static TextLabel[] pauseItems;
	public TextLabel[] items;
	public String title;
	public int selected = 0;
	public Font font;
	/**
	 * One of the STATE_ constants, or -1 for Help and About, which no case in activateSelected
	 * handles.
	 */
	public int state;
	/**
	 * Menu that goBack returns to; -1 means there is none, and goBack then only restores the item
	 * list.
	 */
	public int parentState;
	public ShooterCanvas game;
	/**
	 * Its constructor sets the static TextPager page size to 168 by 84, which drawPager uses for
	 * the Help and About pages.
	 */
	public TextPager panel = new TextPager(0, 0, 168, 84);
	public TextPages helpPages;
	public TextPages aboutPages;
	public TextPages currentPages;
	public boolean visible = true;
	public Image edgeImage;
	public Image cursorImage;
	public Image backgroundImage;
	public ScrollingBackground scrollerA;
	public ScrollingBackground scrollerB;
	public static final int STATE_MAIN = 0;
	public static final int STATE_OPTIONS = 1;
	public static final int STATE_QUIT_CONFIRM = 2;
	public static final int STATE_SOUND = 3;
	public static final int STATE_LOAD_CONFIRM = 4;
	public static final int STATE_VIBE = 5;
	public static final int STATE_PAUSE = 6;
	public static final int STATE_EXIT_CONFIRM = 7;
	public static final int STATE_IN_GAME_OPTIONS = 8;

	public MenuScreen(ShooterCanvas game, Image backgroundImage) {
		this.backgroundImage = backgroundImage;
		this.scrollerA = new ScrollingBackground(this.backgroundImage);
		this.scrollerB = new ScrollingBackground(this.backgroundImage);
		this.scrollerA.xFixed = 0;
		// The second copy starts one image width to the right in 8.8 fixed point, so the two tiles
		// cover the strip side by side as they scroll.
		this.scrollerB.xFixed = this.backgroundImage.getWidth() << 8;
		// -179 in 8.8 fixed point moves the background about 0.7 pixels left per frame.
		this.scrollerA.velX = -179;
		this.scrollerB.velX = this.scrollerA.velX;
		this.game = game;
		// mainItems is already filled here because the static block runs at class initialisation,
		// before any constructor.
		this.open(mainItems, "MAIN Menu", STATE_MAIN, -1);
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// game.smallFontRenderer must already exist, since paginate measures words with its cell
		// size.
		this.helpPages = TextPager.paginate("-story-\nProject a has begun! rescue the energy crystals.\n\nControls:\nD-PAD to move\nOK and 5 to toggle autofire\nPress 0 to change your ship.\ngood luck!", this.game.smallFontRenderer, 168, 84);
		this.aboutPages = TextPager.paginate("\u00A9 2005 Example Studio ltd.designed and developed by ES\nwww.examplestudio\n.example", this.game.smallFontRenderer, 168, 84);
		this.show();
	}

	public void setArrowImage(Image image) {
		TextPager.arrowImage = image;
	}

	public void setEdgeImage(Image edgeImage) {
		this.edgeImage = edgeImage;
	}

	public void setCursorImage(Image cursorImage) {
		this.cursorImage = cursorImage;
	}

	public void open(TextLabel[] items, String title, int state, int parentState) {
		this.items = items;
		this.title = title.toUpperCase();
		this.state = state;
		this.parentState = parentState;
		this.resetSelection();
	}

	public void resetSelection() {
		this.selected = 0;
	}

	public void render(Graphics g) {
		g.setFont(this.font);
		// The background advances inside render, once per drawn frame.
		this.scrollerA.scroll();
		this.scrollerB.scroll();
		this.game.clipToPlayfield(g);
		this.scrollerA.draw(g);
		this.scrollerB.draw(g);
		this.game.largeFontRenderer.drawCentered(g, this.title, 3);
		if (this.visible) {
			for (int i = 0; i < this.items.length; ++i) {
				int cursorX;
				if (i == this.selected) {
					// The cursor cells sit one pixel outside each end of the centered label: a
					// 16-pixel label at x 88 spans 80..95, so the left cell covers 71..78 and the
					// right one 97..104. This holds only because every label's x equals the 88
					// that drawCentered centers on.
					cursorX = this.items[i].x - this.items[i].width(this.game.largeFontRenderer) / 2 - 9;
					int cursorY = this.items[i].y - 2;
					g.setClip(cursorX, cursorY, 8, CURSOR_HEIGHT);
					g.drawImage(this.cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
					cursorX = this.items[i].x + this.items[i].width(this.game.largeFontRenderer) / 2 + 1;
					cursorY = this.items[i].y - 2;
					g.setClip(cursorX, cursorY, 8, CURSOR_HEIGHT);
					// Drawing the image 8 pixels left of the clip shows its second 8-pixel cell on
					// the right-hand side.
					g.drawImage(this.cursorImage, cursorX - 8, cursorY, Graphics.TOP | Graphics.LEFT);
				}

				this.items[i].draw(g, this.game.largeFontRenderer);
			}
		} else {
			// With the list hidden, the current Help or About page is drawn at (4, 32) in place of
			// the items.
			TextPager.drawPager(g, this.game.smallFontRenderer, this.currentPages, 4, 32);
		}

	}

	/**
	 * Shows the left 64 pixels of edgeImage at x 0 and its next 64 pixels at x 112, whose right
	 * edge lands at 176.
	 */
	public void drawEdges(Graphics g) {
		int x = 0;
		int y = 190;
		g.setClip(x, y, 64, 16);
		g.drawImage(this.edgeImage, x, y, Graphics.TOP | Graphics.LEFT);
		x = 112;
		g.setClip(x, y, 64, 16);
		g.drawImage(this.edgeImage, x - 64, y, Graphics.TOP | Graphics.LEFT);
	}

	public void hide() {
		this.visible = false;
	}

	public void show() {
		this.visible = true;
	}

	/**
	 * Wraps around: with six items, moving up from 0 selects 5, and selectNext from 5 selects 0.
	 */
	public void selectPrevious() {
		--this.selected;
		if (this.selected < 0) {
			this.selected = this.items.length - 1;
		}

	}

	public void selectNext() {
		++this.selected;
		if (this.selected > this.items.length - 1) {
			this.selected = 0;
		}

	}

	/**
	 * Each inner switch matches selected against the label order in the static block, so
	 * reordering labels there changes what each entry does.
	 */
	public void activateSelected() {
		switch (this.state) {
			case STATE_MAIN:
				switch (this.selected) {
					case 0:
						this.game.startLevel();
						break;
					case 1:
						this.open(loadConfirmItems, "load game", STATE_LOAD_CONFIRM, STATE_MAIN);
						break;
					case 2:
						this.open(optionsItems, "OPTIONS", STATE_OPTIONS, STATE_MAIN);
						break;
					case 3:
						// State -1 matches no case here, so selecting does nothing while the page
						// text shows; parent STATE_MAIN lets goBack return to the main menu.
						this.open(optionsItems, "HELP", -1, STATE_MAIN);
						this.hide();
						this.currentPages = this.helpPages;
						// Each visit starts from the first page.
						this.currentPages.currentIndex = 0;
						break;
					case 4:
						this.open(optionsItems, "ABOUT", -1, STATE_MAIN);
						this.hide();
						this.currentPages = this.aboutPages;
						this.currentPages.currentIndex = 0;
						break;
					case 5:
						this.open(quitConfirmItems, "Quit Game", STATE_QUIT_CONFIRM, STATE_MAIN);
						break;
				}
				break;
			case STATE_OPTIONS:
			case STATE_IN_GAME_OPTIONS:
				switch (this.selected) {
					case 0:
						// Passing the current state as parent sends goBack from Sound to the
						// in-game options when Sound was reached from the pause menu.
						this.open(soundItems, "Sound Options", STATE_SOUND, this.state);
						break;
					case 1:
						this.open(vibeItems, "Vibe", STATE_VIBE, this.state);
						break;
				}
				break;
			case STATE_QUIT_CONFIRM:
				switch (this.selected) {
					case 0:
						this.goBack();
						break;
					case 1:
						this.game.midlet.exit();
						break;
				}
				break;
			case STATE_SOUND:
				switch (this.selected) {
					case 0:
						this.goBack();
						// goBack does not read soundEnabled, so setting it after returning still
						// governs the next playTrack call.
						SoundManager.soundEnabled = true;
						break;
					case 1:
						this.goBack();
						SoundManager.soundEnabled = false;
						break;
				}
				break;
			case STATE_VIBE:
				switch (this.selected) {
					case 0:
						this.goBack();
						break;
					case 1:
						this.goBack();
				}
			case STATE_LOAD_CONFIRM:
			default:
				break;
			case STATE_PAUSE:
				switch (this.selected) {
					case 0:
						this.game.beginPlay();
						break;
					case 1:
						this.open(optionsItems, "OPTIONS", STATE_IN_GAME_OPTIONS, STATE_PAUSE);
						break;
					case 2:
						this.open(exitConfirmItems, "exit game", STATE_EXIT_CONFIRM, STATE_PAUSE);
						break;
				}
				break;
			case STATE_EXIT_CONFIRM:
				switch (this.selected) {
					case 0:
						this.showPause();
						break;
					case 1:
						// Confirming exit goes straight to the main menu, which has no parent.
						this.open(mainItems, "MAIN Menu", STATE_MAIN, -1);
						break;
				}
		}

	}

	public void goBack() {
		// Showing the list first means leaving Help or About brings the items back.
		this.show();
		if (this.parentState == -1) {
			return;
		}
		// Each case rebuilds its menu with a fixed parent; backing out of in-game Sound reaches
		// STATE_IN_GAME_OPTIONS, whose parent is STATE_PAUSE, and backing out again calls
		// showPause().
		switch (this.parentState) {
			case STATE_MAIN:
				this.open(mainItems, "MAIN Menu", STATE_MAIN, -1);
				break;
			case STATE_OPTIONS:
				this.open(optionsItems, "OPTIONS", STATE_OPTIONS, STATE_MAIN);
				break;
			case STATE_QUIT_CONFIRM:
				this.open(quitConfirmItems, "Exit Game", STATE_QUIT_CONFIRM, STATE_MAIN);
				break;
			case STATE_SOUND:
				this.open(soundItems, "Sound Options", STATE_SOUND, STATE_OPTIONS);
				break;
			case STATE_PAUSE:
				this.showPause();
				break;
			case STATE_IN_GAME_OPTIONS:
				this.open(optionsItems, "OPTIONS", STATE_IN_GAME_OPTIONS, STATE_PAUSE);
				break;
		}

	}

	public void showPause() {
		this.open(pauseItems, "Pause", STATE_PAUSE, -1);
	}

	public void goToMain() {
		this.open(mainItems, "MAIN Menu", STATE_MAIN, -1);
	}

	static {
		// Every label uses CENTER_X, and y steps by 16 from 24; the index of each label is the
		// selected value activateSelected tests for it.
		TextLabel[] mainLabels = new TextLabel[6];
		mainLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "New Game");
		mainLabels[1] = new TextLabel(CENTER_X, 40, "Load Game");
		mainLabels[2] = new TextLabel(CENTER_X, 56, "Options");
		mainLabels[3] = new TextLabel(CENTER_X, 72, "HELP");
		mainLabels[4] = new TextLabel(CENTER_X, 88, "About");
		mainLabels[5] = new TextLabel(CENTER_X, 104, "exit");
		mainItems = mainLabels;
		TextLabel[] optionsLabels = new TextLabel[1];
		optionsLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "sound");
		optionsItems = optionsLabels;
		TextLabel[] quitLabels = new TextLabel[2];
		quitLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "NO");
		quitLabels[1] = new TextLabel(CENTER_X, 40, "yes");
		quitConfirmItems = quitLabels;
		TextLabel[] soundLabels = new TextLabel[2];
		soundLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "ON");
		soundLabels[1] = new TextLabel(CENTER_X, 40, "OFF");
		soundItems = soundLabels;
		TextLabel[] vibeLabels = new TextLabel[2];
		vibeLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "ON");
		vibeLabels[1] = new TextLabel(CENTER_X, 40, "OFF");
		vibeItems = vibeLabels;
		TextLabel[] loadLabels = new TextLabel[2];
		loadLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "YES");
		loadLabels[1] = new TextLabel(CENTER_X, 40, "NO");
		loadConfirmItems = loadLabels;
		TextLabel[] exitLabels = new TextLabel[2];
		exitLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "NO");
		exitLabels[1] = new TextLabel(CENTER_X, 40, "YES");
		exitConfirmItems = exitLabels;
		TextLabel[] pauseLabels = new TextLabel[3];
		pauseLabels[0] = new TextLabel(CENTER_X, FIRST_ITEM_Y, "continue");
		pauseLabels[1] = new TextLabel(CENTER_X, 40, "options");
		pauseLabels[2] = new TextLabel(CENTER_X, 56, "exit");
		pauseItems = pauseLabels;
	}
}
