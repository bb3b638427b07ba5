/*
 * Runs a side-scrolling shooter on a fixed 176 by 208 full-screen canvas. A game thread calls
 * repaintNow about every 31 ms, and paint both advances and draws whichever screen is current:
 * title, menu or game. In game mode each frame scrolls the tile map, updates and draws every
 * pooled sprite, moves the player and draws shots, then resolves shot and player collisions.
 * Enemies, enemy shots, pickups and effects share one 48-slot pool, where a slot's behaviour is
 * chosen by its kind and active values; player bullets use a second pool. Positions and speeds are
 * 8.8 fixed point (256 is one pixel), and the key handlers mostly set flags that paint reads on
 * the next frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShooterCanvas extends FullCanvas implements Runnable, GameEntity, LevelData {
    /**
     * Raw key codes, tested in the key handlers before game actions are mapped. KEY_MENU pauses a
     * running level, and KEY_FIRE sets fireHeld only while the menu is showing.
     */
    private static final int KEY_MENU = -7;
    private static final int KEY_FIRE = -6;

    /**
     * The playfield is 176 by 132 pixels and sits viewOffset pixels down the 176 by 208 screen.
     * Sprite, shot and clamp coordinates are playfield coordinates, while the HUD and border are
     * drawn in screen coordinates.
     */
    private static final int VIEW_WIDTH = 176;
    private static final int VIEW_HEIGHT = 132;
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 208;
    /**
     * Lower edge for player clamping and playfield clipping; it equals VIEW_HEIGHT, so changing
     * one without the other moves the clamp away from the clip.
     */
    private static final int PLAYFIELD_BOTTOM = VIEW_HEIGHT;
    /**
     * Frame columns within a pilot's three-frame group: ANIM_LEFT is shown while moving up,
     * ANIM_RIGHT while moving down and ANIM_CENTER when idle. Turrets reuse the columns as aim
     * directions, and ceiling turrets add 3.
     */
    private static final int ANIM_LEFT = 0;
    private static final int ANIM_CENTER = 1;
    private static final int ANIM_RIGHT = 2;

    public MainMIDlet midlet;
    public Image backBuffer;
    public Graphics backBufferGraphics;
    public Random random;
    /**
     * Input flags written by keyPressed and keyReleased and read by paint and updatePlayer on the
     * next frame, so a press has no effect until the game loop runs.
     */
    public boolean moveLeft = false;
    public boolean moveRight = false;
    public boolean moveUp = false;
    public boolean moveDown = false;
    public boolean fireHeld = false;
    public boolean menuKey = false;
    /**
     * Edge latch for the title and menu: every menu action clears it and only keyReleased sets it
     * again, so holding a key produces one action instead of one per frame.
     */
    public boolean inputReady = true;
    /**
     * True between a press and its release; the title screen leaves on the first press seen while
     * inputReady is set.
     */
    public boolean keyDown = false;
    /**
     * Set when the '0' key is released. updatePlayer reads it to cycle the pilot, and
     * drawPlayerShip clears it after drawing the change flash.
     */
    public boolean pilotKey = false;
    /**
     * Declared volatile so the run loop sees a replacement or null written by startThread or
     * stopThread and ends its loop.
     */
    public volatile Thread thread = null;
    public boolean ready = true;

    public Image bgImage1;
    public Image bgImage2;
    public Image bgImage3;
    public Image playerImage;
    public Image ship1Image;
    public Image ship2Image;
    public Image explosion1Image;
    public Image explosion2Image;
    public Image turretImage;
    public Image powerupImage;
    public Image generatorImage;
    public Image gameFontImage;
    public Image energyImage;
    public Image powerballImage;
    public Image level1TilesImage;
    public Image gameFontLargeImage;
    public Image level2TilesImage;
    public Image level3TilesImage;
    public Image mechImage;
    public Image boxImage;
    public Image bossImage;
    public Image neckImage;
    public Image clawImage;
    public Image iconsImage;
    public Image fireballImage;
    public Image menuBgImage;
    public Image titleImage;
    public Image buttonsImage;
    public Image menuArrowsImage;
    public Image gameOverImage;
    public Image pilotsImage;
    public Image borderImage;
    public Image bossBarImage;

    /**
     * POOL_SIZE sizes both arrays while every loop is bounded by MAX_SPRITES. Both are 48, and
     * keeping them equal keeps the loops inside the arrays.
     */
    public final int POOL_SIZE = 48;
    public Sprite playerShip;
    public Sprite ship1Template;
    public Sprite ship2Template;
    public Sprite explosion1Template;
    public Sprite explosion2Template;
    public Sprite turretTemplate;
    public Sprite powerupTemplate;
    public Sprite orbTemplate;
    public Sprite generatorTemplate;
    public Sprite mechTemplate;
    public Sprite boxTemplate;
    public Sprite energyTemplate;
    public Sprite bossTemplate;
    public Sprite fireballTemplate;
    /**
     * Shared slots for enemies, enemy shots, pickups and effects. A slot is free when active is 0,
     * and spawnSprite reconfigures the existing object in place, so no Sprite is allocated during
     * play.
     */
    public Sprite[] enemyPool = new Sprite[POOL_SIZE];
    /**
     * Player bullets, filled by spawnBullet and then moved, drawn and tested against walls by
     * drawShots and against enemies by checkShotHits.
     */
    public Sprite[] shotPool = new Sprite[POOL_SIZE];

    public TileMap tileMapLevel;
    /**
     * Bullet shapes chosen per pilot in updatePlayer; each gets its own size, speed and damage in
     * spawnBullet and its own drawing in drawShots.
     */
    public final int SHOT_FORWARD = 0;
    public final int SHOT_SPREAD = 1;
    public final int SHOT_LONG = 2;
    public final int SHOT_ANGLED = 3;
    /**
     * Kinds double as ranges for the collision code. Kinds below ENEMY_SHOT_ROUND can be shot,
     * kinds below POWERUP_ENERGY_KIND kill the player on contact, kinds up to POWERUP_WEAPON_KIND
     * touch the player at all, and kinds from EFFECT_SPARKLE_KIND up only take pool slots 24 to
     * 47.
     */
    public final int ENEMY_WAVE_SHIP = 0;
    public final int ENEMY_DIVE_SHIP = 1;
    public final int ENEMY_FLOOR_TURRET = 2;
    public final int ENEMY_CEILING_TURRET = 3;
    public final int ENEMY_GENERATOR_A = 4;
    public final int ENEMY_GENERATOR_B = 5;
    public final int ENEMY_MINE_A = 6;
    public final int ENEMY_MINE_B = 7;
    public final int ENEMY_MINE_C = 8;
    public final int ENEMY_BOSS_KIND = 9;
    public final int ENEMY_POWERBALL_KIND = 10;
    public final int ENEMY_MECH_KIND = 32;
    public final int ENEMY_SHOT_ROUND = 51;
    public final int ENEMY_LIGHTNING_KIND = 52;
    public final int ENEMY_SPARK_KIND = 53;
    public final int ENEMY_BOSS_FIREBALL_KIND = 54;
    public final int ENEMY_BOSS_SPARK_KIND = 55;
    public final int POWERUP_ENERGY_KIND = 70;
    public final int POWERUP_WEAPON_KIND = 100;
    public final int EFFECT_SPARKLE_KIND = 200;
    public final int EFFECT_WARNING_KIND = 201;
    public final int EFFECT_SHOT_HIT_KIND = 202;
    public final int EFFECT_SMALL_EXPLOSION_KIND = 203;
    public final int EFFECT_LARGE_EXPLOSION_KIND = 204;
    public final int EFFECT_SCORE_KIND = 205;
    public final int EFFECT_POWERUP_TEXT_KIND = 206;
    public final int EFFECT_BOSS_BURST_KIND = 207;
    public final int EFFECT_TRAIL_KIND = 208;
    public final int FRAME_ONE = 0;
    public final int FRAME_TWO = 1;
    public final int FRAME_THREE = 2;
    public final int FRAME_FOUR = 3;
    public final int FRAME_FIVE = 4;
    public final int FRAME_SIX = 5;
    public final int FRAME_SEVEN = 6;
    /**
     * Active values from 64 upward, such as the 100 given to a defeated boss, keep a sprite
     * updated and drawn but leave it out of every collision test.
     */
    public final int ENEMY_LIMIT = 64;
    public final int BOSS_PHASE_LIMIT = 100;
    public final int BLAST_FREQ = 6;
    public final int GLOW_FREQ = 8;
    public final int FRAME_NORMAL_RATE = 4;
    public final int SHOT_FRAME = 6;
    public final int RING_FRAME = 6;
    public final int BULLET_FRAME = 12;
    public final int HIT_REWARD = 3;
    public final int BLINK_SPEED = 6;
    public final int SPARK_SPEED = 6;
    /**
     * Frame sequences handed to addFrame. Templates share them by length, so the eight-entry list
     * also drives explosion1 and the four-entry list drives powerups, orbs and explosion2.
     */
    public int[] mechFrameIndexes = {0, 1, -1};
    public int[] ship2FrameIndexes = {0, 1, 2, 3, 4, 5, 6, 7, -1};
    public int[] ship1FrameIndexes = {0, 1, 2, 3, -1};
    public int[] energyFrameIndexes = {0, 1, 2, -1};

    /**
     * Counts 0 to 9 and wraps at the end of each paint, giving a ten-frame cycle for blinking. For
     * example, frameCounter < 7 shows text on 7 of every 10 frames.
     */
    public static int frameCounter = 0;

    public TileMap activeMap;
    public final int POWER_RELOAD = 16;
    public final int MAX_SPRITES = 48;
    public final int MAX_SHOT_POWER = 3;
    public boolean pausedOnce = false;
    /**
     * Counts down once per frame while positive. Autofire refills it to POWER_RELOAD, and a volley
     * leaves on each frame where it is a multiple of 5.
     */
    public int autoFireCooldown = 0;
    /**
     * Weapon level from 0 to MAX_SHOT_POWER. It enlarges and strengthens every bullet, and from
     * level 1 it adds extra bullets to each volley.
     */
    public int shotPower = 0;
    /**
     * Frames left in which walls and enemies cannot kill the player. It is set to 48 at the end of
     * each entry and counted down in updatePlayer.
     */
    public int invulnerableTicks = 0;
    public final int PLAYER_LIVES = 3;
    /**
     * Lives remaining. playerDied clamps it at -1, which placePlayer turns into the game-over wait
     * instead of a new entry, and drawHud shows it as 0.
     */
    public int livesLeft = PLAYER_LIVES;
    public int scoreCount = 0;
    public BitmapFont smallFontRenderer;
    public BitmapFont largeFontRenderer;
    public final int MODE_MENU = 0;
    public final int MODE_GAME = 1;
    public final int MODE_TITLE = 2;
    /**
     * Top-level screen chosen in paint; gameMode matters only while this is MODE_GAME.
     */
    public int screenState = MODE_TITLE;
    public final int MODE_SCROLL = 0;
    public final int MODE_GAME_OVER = 1;
    /**
     * Sub-state of MODE_GAME: normal scrolling play, or the frozen snapshot shown after the last
     * life.
     */
    public int gameMode = MODE_SCROLL;
    public final int PILOT_FIRST = 0;
    public final int PILOT_SECOND = 1;
    public final int PILOT_THIRD = 2;
    public MenuScreen menuController;
    public boolean autoFireOn = false;
    /**
     * Non-null while a boss is alive. drawBoss draws its health bar from it and drawHud picks the
     * second quote row; onSpriteDeath clears it when the boss dies.
     */
    public Sprite bossRef = null;
    public boolean levelDone = false;
    /**
     * Steps of the level-complete banner. It is set to 10 when the boss dies and drops by one
     * every 16 frames in paint, and reaching 0 sets levelDone.
     */
    public int completionFrames = 0;
    public int completionTicks = 0;
    /**
     * Frames counted after the ship has flown past the right edge at level end; at 66 the game
     * returns to the main menu.
     */
    public int exitTicks = 0;
    /**
     * Frames the current pilot quote has been on screen, capped at 100 by drawHud.
     */
    public int quoteTicks = 0;
    public boolean resetFlag = false;
    public final int[] bossPatterns = {4, 3, 5, 4, 5, 3};
    public int bossPatternIndex = 0;
    /**
     * Time stamp set by markTime and compared by hasElapsed.
     */
    public long lastTick = 0L;
    /**
     * One 16-bit value per screen pixel (176 by 208), reused each time the game-over snapshot is
     * copied.
     */
    public short[] pixelData = new short[SCREEN_WIDTH * SCREEN_HEIGHT];
    public Sprite pilot;
    public SoundManager sound = new SoundManager();
    public final int BONUS_SCORE = 500;
    /**
     * Vertical offset of the playfield on the screen, fixed at 38 by the constructor. paint
     * translates by it, and the HUD code adds it back explicitly.
     */
    public int viewOffset;
    public Image snapshot;

    //Draws the score, the lives and the pilot portrait with its message
    public void drawHud(Graphics g) {
        int x = 0;
        // These are screen coordinates: paint calls drawBackground before drawHud, and
        // drawBackground undoes the playfield translation. The score therefore sits just above the
        // playfield and the lives row just below it.
        int y = viewOffset - 2 - smallFontRenderer.charHeight;
        smallFontRenderer.drawText(g, "" + scoreCount, x, y);
        g.setClip(0, 0, getWidth(), getHeight());
        int iconX = 144;
        int iconY = viewOffset + VIEW_HEIGHT + 2;
        g.setColor(0x00ff00);
        g.setClip(iconX, iconY, 8, 8);
        // The icon strip holds one 8-pixel icon per pilot. Clipping to 8 by 8 and shifting the
        // strip left by 8 times kind shows only the current pilot's icon; kind 2, for example,
        // draws the strip at x 128.
        g.drawImage(iconsImage, iconX - 8 * playerShip.kind, iconY, Graphics.TOP | Graphics.LEFT);
        int lives = livesLeft;
        if (lives < 0) {
            lives = 0;
        }
        smallFontRenderer.drawText(g, "X" + lives, iconX + 8, iconY);
        pilot.frame = playerShip.kind;
        // While active is 2 the portrait slides in from off the left. After move, velX grows by
        // 256 per frame from 1024 until it reaches 2560, and once the portrait passes x 4 it snaps
        // to 4, stops and switches to 3.
        if (pilot.active == 2) {
            pilot.move();
            if (pilot.velX < 2560) {
                pilot.velX += 256;
            }
            if (pilot.getX() > 4) {
                pilot.xFixed = toFixed(4);
                pilot.velX = 0;
                pilot.active = 3;
            }
        }
        pilot.draw(g);
        // The quote shows only once the portrait is parked. It stays for 100 frames after each
        // reset or pilot change, both of which zero quoteTicks.
        if (pilot.active == 3 && quoteTicks < 100) {
            quoteTicks++;
            int textX = pilot.getX() + pilot.width + 4;
            // Row 0 of pilotQuotes is used in normal play and row 1 while a boss is present; the
            // column is the pilot kind.
            if (bossRef == null) {
                smallFontRenderer.drawWrapped(g, pilotQuotes[0][playerShip.kind], textX, pilot.getY() + pilot.height - smallFontRenderer.charHeight);
            } else {
                smallFontRenderer.drawWrapped(g, pilotQuotes[1][playerShip.kind], textX, pilot.getY() + pilot.height - smallFontRenderer.charHeight);
            }
        }
    }

    /**
     * Returns the next entry of bossPatterns and wraps to the start after the last, so boss
     * patterns repeat in the order 4, 3, 5, 4, 5, 3.
     */
    private int nextBossPattern() {
        int t = bossPatterns[bossPatternIndex];
        bossPatternIndex++;
        if (bossPatternIndex > bossPatterns.length - 1) {
            bossPatternIndex = 0;
        }
        return t;
    }

    /**
     * Drops every held input and also clears inputReady, so the key that left the menu must be
     * released before another menu action is taken. paint calls it when a menu choice starts play,
     * so a held fire key does not also toggle autofire.
     */
    private void clearInput() {
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        fireHeld = false;
        menuKey = false;
        inputReady = false;
        pilotKey = false;
    }

    //This is kind of a hack utility method to help keep time
    public void markTime() {
        lastTick = System.currentTimeMillis();
    }

    /**
     * True once the clock is strictly past lastTick plus the given seconds. With markTime called
     * as the game-over screen starts, hasElapsed(3) ends that screen a little over three seconds
     * later.
     */
    public boolean hasElapsed(long timePeriodInSeconds) {
        long targetTime = lastTick + (1000 * timePeriodInSeconds);
        if (System.currentTimeMillis() > targetTime) {
            return true;
        }
        return false;
    }

    public ShooterCanvas(MainMIDlet midlet) {
        this.midlet = midlet;
        random = new Random(System.currentTimeMillis());
        // Images must load before anything below, because the fonts, menu and templates wrap them
        // and loadImages also builds tileMapLevel, which activeMap takes at the end.
        loadImages();
        smallFontRenderer = new BitmapFont(8, 8, gameFontImage);
        largeFontRenderer = new BitmapFont(12, 12, gameFontLargeImage);
        menuController = new MenuScreen(this, menuBgImage);
        menuController.setArrowImage(iconsImage);
        menuController.setEdgeImage(buttonsImage);
        menuController.setCursorImage(menuArrowsImage);
        // The playfield starts 38 pixels down. 38 + 132 = 170 leaves room for the score row above
        // and the lives and portrait row below, inside the 208-pixel screen.
        viewOffset = 38;
        playerShip = new Sprite(0, 66, 24, 24, playerImage);
        // For the player, velX and velY hold the per-frame movement step (4 pixels), not a current
        // velocity; reset and pilot changes overwrite them.
        playerShip.velX = toFixed(4);
        playerShip.velY = toFixed(4);
        playerShip.kind = PILOT_FIRST;
        placePlayer();
        // Both pools are filled with blank sprites once here, and later spawns only reconfigure
        // them.
        for (int i = 0; i < MAX_SPRITES; i++) {
            enemyPool[i] = new Sprite(0, 0, 0, 0, null);
            shotPool[i] = new Sprite(0, 0, 0, 0, null);
        }
        ship1Template = new Sprite(0, 66, 16, 16, ship1Image);
        ship1Template.addFrame(ship1FrameIndexes);
        ship1Template.kind = ENEMY_WAVE_SHIP;
        ship2Template = new Sprite(0, 66, 16, 16, ship2Image);
        ship2Template.addFrame(ship2FrameIndexes);
        ship2Template.kind = ENEMY_DIVE_SHIP;
        turretTemplate = new Sprite(0, 0, 16, 8, turretImage);
        turretTemplate.kind = ENEMY_FLOOR_TURRET;
        generatorTemplate = new Sprite(0, 0, 8, 16, generatorImage);
        boxTemplate = new Sprite(0, 0, 24, 24, boxImage);
        mechTemplate = new Sprite(0, 0, 24, 24, mechImage);
        mechTemplate.addFrame(mechFrameIndexes);
        powerupTemplate = new Sprite(0, 0, 16, 8, powerupImage);
        powerupTemplate.addFrame(ship1FrameIndexes);
        orbTemplate = new Sprite(0, 0, 16, 16, powerballImage);
        orbTemplate.addFrame(ship1FrameIndexes);
        energyTemplate = new Sprite(0, 0, 16, 16, energyImage);
        energyTemplate.addFrame(energyFrameIndexes);
        // Where a template's kind is set, it equals the kind it is spawned as.
        energyTemplate.kind = POWERUP_ENERGY_KIND;
        bossTemplate = new Sprite(0, 0, 56, 56, bossImage);
        bossTemplate.kind = ENEMY_BOSS_KIND;
        fireballTemplate = new Sprite(0, 0, 42, 24, fireballImage);
        explosion1Template = new Sprite(0, 66, 16, 16, explosion1Image);
        explosion1Template.addFrame(ship2FrameIndexes);
        explosion1Template.kind = EFFECT_SMALL_EXPLOSION_KIND;
        explosion2Template = new Sprite(0, 66, 24, 24, explosion2Image);
        explosion2Template.addFrame(ship1FrameIndexes);
        explosion2Template.kind = EFFECT_LARGE_EXPLOSION_KIND;
        // Pilot portrait in the bottom row. Its frame is set to the pilot kind each HUD draw, and
        // resetPilot moves it off the left edge before each slide-in.
        pilot = new Sprite(4, 174, 32, 32, pilotsImage);
        // activeMap and tileMapLevel refer to the same TileMap. updatePlayer tests walls through
        // tileMapLevel while everything else uses activeMap.
        activeMap = tileMapLevel;
        activeMap.disableOverlay();
    }

    //creates a ring of trails
    private void spawnRing(int x, int y, int speed) {
        int kind = EFFECT_TRAIL_KIND;
        int step = 60;
        for (int i = 0; i < 360; i += step) {
            Sprite spr = spawnSprite(x, y, i, kind);
            if (null != spr) {
                // Trail targets hold plain pixel coordinates despite their names. updateSprites
                // draws a trail at its target plus its own position, and spawnSprite zeroes that
                // position, so each piece starts at (x, y) and moves out along its heading of 0,
                // 60, and so on up to 300.
                spr.targetXFixed = x;
                spr.targetYFixed = y;
                // The speed also sets lifetime and size: updateSprites takes 128 off maxSpeed per
                // frame and sizes the dot from it. Speed 6 (1536) therefore lasts 12 frames,
                // shrinking from 6 pixels.
                spr.maxSpeed = toFixed(speed);
                spr.setHeading(spr.angle, fromFixed(spr.maxSpeed));
            }
        }
    }

    //Sets player's position
    private void placePlayer() {
        // Chooses entry (active 3) while lives remain and the game-over wait (100) otherwise. The
        // ship starts just off the left edge, vertically centred on playfield row 66, showing its
        // pilot's level frame.
        if (livesLeft >= 0) {
            playerShip.active = 3;
        } else {
            playerShip.active = 100;
        }
        playerShip.frame = ANIM_CENTER + (playerShip.kind * 3);
        playerShip.setPosition(-playerShip.width, 66 - (playerShip.height >> 1));
    }

    //Our game's start function
    public void start() {
        reset();
        startThread();
    }

    ///////////////////////////////////////////////////////////
    // Creates the game thread with maximum priority and starts it
    public void startThread() {
        // run loops only while this field still holds its own thread, so starting a new thread
        // makes any earlier loop stop after its current frame.
        thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    ///////////////////////////////////////////////////////////
    // Stops the sound and lets the game thread finish
    public void stopThread() {
        SoundManager.stopAll();

        // Clearing the field ends run at its next loop check; this method does not wait for that
        // to happen.
        thread = null;
    }

    ///////////////////////////////////////////////////////////
    // This method initializes all of the important variables
    // necessary to run the game
    public void reset() {
        resetFlag = true;
        gameMode = MODE_SCROLL;
        // Frees every pooled slot, so sprites left over from a previous game are neither updated
        // nor collided.
        for (int i = 0; i < MAX_SPRITES; i++) {
            enemyPool[i].active = 0;
            shotPool[i].active = 0;
        }
        scoreCount = 0;
        playerShip.tick = 0;
        livesLeft = PLAYER_LIVES;
        // Scroll speeds in 8.8 fixed point. The tile layer moves about 0.7 pixels per frame
        // (-179/256) and both parallax layers half a pixel; updateSprites adds the map speed to
        // every sprite so they stay fixed to the terrain.
        activeMap.velocityX = -179;
        activeMap.backLayer.velX = -128;
        activeMap.frontLayer.velX = activeMap.backLayer.velX;
        shotPower = 0;
        playerShip.kind = PILOT_FIRST;
        playerShip.velX = toFixed(4);
        playerShip.velY = toFixed(4);
        // placePlayer has to follow the lives reset, because it chooses between entry and game
        // over from livesLeft.
        placePlayer();
        levelDone = false;
        bossRef = null;
        exitTicks = 0;
        completionFrames = 0;
        completionTicks = 0;
        quoteTicks = 0;
        sound.playTrack(0, true, true);
        bossPatternIndex = 0;
        smallFontRenderer.reset();
        // Starts the portrait slide-in again, which in turn restarts the pilot quote.
        resetPilot();
    }

    private void resetPilot() {
        pilot.xFixed = -toFixed(pilot.width);
        pilot.velX = toFixed(4);
        pilot.active = 2;
    }

    /////////////////////////////////////////////////////
    // This method loads all of the images for the game
    public void loadImages() {
        try {
            // Without platform double buffering, paint renders into this canvas-sized image and
            // copies it to the screen at the end of the frame.
            if (!isDoubleBuffered()) {
                backBuffer = Image.createImage(getWidth(), getHeight());
                backBufferGraphics = backBuffer.getGraphics();
            }
            playerImage = Image.createImage("/player.png");
            boxImage = Image.createImage("/box_strip.png");

            ship1Image = Image.createImage("/ship1.png");
            ship2Image = Image.createImage("/ship2.png");
            turretImage = Image.createImage("/turret.png");
            mechImage = Image.createImage("/mech.png");

            explosion1Image = Image.createImage("/explosion1.png");
            explosion2Image = Image.createImage("/explosion2.png");
            powerupImage = Image.createImage("/powerup.png");
            powerballImage = Image.createImage("/powerball.png");
            energyImage = Image.createImage("/energycube.png");
            generatorImage = Image.createImage("/generator.png");
            gameFontImage = Image.createImage("/gamefont.png");
            gameFontLargeImage = Image.createImage("/gamefontlarge.png");
            bossImage = Image.createImage("/boss1.png");
            fireballImage = Image.createImage("/bossfireball.png");
            neckImage = Image.createImage("/boss1neck.png");
            clawImage = Image.createImage("/boss1claw.png");
            iconsImage = Image.createImage("/icons_strip.png");
            menuBgImage = Image.createImage("/menubak.png");
            titleImage = Image.createImage("/title.png");
            gameOverImage = Image.createImage("/game_over.png");
            buttonsImage = Image.createImage("/buttons.png");
            menuArrowsImage = Image.createImage("/menuarrows.png");
            pilotsImage = Image.createImage("/pilots.png");
            borderImage = Image.createImage("/border_strip.png");
            bossBarImage = Image.createImage("/bossbar.png");

            bgImage1 = Image.createImage("/bg1.png");
            bgImage2 = Image.createImage("/bg2.png");
            bgImage3 = Image.createImage("/bg3.png");
            level1TilesImage = Image.createImage("/level1_tiles.png");
            level2TilesImage = Image.createImage("/level2_tiles.png");
            level3TilesImage = Image.createImage("/level3_tiles.png");

            // tileMapLevel is built here so the constructor can hand it to activeMap. If a load
            // throws, the exception is printed and the remaining loads in the block are skipped.
            tileMapLevel = new TileMap(this, 8, 8, 9, 120, tileIndexes, null, level1TilesImage, bgImage1);
            tileMapLevel.velocityX = -256;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a level spawn code into one or more pool sprites at playfield position (x, y). Codes 2
     * and 10 to 13 move sprites down so they rest on the bottom of the tile row, and codes 7 and
     * 13 link the parts they create.
     */
    public void spawnPattern(int x, int y, int type) {
        int kind = 0;
        Sprite spr;
        switch (type) {
            case 1:
                spawnSprite(x, y, 0, ENEMY_CEILING_TURRET);
                break;
            case 2:
                spr = spawnSprite(x, y, 0, ENEMY_FLOOR_TURRET);
                // Rests the turret on the bottom of its tile row. For example, y 96 with 16-pixel
                // tiles and an 8-pixel turret gives a top of 104.
                spr.yFixed = toFixed(y) + toFixed(activeMap.tileHeight) - toFixed(spr.height);
                break;
            case 3:
                // A random starting phase, so separately spawned wave ships do not bob in step.
                spawnSprite(x, y, 0, ENEMY_WAVE_SHIP).angle = nextRandom() % 360;
                break;
            case 4:
                spawnSprite(x, y, 0, ENEMY_DIVE_SHIP);
                break;
            case 5:
                spawnSprite(x, y, 0, POWERUP_WEAPON_KIND);
                break;
            case 6:
                for (int i = 0; i < 3; i++) {
                    // Three dive ships side by side, 16 pixels apart, which is the width of the
                    // ship template.
                    spawnSprite(x + (i * 16), y, 0, ENEMY_DIVE_SHIP);
                }
                break;
            case 7: {
                // A generator pair with a bolt between them. The lower generator sits 48 pixels
                // down, leaving 16 for the top generator and 32 for the bolt. Both generators
                // point attached at the bolt and chained at each other, which onSpriteDeath uses
                // to take the set apart when either dies.
                Sprite parts[] = new Sprite[3];
                parts[0] = spawnSprite(x, y, 0, ENEMY_GENERATOR_A);
                parts[1] = spawnSprite(x, y + 16, 0, ENEMY_LIGHTNING_KIND);
                parts[2] = spawnSprite(x, y + 16 + 32, 0, ENEMY_GENERATOR_B);
                parts[0].attached = parts[1];
                parts[2].attached = parts[1];
                parts[0].chained = parts[2];
                parts[2].chained = parts[0];
                break;
            }
            case 8: {
                int div = 60;
                for (int i = 0; i < 5; i++) {
                    // The same 60 serves as the phase step and the multiplier. After fixedMultiply
                    // drops bits it scales by 3, so each offset is
                    // (((cosTable[i*60])>>4)*3)>>8 px. The five ships get phases 0, 60, 120,
                    // 180 and 240.
                    spawnSprite(x + (i * ship1Template.width), y + fromFixed(fixedMultiply(cosTable[i * div], div)), i * div, ENEMY_WAVE_SHIP);
                }
                break;
            }
            case 9:
                spawnSprite(x, y, 0, ENEMY_MECH_KIND);
                break;
            case 10:
            case 11:
            case 12:
                switch (type) {
                    case 10:
                        kind = ENEMY_MINE_A;
                        break;
                    case 11:
                        kind = ENEMY_MINE_B;
                        break;
                    case 12:
                        kind = ENEMY_MINE_C;
                        break;
                }
                // Codes 10 to 12 give one box of the matching kind, resting on the row bottom like
                // the floor turret.
                spr = spawnSprite(x, y, 0, kind);
                spr.yFixed = (toFixed(y) + toFixed(activeMap.tileHeight)) - toFixed(spr.height);
                break;
            case 13: {
                // A stack of three boxes resting on the row bottom, with A on top and C at the
                // bottom. attached points to the box below and chained to the box above, which
                // lets onSpriteDeath drop the boxes above a destroyed one.
                Sprite mines[] = new Sprite[3];
                mines[0] = spawnSprite(x, y, 0, ENEMY_MINE_A);
                mines[0].yFixed = (toFixed(y) + toFixed(activeMap.tileHeight)) - toFixed(mines[0].height * 3);

                mines[1] = spawnSprite(x, y, 0, ENEMY_MINE_B);
                mines[1].yFixed = (toFixed(y) + toFixed(activeMap.tileHeight)) - toFixed(mines[1].height * 2);

                mines[2] = spawnSprite(x, y, 0, ENEMY_MINE_C);
                mines[2].yFixed = (toFixed(y) + toFixed(activeMap.tileHeight)) - toFixed(mines[2].height * 1);

                mines[0].attached = mines[1];
                mines[1].chained = mines[0];
                mines[1].attached = mines[2];
                mines[2].chained = mines[1];

                break;
            }
            case 14:
                spawnSprite(x, y, 0, ENEMY_BOSS_KIND);
                break;
            case 15:
                spawnSprite(x, y, 0, EFFECT_WARNING_KIND);
                break;
            case 16:
                spawnSprite(x, y, 0, ENEMY_POWERBALL_KIND);
                break;
        }
    }

    public void drawBackdrop(Graphics g, Image img) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void clipToPlayfield(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, PLAYFIELD_BOTTOM);
    }

    //Starts the level
    public void startLevel() {
        screenState = MODE_GAME;
        activeMap.reset(16, 16, 9, 120, tileIndexes, tileFlags, level1TilesImage, bgImage1);
        activeMap.enableOverlay();
        start();
    }

    public void beginPlay() {
        screenState = MODE_GAME;
    }

    /**
     * Advances and draws one frame of whichever screen is active. run calls it through repaintNow
     * about 32 times a second, so all game logic happens inside paint.
     */
    public void paint(Graphics g) {
        Graphics g2 = g;
        // Drawing goes to the back buffer when the platform does not double buffer; g2 keeps the
        // real target for the copy at the end.
        if (!isDoubleBuffered()) {
            g = backBufferGraphics;
        }
        // The branches below subtract viewOffset again, in drawBackground or in the game-over
        // case. This matters because the back-buffer Graphics is reused between frames, so a
        // translation left in place would carry into the next one.
        if (screenState != MODE_TITLE) {
            g.translate(0, viewOffset);
        }
        if (screenState == MODE_TITLE) {
            drawBackdrop(g, titleImage);
            g.setClip(112, 192, 64, 16);
            // The prompt blinks, shown on 7 of every 10 frames.
            if (frameCounter < 7) {
                largeFontRenderer.drawCentered(g, "PRESS A KEY", SCREEN_HEIGHT - (largeFontRenderer.charHeight * 2));
            }
            // The first key press leaves the title. The return skips the rest of this frame,
            // including the back-buffer copy and the frameCounter step.
            if (keyDown && inputReady) {
                inputReady = false;
                screenState = MODE_MENU;
                return;
            }

        }
        if (screenState == MODE_MENU) {
            menuController.render(g);
            drawBackground(g);
            menuController.drawEdges(g);

            // Up and down move the selection when a list is visible and otherwise turn the pages
            // of the current text. Each action consumes inputReady, so a held key acts once.
            if (moveUp && inputReady) {
                inputReady = false;
                if (menuController.visible) {
                    menuController.selectPrevious();
                } else {
                    menuController.currentPages.previousPage();
                }
            }
            if (moveDown && inputReady) {
                inputReady = false;
                //Scroll page up / down
                if (menuController.visible) {
                    menuController.selectNext();
                } else {
                    menuController.currentPages.nextPage();
                }
            }
            if (fireHeld && inputReady) {
                inputReady = false;
                if (menuController.visible) {
                    menuController.activateSelected();
                }
                // activateSelected can start play, which changes screenState. Input is then
                // cleared so the fire press that chose the item does not carry into the game.
                if (screenState == MODE_GAME) {
                    sound.playTrack(0, true, false);
                    clearInput();
                }
                return;
            }
            if (menuKey && inputReady) {
                menuKey = false;
                inputReady = false;
                menuController.goBack();
            }

        }
        if (screenState == MODE_GAME) {
            switch (gameMode) {
                case MODE_SCROLL:
                    // Order within a game frame: scroll and update the map, draw it, update and
                    // draw sprites, the player and shots, then resolve hits. A sprite removed by
                    // the checks has already been drawn in this frame.
                    activeMap.scrollLayers();
                    activeMap.update();
                    // Once the map stops scrolling, the parallax layers stop too.
                    if (activeMap.velocityX == 0) {
                        activeMap.backLayer.velX = 0;
                        activeMap.frontLayer.velX = 0;
                    }
                    activeMap.paint(g);
                    updateSprites(g);
                    updatePlayer(g);
                    drawShots(g);

                    checkShotHits();
                    checkPlayerCollisions();
                    //Level Complete!
                    if (completionFrames > 0) {
                        completionTicks++;
                        // The banner steps once every 16 frames, so its 10 steps take 160 frames,
                        // about five seconds at the loop's rate. Reaching zero sets levelDone,
                        // which hands the ship to the fly-out in updatePlayer.
                        if (completionTicks > 15) {
                            completionTicks = 0;
                            completionFrames--;
                            if (completionFrames <= 0) {
                                levelDone = true;
                            }
                        }
                        if (frameCounter < 7) {
                            smallFontRenderer.drawCentered(g, "LEVEL COMPLETE " + completionFrames + "!", 50);
                        }
                    }
                    // The DEMO tag blinks at the bottom right of the playfield on 7 of every 10
                    // frames.
                    if (frameCounter < 7) {
                        largeFontRenderer.drawText(g, "DEMO", VIEW_WIDTH - largeFontRenderer.textWidth("DEMO"), PLAYFIELD_BOTTOM - largeFontRenderer.charHeight);
                    }
                    // drawBackground returns the Graphics to screen space, so the HUD and boss bar
                    // below place themselves with viewOffset.
                    drawBackground(g);
                    drawHud(g);
                    drawBoss(g);

                    // While waiting on game over, the player's tick counts frames since the last
                    // life was lost.
                    if (playerShip.active == 100) {
                        playerShip.tick++;
                    }
                    // After 33 frames the finished frame is read back through DirectGraphics into
                    // pixelData and drawn into a new image in the native pixel format. The
                    // game-over screen can then show the frozen field without redrawing it, and
                    // markTime starts its three-second timeout.
                    if (playerShip.active == 100 && playerShip.tick > 32) {
                        gameMode = MODE_GAME_OVER;
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        int format = dg.getNativePixelFormat();
                        snapshot = DirectUtils.createImage(SCREEN_WIDTH, SCREEN_HEIGHT, format);
                        DirectGraphics sg = DirectUtils.getDirectGraphics(snapshot.getGraphics());
                        dg.getPixels(pixelData, 0, SCREEN_WIDTH, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, format);
                        sg.drawPixels(pixelData, false, 0, SCREEN_WIDTH, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0, format);
                        markTime();
                    }
                    break;
                case MODE_GAME_OVER:
                    // Undoes the frame's translation because the snapshot covers the whole screen,
                    // not just the playfield.
                    g.translate(0, -viewOffset);
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The game-over picture blinks, shown on 4 of every 10 frames, centred on the
                    // screen.
                    if (frameCounter < 4) {
                        g.drawImage(gameOverImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    // After three seconds play returns to the main menu with the music stopped;
                    // exitTicks is cleared for the next level end.
                    if (hasElapsed(3L)) {
                        screenState = MODE_MENU;
                        menuController.goToMain();
                        SoundManager.stopAll();
                        exitTicks = 0;
                        return;
                    }
                    break;
            }
        }
        // Copies the finished back buffer to the real screen.
        if (!isDoubleBuffered()) {
            g2.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Post-increment check: frameCounter resets only when it was 9, so paint sees values 0 to
        // 9.
        if (frameCounter++ > 8) {
            frameCounter = 0;
        }
    }

    /**
     * Draws the boss health bar in the band above the playfield, in screen coordinates, because
     * paint calls it after drawBackground.
     */
    private void drawBoss(Graphics g) {
        if (null != bossRef) {
            clipToPlayfield(g);
            int x = 76;
            int y = viewOffset;
            // The boss bar width is hitPoints*3/16, because fixedMultiply keeps only 3 of 52. 500
            // hit points gives 93 px, so the bar ends at x=169, inside the 176 px screen.
            int val = fromFixed(fixedMultiply(toFixed(bossRef.hitPoints), 52));
            g.drawImage(bossBarImage, x - 5, y - 8, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xff0000);
            g.fillRect(x, y - 7, val, 4);
            smallFontRenderer.drawText(g, "BOSS", x, y - smallFontRenderer.charHeight - 8);
        }
    }

    //Draws the screen border
    public void drawBackground(Graphics g) {
        // Undoes the playfield translation set at the top of paint. Everything drawn after this
        // uses screen coordinates, and paint relies on it to return the reused Graphics to its
        // first origin.
        g.translate(0, -viewOffset);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x3f3f3f);
        g.drawImage(borderImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(borderImage, 0, SCREEN_HEIGHT - borderImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    //Checks to see if the player hit any enemies or is hit by any enemies
    public void checkPlayerCollisions() {
        Sprite spr;
        // A sprite counts only in states 2 to 63 and with a kind up to POWERUP_WEAPON_KIND, so
        // effects never collide. It also counts only while the player is in normal play, not while
        // entering or waiting on game over.
        for (int i = 0; i < MAX_SPRITES; i++) {
            spr = enemyPool[i];
            if (spr.active >= 2 && spr.active < ENEMY_LIMIT && spr.kind <= POWERUP_WEAPON_KIND
                    && playerShip.active == 2 && playerShip.collides(spr)) {
                // Lightning and the boss stay after contact but still kill the player, because
                // their kinds are below POWERUP_ENERGY_KIND. Shots alone wear the boss down.
                if (spr.kind != ENEMY_LIGHTNING_KIND && spr.kind != ENEMY_BOSS_KIND) {
                    onSpriteDeath(spr);
                    // Only enemy kinds explode; enemy shots, fireballs and pickups just vanish.
                    // The larger explosion is used for sprites at least as wide as its 24-pixel
                    // template.
                    if (spr.kind <= ENEMY_MECH_KIND) {
                        if (spr.width < explosion2Template.width) {
                            spawnSprite(spr.getCenterX(), spr.getCenterY(), 0, EFFECT_SMALL_EXPLOSION_KIND);
                        } else {
                            spawnSprite(spr.getCenterX(), spr.getCenterY(), 0, EFFECT_LARGE_EXPLOSION_KIND);
                        }
                        spawnSmallBurst(spr.getCenterX(), spr.getCenterY());
                    }
                    spr.active = 0;
                }
                // Enemies and enemy shots kill the player unless invulnerable. A weapon pickup
                // raises shotPower up to 3, and an energy pickup pays its bonus only through
                // onSpriteDeath above.
                if (spr.kind < POWERUP_ENERGY_KIND) {
                    //Player died
                    if (invulnerableTicks <= 0) {
                        playerDied();
                    }
                } else if (spr.kind == POWERUP_WEAPON_KIND && shotPower < MAX_SHOT_POWER) {
                    shotPower++;
                }
            }
        }
    }

    private void playerDied() {
        // Costs one life and one weapon level. The lost level is dropped as a weapon pickup at the
        // ship so it can be collected again, and placePlayer then starts a new entry or, with no
        // lives left, the game-over wait.
        spawnSprite(playerShip.getCenterX(), playerShip.getCenterY(), 0, EFFECT_LARGE_EXPLOSION_KIND);
        spawnSmallBurst(playerShip.getX(), playerShip.getY());
        livesLeft--;
        if (livesLeft < 0) {
            livesLeft = -1;
        }
        if (shotPower > 0) {
            shotPower--;
            spawnSprite(playerShip.getX(), playerShip.getY(), 0, POWERUP_WEAPON_KIND);
        }
        placePlayer();
    }

    //Check to see if any shots hit any enemies
    public void checkShotHits() {
        int index = 0;
        int temp;
        Sprite shot;
        Sprite emy;
        // Each live shot is tested against the pool in slot order until it is spent. Enemies take
        // hits only once fully inside the right edge of the playfield, and enemy shots, pickups
        // and effects are skipped by the kind test.
        for (int i = 0; i < MAX_SPRITES; i++) {
            shot = shotPool[i];
            index = 0;

            if (shot.active == 2) {
                // A spent shot hits nothing more.
                while (index < MAX_SPRITES && shot.active == 2) {
                    emy = enemyPool[index];
                    if (emy.active >= 2 && emy.active < ENEMY_LIMIT && emy.getX() < VIEW_WIDTH - emy.width && emy.kind < ENEMY_SHOT_ROUND) {
                        if (shot.collidesTight(emy)) {
                            //got a hit
                            temp = emy.hitPoints;
                            // Damage is mutual: the enemy loses the shot's points and the shot
                            // loses the enemy's former points. A level-0 forward shot (3) against
                            // a wave ship (4) leaves the ship at 1 and the shot at -1, so the shot
                            // ends and a second shot kills the ship.
                            emy.hitPoints -= shot.hitPoints;
                            shot.hitPoints -= temp;
                            if (shot.hitPoints <= 0) {
                                shot.active = 0;
                                spawnSprite(shot.getX(), shot.getY(), 0, EFFECT_SHOT_HIT_KIND);
                            }
                            if (emy.hitPoints <= 0) {
                                //enemy died
                                scoreCount += 50;
                                // Each kill scores 50. The slot is freed before onSpriteDeath, so
                                // the boss case can replace active with 100, keeping the wreck
                                // drawn but out of collisions.
                                if (emy.width < explosion2Template.width) {
                                    spawnSprite(emy.getCenterX(), emy.getCenterY(), 0, EFFECT_SMALL_EXPLOSION_KIND);
                                } else {
                                    spawnSprite(emy.getCenterX(), emy.getCenterY(), 0, EFFECT_LARGE_EXPLOSION_KIND);
                                }
                                spawnSmallBurst(emy.getCenterX(), emy.getCenterY());
                                emy.active = 0;
                                onSpriteDeath(emy);
                            } else {
                                // A hit that does not kill sets wasHit for one frame. The mine and
                                // boss renderers consume it to show a hit frame.
                                emy.wasHit = true;
                            }
                        }
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Applies what follows from a sprite being destroyed by a shot or by contact with the player;
     * the caller frees the slot. Generators take their linked set apart, boxes let the boxes above
     * fall and drop energy, the boss ends the level, the orb drops a weapon pickup, and pickups
     * turn into 500-point text.
     */
    private void onSpriteDeath(Sprite spr) {
        switch (spr.kind) {
            case ENEMY_GENERATOR_A:
            case ENEMY_GENERATOR_B:
                spr.releaseAttached();
                if (spr.chained != null) {
                    // Clears the partner generator's links as well, so later deaths in the set do
                    // not follow links to reused slots.
                    spr.chained.clearAttached();
                    spr.chained.clearChained();
                    spr.clearChained();
                }
                break;
            case ENEMY_MINE_A:
            case ENEMY_MINE_B:
            case ENEMY_MINE_C:
                // Trace for the stack A over B over C. Killing B sets A falling and links A and C,
                // so A lands on C. Killing C sets B and A falling and leaves B with nothing below,
                // so B lands on the map. Killing A only unlinks B from it.
                if (spr.chained == null) {
                    if (spr.attached != null) {
                        spr.attached.chained = null;
                    }
                } else {
                    spr.chained.active = 3;
                    if (spr.chained.chained != null) {
                        spr.chained.chained.active = 3;
                    }
                    if (spr.attached != null) {
                        spr.attached.chained = spr.chained;
                        spr.chained.attached = spr.attached;
                    } else {
                        if (spr.chained != null) {
                            spr.chained.attached = null;
                        }
                    }
                }
                switch (spr.kind) {
                    case ENEMY_MINE_A:
                        spawnSprite(spr.getX(), spr.getY(), 0, POWERUP_ENERGY_KIND);
                        return;
                    case ENEMY_MINE_B:
                        spawnSprite(spr.getX(), spr.getY(), 0, POWERUP_ENERGY_KIND);
                        return;
                    case ENEMY_MINE_C:
                        spawnSprite(spr.getX(), spr.getY(), 0, POWERUP_ENERGY_KIND);
                        return;
                    default:
                        return;
                }
            case ENEMY_BOSS_KIND:
                // active 100 keeps the wreck in the pool, drawn and scrolling, but outside all
                // collision checks. Enemy shots are converted to pickups, autofire is stopped and
                // the 10-step completion countdown begins.
                spr.active = 100;
                killBossSprites();
                bossRef = null;
                spr.frame = 0;
                autoFireOn = false;
                completionFrames = 10;
                completionTicks = 0;
                spr.wasHit = false;
                spawnSprite(spr.getCenterX(), spr.getCenterY(), 0, EFFECT_BOSS_BURST_KIND);
                break;
            // The orb drops a weapon pickup where it died.
            case ENEMY_POWERBALL_KIND:
                spawnSprite(spr.getX(), spr.getY(), 0, POWERUP_WEAPON_KIND);
                break;
            // Both pickups are worth 500, because the score and text effects add their angle
            // argument to scoreCount when spawned.
            case POWERUP_ENERGY_KIND:
                spawnSprite(spr.getX(), spr.getY(), BONUS_SCORE, EFFECT_SCORE_KIND);
                break;
            case POWERUP_WEAPON_KIND:
                spawnSprite(spr.getX(), spr.getY(), BONUS_SCORE, EFFECT_POWERUP_TEXT_KIND);
                break;
        }

    }

    private void spawnSmallBurst(int x, int y) {
        // Scatters one to three sparkles from the point.
        int count = 1 + (nextRandom() % 3);
        for (int i = 0; i < count; i++) {
            spawnSprite(x, y, 0, EFFECT_SPARKLE_KIND);
        }

    }

    private void spawnBullet(int type, int x, int y, int angle) {
        // Takes the first free shot slot and does nothing when all 48 are in use. Size, speed and
        // damage come from the bullet type and the current shotPower.
        int index = 0;
        boolean found = false;
        Sprite shot;
        while (index < MAX_SPRITES && !found) {
            shot = shotPool[index];
            if (shot.active == 0) {
                shot.active = 2;
                shot.xFixed = toFixed(x);
                shot.yFixed = toFixed(y);
                shot.kind = type;
                shot.hitPoints = 1;
                shot.angle = angle;

                switch (shot.kind) {
                    // Stats at power p: forward is 8 by 4+p at heading speed 12 with 3+p damage;
                    // spread is 6+p round at speed 12 along the given angle with 3+p damage. Long
                    // is 12 by 3+p at speed 18 with 2+p damage; angled is 6+p round at one and a
                    // half times its width with 4+p damage.
                    case SHOT_FORWARD:
                        shot.width = 8;
                        shot.height = 4 + shotPower;
                        shot.setHeading(89, shot.width + (shot.width >> 1));
                        shot.hitPoints += shotPower + 2;
                        break;
                    case SHOT_SPREAD:
                        shot.width = 6 + shotPower;
                        shot.height = 6 + shotPower;
                        shot.setHeading(angle, 12);
                        shot.hitPoints += shotPower + 2;
                        break;
                    case SHOT_LONG:
                        shot.width = 12;
                        shot.height = 3 + shotPower;
                        shot.setHeading(89, shot.width + (shot.width >> 1));
                        shot.hitPoints += shotPower + 1;
                        break;
                    case SHOT_ANGLED:
                        shot.width = 6 + shotPower;
                        shot.height = 6 + shotPower;
                        shot.setHeading(angle, shot.width + (shot.width >> 1));
                        shot.hitPoints += shotPower + 3;
                        break;

                }
                found = true;
            }
            index++;
        }
    }

    /**
     * Each shot is drawn before it moves. A wall test at its leading edge, or at its centre for
     * spread shots, removes it and leaves a hit ring, and killIfOffscreen drops shots that leave
     * the view.
     */
    private void drawShots(Graphics g) {
        g.setClip(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
        Sprite shot;
        for (int i = 0; i < MAX_SPRITES; i++) {
            shot = shotPool[i];
            if (shot.active == 2) {

                switch (shot.kind) {
                    case SHOT_FORWARD:
                        g.setColor(0xffffff);
                        g.fillArc(shot.getX(), shot.getY(), shot.width, shot.height, 0, 360);
                        g.setColor(0Xffff);
                        g.fillArc(shot.getX() - 2, shot.getY(), shot.width, shot.height, 0, 360);
                        if (activeMap.isBlocked(shot.getX() + shot.width, shot.getY())) {
                            shot.active = 0;
                            spawnSprite(shot.getX() + shot.width, shot.getY(), 0, EFFECT_SHOT_HIT_KIND);
                        }
                        shot.move();
                        break;
                    case SHOT_SPREAD:
                        g.setColor(0Xffff);
                        int offsetY;
                        // The highlight is nudged one pixel down or up depending on which side of
                        // 90 the heading lies, so the two spread shots get mirrored shading.
                        if (shot.angle < 90) {
                            offsetY = 1;
                        } else {
                            offsetY = -1;
                        }
                        g.fillArc(shot.getX(), shot.getY(), shot.width, shot.height, 0, 360);
                        g.setColor(0xffffff);
                        g.fillArc(shot.getX() + 1, shot.getY() + offsetY, shot.width, shot.height, 0, 360);
                        if (activeMap.isBlocked(shot.getCenterX(), shot.getCenterY())) {
                            shot.active = 0;
                            spawnSprite(shot.getCenterX(), shot.getCenterY(), 0, EFFECT_SHOT_HIT_KIND);
                        }
                        shot.move();
                        break;
                    case SHOT_LONG:
                        g.setColor(0xffffff);
                        g.fillArc(shot.getX(), shot.getY(), shot.width, shot.height, 0, 360);
                        g.setColor(0Xffff);
                        g.fillArc(shot.getX() - 2, shot.getY(), shot.width, shot.height, 0, 360);
                        if (activeMap.isBlocked(shot.getX() + shot.width, shot.getY())) {
                            shot.active = 0;
                            spawnSprite(shot.getX() + shot.width, shot.getY(), 0, EFFECT_SHOT_HIT_KIND);
                        }
                        shot.move();
                        break;
                    case SHOT_ANGLED:
                        g.setColor(0xffffff);
                        g.fillArc(shot.getX(), shot.getY(), shot.width, shot.height, 0, 360);
                        g.setColor(0xffff00);
                        g.fillArc(shot.getX() + 1, shot.getY() + 1, shot.width - 2, shot.height - 2, 0, 360);
                        if (activeMap.isBlocked(shot.getX() + shot.width, shot.getY())) {
                            shot.active = 0;
                            spawnSprite(shot.getX() + shot.width, shot.getY(), 0, EFFECT_SHOT_HIT_KIND);
                        }
                        shot.move();
                        break;

                }
                shot.killIfOffscreen();
            }
        }
    }

    private Sprite spawnSprite(int x, int y, int angle, int type) {
        // Claims the first free enemyPool slot and configures it for the given kind. Depending on
        // the kind, angle is a heading, a phase, a speed factor or a score. It returns null when
        // no slot is free, which the effect callers check.
        Sprite emy = null;
        int index = 0;
        boolean found = false;
        //effects use the upper half of the pool
        if (type >= EFFECT_SPARKLE_KIND) {
            index = 24;
        }
        // Linear search: enemies start at slot 0 and may spill into the upper half, while effects
        // cannot take the lower 24 slots, so a burst of effects cannot block new enemies there.
        while (index < MAX_SPRITES && !found) {
            emy = enemyPool[index];
            if (emy.active == 0) {
                emy.active = 2;
                emy.xFixed = toFixed(x);
                emy.yFixed = toFixed(y);
                emy.kind = type;
                emy.velX = 0;
                emy.velY = 0;
                // A reused slot carries the previous occupant's links, speeds and points, so these
                // are reset before the kind-specific setup.
                emy.attached = null;
                emy.chained = null;
                emy.hitPoints = 2;
                emy.angle = angle;

                switch (type) {
                    // Drifts left one pixel per frame on top of the map scroll. setTarget records
                    // the base point that updateSprites moves and bobs around, and the ship has 4
                    // hit points.
                    case ENEMY_WAVE_SHIP:
                        emy.copyFrom(ship1Template);
                        emy.velX = toFixed(-1);
                        emy.angle = angle;
                        emy.setTarget(x, y);
                        emy.hitPoints += 2;
                        break;
                    // lifeTicks here is an x position from 88 to 119 at which the ship turns and
                    // fires. frameIndex starts at a random point so neighbouring ships do not
                    // animate in step.
                    case ENEMY_DIVE_SHIP:
                        emy.copyFrom(ship2Template);
                        emy.velX = -128;
                        emy.velY = 0;
                        emy.frameIndex = nextRandom() % 4;
                        emy.lifeTicks = 88 + (nextRandom() % 32);
                        emy.hitPoints += 2;

                        break;
                    // The first turret shot comes 50 to 79 frames after spawning; both turret
                    // kinds share the template and get their kind back afterwards.
                    case ENEMY_FLOOR_TURRET:
                    case ENEMY_CEILING_TURRET:
                        emy.copyFrom(turretTemplate);
                        emy.lifeTicks = 50 + (nextRandom() % 30);
                        emy.kind = type;
                        emy.hitPoints += 2;
                        break;
                    case ENEMY_GENERATOR_A:
                    case ENEMY_GENERATOR_B:
                        emy.copyFrom(generatorTemplate);
                        emy.kind = type;
                        emy.hitPoints += 10;
                        break;
                    // Boxes have 18 hit points, and each kind shows its own frame of the box
                    // strip.
                    case ENEMY_MINE_A:
                    case ENEMY_MINE_B:
                    case ENEMY_MINE_C:
                        emy.copyFrom(boxTemplate);
                        emy.kind = type;
                        emy.hitPoints += 16;
                        switch (emy.kind) {
                            case ENEMY_MINE_A:
                                emy.frame = 0;
                                break;
                            case ENEMY_MINE_B:
                                emy.frame = 1;
                                break;
                            case ENEMY_MINE_C:
                                emy.frame = 2;
                                break;
                        }

                        break;
                    // The boss has 500 hit points, is parked at y 30 and starts in attack state 5.
                    // bossRef is set so the health bar and quotes switch over.
                    case ENEMY_BOSS_KIND:
                        emy.copyFrom(bossTemplate);
                        emy.hitPoints = 500;
                        emy.tick = 0;
                        emy.frame = 0;
                        bossRef = emy;
                        emy.active = 5;
                        emy.yFixed = toFixed(30);
                        emy.xFixed += toFixed(2);
                        break;
                    // The orb moves like a wave ship but drifts slower, at about 0.2 pixels per
                    // frame of its own.
                    case ENEMY_POWERBALL_KIND:
                        emy.copyFrom(orbTemplate);
                        emy.velX = -52;
                        emy.angle = angle;
                        emy.setTarget(x, y);
                        emy.hitPoints += 2;
                        break;
                    // Mechs have 22 hit points and enter fast, at 4 pixels per frame of their own,
                    // before braking in updateSprites.
                    case ENEMY_MECH_KIND:
                        emy.copyFrom(mechTemplate);
                        emy.hitPoints += 20;
                        emy.velX = -toFixed(4);
                        emy.lifeTicks = 24 + (nextRandom() % 16);
                        break;
                    case ENEMY_SHOT_ROUND:
                    case ENEMY_BOSS_SPARK_KIND: {
                        // Round enemy shots are 6 pixels and boss sparks 16. Both fly straight at
                        // where the player's centre is at the moment of spawning.
                        emy.lifeTicks = 30;
                        if (emy.kind == ENEMY_SHOT_ROUND) {
                            emy.width = 6;
                            emy.height = emy.width;
                        } else {
                            emy.width = 16;
                            emy.height = emy.width;
                        }

                        //get velocity to target
                        int deltaX = fromFixed(toFixed(playerShip.getCenterX()) - emy.xFixed);
                        // Builds a unit vector toward the player's centre in 8.8. A delta of (30,
                        // 40) gives distance 50 and velocity (153, 204), about 0.6 and 0.8 pixels
                        // per frame.
                        int deltaY = fromFixed(toFixed(playerShip.getCenterY()) - emy.yFixed);
                        int distance = squareRoot(deltaX * deltaX + deltaY * deltaY);
                        // normalize velocity
                        int tempX = toFixed(deltaX);
                        int tempY = toFixed(deltaY);
                        int tempD = toFixed(distance);
                        emy.velX = fixedDivide(tempX, tempD);
                        emy.velY = fixedDivide(tempY, tempD);
                        // A nonzero angle scales the speed. Boss sparks pass 3, turning (153, 204)
                        // into (432, 576) once fixedMultiply drops low bits; turrets and dive
                        // ships pass 0 and keep about one pixel per frame.
                        if (angle != 0) {
                            // adjust speed
                            emy.velX = fixedMultiply(emy.velX, toFixed(angle));
                            emy.velY = fixedMultiply(emy.velY, toFixed(angle));
                        }
                        break;
                    }
                    // The bolt is only sized here, 9 by 32, which matches the gap spawnPattern
                    // leaves between the two generators.
                    case ENEMY_LIGHTNING_KIND:
                        emy.width = 9;
                        emy.height = 32;
                        break;
                    // Sparks fly along the given heading at 3 pixels per frame.
                    case ENEMY_SPARK_KIND:
                        emy.width = 6;
                        emy.height = emy.width;
                        emy.maxSpeed = toFixed(3);
                        emy.angle = angle;
                        emy.setHeading(emy.angle, fromFixed(emy.maxSpeed));
                        break;
                    // The fireball flies along the given heading at a quarter of its 42-pixel
                    // width.
                    case ENEMY_BOSS_FIREBALL_KIND:
                        emy.copyFrom(fireballTemplate);
                        emy.setHeading(angle, emy.width >> 2);
                        break;
                    // The energy cube pops up at 4 pixels per frame and drifts right at 1 or 2;
                    // updateSprites then pulls it down with gravity.
                    case POWERUP_ENERGY_KIND:
                        emy.copyFrom(energyTemplate);
                        emy.setTarget(x, y);
                        emy.angle = nextRandom() % 360;
                        emy.velX = 256 + toFixed(nextRandom() % 2);
                        emy.velY = -1024;
                        break;
                    // The weapon pickup pops up like the energy cube but drifts right at a fixed
                    // one pixel per frame.
                    case POWERUP_WEAPON_KIND:
                        emy.copyFrom(powerupTemplate);
                        emy.setTarget(x, y);
                        emy.angle = nextRandom() % 360;
                        emy.velX = 256;
                        emy.velY = -1024;
                        break;
                    // The sparkle starts at 6 to 8 pixels per frame in a random direction;
                    // lifeTicks starts at 255 and doubles as its grey level.
                    case EFFECT_SPARKLE_KIND:
                        emy.width = 4;
                        emy.height = 4;
                        emy.maxSpeed = toFixed(6) + toFixed(nextRandom() % 3);
                        emy.lifeTicks = 255;
                        emy.setHeading(nextRandom() % 360, fromFixed(emy.maxSpeed));
                        break;
                    // lifeTicks and maxSpeed serve as the warning's display timer and blink
                    // counter.
                    case EFFECT_WARNING_KIND:
                        emy.lifeTicks = 0;
                        emy.maxSpeed = 0;
                        break;
                    // A 2-pixel ring whose lifeTicks is its growth step.
                    case EFFECT_SHOT_HIT_KIND:
                        emy.width = 2;
                        emy.height = 2;
                        emy.yFixed -= toFixed(emy.width >> 1);
                        emy.lifeTicks = 1;
                        break;
                    // Explosions are centred on the given point by subtracting half their size.
                    case EFFECT_SMALL_EXPLOSION_KIND:
                        emy.copyFrom(explosion1Template);
                        emy.xFixed -= toFixed(emy.width >> 1);
                        emy.yFixed -= toFixed(emy.height >> 1);

                        break;
                    case EFFECT_LARGE_EXPLOSION_KIND:
                        emy.copyFrom(explosion2Template);
                        emy.xFixed -= toFixed(emy.width >> 1);
                        emy.yFixed -= toFixed(emy.height >> 1);
                        break;
                    // Both texts add their angle argument to the score at once. The score text
                    // shows that value and rises, while the POWERUP text slides left.
                    case EFFECT_SCORE_KIND:
                    case EFFECT_POWERUP_TEXT_KIND:
                        scoreCount += angle;
                        if (emy.kind == EFFECT_SCORE_KIND) {
                            emy.velY = -1024;
                            emy.lifeTicks = angle;
                        } else {
                            emy.velX = -(toFixed(8));
                        }
                        break;
                    // tick holds the number of explosions still to set off.
                    case EFFECT_BOSS_BURST_KIND:
                        emy.lifeTicks = 0;
                        emy.tick = 10;
                        break;
                    // The position is zeroed because trails are drawn at target plus position; the
                    // caller sets the target and heading.
                    case EFFECT_TRAIL_KIND:
                        emy.xFixed = 0;
                        emy.yFixed = 0;
                        emy.width = 4;
                        emy.height = 4;
                        break;
                }
                found = true;
            }
            index++;
        }
        // A null result means the pool had no free slot for this kind.
        if (found) {
            return emy;
        }
        return null;
    }

    private void killBossSprites() {
        // Clears every live enemy shot, bolt, spark and fireball (kinds 51 to 69), leaving a hit
        // ring and an energy pickup in place of each.
        for (int i = 0; i < MAX_SPRITES; i++) {
            if (enemyPool[i].active >= 2 && enemyPool[i].kind >= ENEMY_SHOT_ROUND && enemyPool[i].kind < POWERUP_ENERGY_KIND) {
                enemyPool[i].active = 0;
                spawnSprite(enemyPool[i].getCenterX(), enemyPool[i].getCenterY(), 0, EFFECT_SHOT_HIT_KIND);
                spawnSprite(enemyPool[i].getX(), enemyPool[i].getY(), 0, POWERUP_ENERGY_KIND);
            }
        }
    }

    public static int squareRoot(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Negative argument to squareRoot");
        }
        // Integer Newton iteration from x = value, halving toward the root until it stops falling,
        // which gives the floor of the square root. For 50 it runs 25, 13, 8, 7, 7 and returns 7,
        // and 0 returns 0 without iterating.
        int x = value;
        if (value != 0) {
            while (true) {
                int y = x;
                x = (x + (value / x)) >> 1;
                if (x >= y || x <= 0) {
                    break;
                }
            }
        }

        return x;
    }

    private void updateSprites(Graphics g) {
        // Updates and draws each live pool slot by kind. Every sprite first moves with the map, so
        // anything that does not move on its own stays fixed to the terrain; enemy kinds then
        // animate, fire and remove themselves when they leave the view.
        Sprite emy;
        for (int i = 0; i < MAX_SPRITES; i++) {
            emy = enemyPool[i];
            if (emy.active >= 1) {
                emy.xFixed += activeMap.velocityX;
                emy.yFixed += activeMap.velocityY;
                switch (emy.kind) {
                    // The base point drifts with the map and by velX, and the drawn position is
                    // the base with velY added to y. rotate steps the phase by the sprite height
                    // each frame, so the ship bobs around a straight drifting line.
                    case ENEMY_WAVE_SHIP:
                        emy.rotate(-emy.height);
                        emy.setSpeed(emy.angle, emy.height >> 1);
                        emy.targetXFixed += activeMap.velocityX + emy.velX;
                        emy.targetYFixed += activeMap.velocityY;
                        emy.xFixed = emy.targetXFixed;
                        emy.yFixed = emy.targetYFixed + emy.velY;
                        emy.advanceFrame();
                        emy.draw(g);
                        emy.killIfLeftOfScreen();
                        break;
                    case ENEMY_DIVE_SHIP:
                        switch (emy.active) {
                            case 2:
                                // Once the ship crosses its random x threshold it turns to a
                                // heading between 215 and 304 and fires one aimed shot; state 3
                                // keeps it from firing again.
                                if (emy.getX() < emy.lifeTicks) {
                                    emy.active = 3;
                                    emy.setHeading(215 + (nextRandom() % 90), 2);
                                    spawnSprite(emy.getCenterX(), emy.getCenterY(), 0, ENEMY_SHOT_ROUND);
                                }
                                break;
                        }
                        emy.move();
                        emy.advanceFrame();
                        emy.draw(g);
                        emy.killIfLeftOfScreen();
                        break;
                    case ENEMY_FLOOR_TURRET:
                        emy.move();
                        // The frame follows the player: centre when the player is above the
                        // turret's span, and left or right when beside it.
                        if (playerShip.getCenterX() > emy.getX() && (playerShip.getCenterX() < emy.getX() + emy.width)) {
                            emy.frame = ANIM_CENTER;
                        }
                        if (playerShip.getCenterX() < emy.getX()) {
                            emy.frame = ANIM_LEFT;
                        }
                        if (playerShip.getCenterX() > emy.getX() + emy.width) {
                            emy.frame = ANIM_RIGHT;
                        }

                        // When the timer runs out, the turret fires from a muzzle point that
                        // depends on the aim frame and restarts the timer at 50 to 79 frames.
                        emy.lifeTicks--;
                        if (emy.lifeTicks < 0) {
                            emy.lifeTicks = 50 + (nextRandom() % 30);
                            int offX = 0;
                            switch (emy.frame) {
                                case 0:
                                case 3:
                                    offX = -3;
                                    break;
                                case 1:
                                case 4:
                                    offX = 0;
                                    break;
                                case 2:
                                case 5:
                                    offX = emy.width >> 1;
                                    break;
                            }
                            spawnSprite(emy.getCenterX() + offX, emy.getY() - 6, 0, ENEMY_SHOT_ROUND);
                        }
                        emy.draw(g);
                        emy.killIfOffscreen();

                        break;
                    // Ceiling turrets aim the same way with frames 3 to 5, fire from their
                    // underside and reload more slowly, every 80 to 99 frames.
                    case ENEMY_CEILING_TURRET:
                        emy.move();
                        if (playerShip.getCenterX() > emy.getX() && (playerShip.getCenterX() < emy.getX() + emy.width)) {
                            emy.frame = ANIM_CENTER + 3;
                        }
                        if (playerShip.getCenterX() < emy.getX()) {
                            emy.frame = ANIM_LEFT + 3;
                        }
                        if (playerShip.getCenterX() > emy.getX() + emy.width) {
                            emy.frame = ANIM_RIGHT + 3;
                        }

                        emy.lifeTicks--;
                        if (emy.lifeTicks < 0) {
                            emy.lifeTicks = 80 + (nextRandom() % 20);
                            int offX = 0;
                            switch (emy.frame) {
                                case 0:
                                case 3:
                                    offX = -3;
                                    break;
                                case 1:
                                case 4:
                                    offX = -(emy.width >> 1);
                                    break;
                                case 2:
                                case 5:
                                    offX = emy.width >> 1;
                                    break;
                            }
                            spawnSprite(emy.getCenterX() + offX, emy.getY() + emy.height, 0, ENEMY_SHOT_ROUND);

                        }
                        emy.draw(g);
                        emy.killIfOffscreen();
                        break;
                    case ENEMY_GENERATOR_A:
                    case ENEMY_GENERATOR_B:
                        switch (emy.kind) {
                            case ENEMY_GENERATOR_A:
                                // Alternating frames on odd and even frameCounter values make the
                                // generators flicker.
                                if ((frameCounter & 1) == 1) {
                                    emy.frame = 0;
                                } else {
                                    emy.frame = 1;
                                }
                                break;
                            case ENEMY_GENERATOR_B:
                                if ((frameCounter & 1) == 1) {
                                    emy.frame = 2;
                                } else {
                                    emy.frame = 3;
                                }
                                break;
                        }
                        emy.draw(g);
                        emy.killIfLeftOfScreen();
                        break;
                    case ENEMY_MINE_A:
                    case ENEMY_MINE_B:
                    case ENEMY_MINE_C:
                        //Defines animation
                        switch (emy.kind) {
                            case ENEMY_MINE_A:
                                emy.frame = 0;
                                break;
                            case ENEMY_MINE_B:
                                emy.frame = 1;
                                break;
                            case ENEMY_MINE_C:
                                emy.frame = 2;
                                break;
                        }
                        //Falling until it lands on the box below or on the map
                        if (emy.active == 3) {
                            // A falling box gains 77 of downward speed per frame, about 0.3 pixels
                            // per frame per frame.
                            emy.velY += 77;
                            emy.yFixed += emy.velY;
                            // The box lands on the box below once it overlaps it, but only when
                            // that box is resting (state 2).
                            if (emy.attached != null && (emy.attached.active == 2) && emy.getY() + emy.height > emy.attached.getY()) {
                                emy.yFixed = toFixed(emy.attached.getY() - emy.height);
                                emy.active = 2;
                                emy.velX = 0;
                                emy.velY = 0;
                            }
                            // With nothing below, the box lands on the first blocked tile and
                            // snaps to the top of that tile row. A bottom edge at 101 with
                            // 16-pixel tiles gives row top 96, so y becomes 96 minus the box
                            // height.
                            if (emy.attached == null && activeMap.isBlocked(emy.getX(), emy.getY() + emy.height)) {
                                emy.yFixed = toFixed(((emy.getY() + emy.height) / activeMap.tileHeight) * activeMap.tileHeight - emy.height);
                                emy.active = 2;
                            }
                        }
                        // A hit shows frame 3 for a single frame; checkShotHits sets the flag and
                        // this clears it.
                        if (emy.wasHit) {
                            emy.frame = 3;
                            emy.wasHit = false;
                        }
                        emy.draw(g);
                        emy.killIfOffscreen();
                        break;
                    case ENEMY_BOSS_KIND: {
                        //the boss only attacks once it is fully on screen
                        if (emy.getX() <= VIEW_WIDTH - emy.width) {
                            // The boss's active value selects its attack pattern (3, 4 or 5).
                            // maxSpeed counts frames within the pattern, and lifeTicks counts
                            // frames between bursts. When a pattern ends, nextBossPattern picks the
                            // next one.
                            switch (emy.active) {
                                // Pattern 3 lasts 60 frames. Every 10th frame it fires an aimed
                                // spark, and every 7th frame it fires a ring plus two sparks at
                                // headings 235 and 305, with the mouth frame open throughout.
                                case 3:
                                    emy.frame = 0;
                                    emy.maxSpeed++;
                                    if (emy.maxSpeed < 60) {
                                        if ((emy.maxSpeed % 10) == 0) {
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getCenterY(), 3, ENEMY_BOSS_SPARK_KIND);
                                        }
                                        emy.frame = 1;
                                        emy.lifeTicks++;
                                        if (emy.lifeTicks > 6) {
                                            emy.lifeTicks = 0;
                                            //rotary burst
                                            spawnRing(emy.getX() + (emy.width >> 1), emy.getCenterY(), 6);
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getCenterY(), 235, ENEMY_SPARK_KIND);
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getCenterY(), 305, ENEMY_SPARK_KIND);
                                        }
                                        break;
                                    }
                                    emy.lifeTicks = 0;
                                    emy.active = nextBossPattern();
                                    emy.maxSpeed = 0;
                                    break;

                                // Pattern 4 idles closed for 30 frames, then fires aimed sparks on
                                // frames 40, 50 and 60 and a ring plus two sparks every 11th
                                // frame, moving on at frame 61.
                                case 4:
                                    emy.maxSpeed++;
                                    if ((emy.maxSpeed > 30)) {
                                        if ((emy.maxSpeed % 10) == 0) {
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getCenterY(), 3, ENEMY_BOSS_SPARK_KIND);
                                        }
                                        emy.frame = 1;
                                        emy.lifeTicks++;
                                        if (emy.lifeTicks > 10) {
                                            emy.lifeTicks = 0;
                                            //rotary burst
                                            spawnRing(emy.getX() + (emy.width >> 1), emy.getCenterY(), 6);
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getY(), 3, ENEMY_BOSS_SPARK_KIND);
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getCenterY(), 3, ENEMY_BOSS_SPARK_KIND);
                                        }
                                    } else {
                                        emy.frame = 0;
                                    }
                                    if (emy.maxSpeed > 60) {
                                        //go to the next attack pattern
                                        emy.lifeTicks = 0;
                                        emy.active = nextBossPattern();
                                        emy.maxSpeed = 0;
                                    }
                                    break;
                                // Pattern 5 is closed for 30 frames and open from 31 to 59, firing
                                // a ring and a fireball at heading 270 every 7th frame. It then
                                // waits closed until frame 91 before moving on.
                                case 5:
                                    emy.maxSpeed++;
                                    if ((emy.maxSpeed > 30) && (emy.maxSpeed < 60)) {
                                        emy.frame = 1;
                                        if ((emy.maxSpeed % 10) == 0) {
                                            spawnSprite(emy.getX() + (emy.width >> 1), emy.getCenterY(), 3, ENEMY_BOSS_SPARK_KIND);
                                        }
                                        emy.lifeTicks++;
                                        if (emy.lifeTicks > 6) {
                                            emy.lifeTicks = 0;
                                            //rotary burst
                                            spawnRing(emy.getX() + (emy.width >> 1), emy.getCenterY(), 6);
                                            //spawn while open
                                            spawnSprite(emy.getX(), emy.getCenterY(), 270, ENEMY_BOSS_FIREBALL_KIND);
                                        }
                                    } else {
                                        emy.frame = 0;
                                    }
                                    if (emy.maxSpeed > 90) {
                                        //go to the next attack pattern
                                        emy.lifeTicks = 0;
                                        emy.active = nextBossPattern();
                                        emy.maxSpeed = 0;
                                    }
                                    break;

                            }
                            // Hit frames sit two after the closed and open frames, so a hit shows
                            // 2 or 3 for one frame.
                            if (emy.wasHit) {
                                emy.frame += 2;
                                emy.wasHit = false;
                            }
                        }
                        // The neck and claw are drawn at fixed offsets from the body and before
                        // it, so the body overlaps them; they share the boss's clip but not its
                        // collision box.
                        int headX = emy.getX() + emy.width - 8;
                        int headY = emy.getY() + 8;
                        clipToPlayfield(g);
                        g.drawImage(neckImage, headX, headY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(clawImage, headX - 31, headY + neckImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        emy.draw(g);
                        break;
                    }
                    case ENEMY_POWERBALL_KIND:
                        emy.rotate(-emy.height);
                        emy.setSpeed(emy.angle, emy.height >> 1);
                        emy.targetXFixed += activeMap.velocityX + emy.velX;
                        emy.targetYFixed += activeMap.velocityY;
                        emy.xFixed = emy.targetXFixed;
                        emy.yFixed = emy.targetYFixed + emy.velY;
                        emy.draw(g);
                        emy.lifeTicks++;
                        // The orb animates every second frame.
                        if (emy.lifeTicks > 1) {
                            emy.lifeTicks = 0;
                            emy.advanceFrame();
                        }
                        emy.killIfLeftOfScreen();
                        break;
                    case ENEMY_MECH_KIND:
                        emy.advanceFrame();
                        switch (emy.active) {
                            case 2:
                                // From -1024 the mech brakes by 128 per frame and stops braking
                                // after 7 frames at -128, then switches to aiming.
                                if (emy.velX < -128) {
                                    emy.velX += 128;
                                } else {
                                    emy.active = 3;
                                }
                                break;
                            // While aiming it calls aimAt with its own x and the player's y for 24
                            // to 39 frames, then sets a heading of 269 at speed 1.
                            case 3:
                                emy.aimAt(emy.getX(), playerShip.getY());
                                emy.lifeTicks--;
                                if (emy.lifeTicks < 0) {
                                    emy.active = 4;
                                    emy.setHeading(269, 1);
                                }
                                break;
                            // It then speeds up by 128 per frame to 1280, 5 pixels per frame.
                            case 4:
                                if (emy.velX > -1280) {
                                    emy.velX -= 128;
                                }
                                break;
                        }
                        emy.move();
                        emy.draw(g);
                        emy.killIfLeftOfScreen();
                        break;
                    case ENEMY_SHOT_ROUND:
                    case ENEMY_SPARK_KIND:
                    case ENEMY_BOSS_SPARK_KIND:
                        emy.clipToBounds(g);

                        // lifeTicks holds the outer colour here: blue (0x0000ff) for sparks and
                        // red for other shots, so the 30 given at spawn is overwritten on the
                        // first frame.
                        if (emy.kind == ENEMY_SPARK_KIND) {
                            emy.lifeTicks = 255;
                        } else {
                            emy.lifeTicks = 0xff0000;
                        }
                        // The outer ring alternates with yellow every two frames.
                        if (((frameCounter & 2) == 2)) {
                            g.setColor(emy.lifeTicks);
                        } else {
                            g.setColor(0xffff00);
                        }
                        g.fillArc(emy.getX(), emy.getY(), emy.width, emy.height, 0, 360);
                        g.setColor(0xffff00);
                        g.fillArc(emy.getX() + 1, emy.getY() + 1, emy.width - 2, emy.height - 2, 0, 360);
                        emy.move();
                        // Enemy shots die on contact with terrain.
                        if (activeMap.isBlocked(emy.getCenterX(), emy.getCenterY())) {
                            emy.active = 0;
                        }
                        emy.killIfOffscreen();
                        break;
                    case ENEMY_LIGHTNING_KIND: {
                        emy.clipToBounds(g);
                        if ((frameCounter & 1) == 1) {
                            g.setColor(0xffffff);
                        } else {
                            g.setColor(0x0000ff);
                        }
                        //jagged bolt between the two generators
                        int lastOffset = 0;
                        int step = 3;
                        for (int seg = 0; seg < emy.height; seg += step) {
                            // Each 3-pixel segment gets a random sideways offset; for the 9-pixel
                            // bolt this is 4 minus a value from 0 to 8, so -4 to 4.
                            int offset = (emy.width >> 1) - nextRandom() % emy.width;
                            if (offset > emy.width) {
                                offset = emy.width;
                            }
                            if (offset < -emy.width) {
                                offset = -emy.width;
                            }
                            g.drawLine(emy.getCenterX() + lastOffset, emy.getY() + seg, emy.getCenterX() + offset,
                                    emy.getY() + seg + step);
                            lastOffset = offset;
                        }
                        emy.killIfLeftOfScreen();
                        break;
                    }
                    case ENEMY_BOSS_FIREBALL_KIND:
                        emy.draw(g);
                        emy.move();
                        emy.killIfLeftOfScreen();
                        break;
                    case POWERUP_ENERGY_KIND:
                        emy.advanceFrame();
                        // The cube rises from velY -1024 under gravity 77, about 16 frames of arc.
                        // Once it is lower than row 8 and falling faster than 179, it hovers:
                        // rotate and setSpeed circle it while its base scrolls with the map.
                        if (emy.active == 2) {
                            emy.targetXFixed += emy.velX;
                            emy.targetYFixed += emy.velY;
                            emy.velY += 77;
                            emy.xFixed = emy.targetXFixed;
                            emy.yFixed = emy.targetYFixed;
                            if (emy.getY() > 8 && emy.velY > 179) {
                                emy.active = 3;
                            }
                        }
                        if (emy.active == 3) {
                            emy.rotate(15);
                            emy.setSpeed(emy.angle, 3);
                            emy.targetXFixed += activeMap.velocityX;
                            emy.targetYFixed += activeMap.velocityY;
                            emy.xFixed = emy.targetXFixed;
                            emy.yFixed = emy.targetYFixed + emy.velY;
                        }
                        emy.draw(g);
                        emy.killIfLeftOfScreen();
                        break;
                    case POWERUP_WEAPON_KIND:
                        emy.advanceFrame();
                        if (emy.active == 2) {
                            emy.targetXFixed += emy.velX;
                            emy.targetYFixed += emy.velY;
                            // Heavier gravity of 154 ends the arc sooner: from -1024, velY passes
                            // 1024 after 14 frames, and the pickup then circles faster than the
                            // energy cube.
                            emy.velY += 154;
                            emy.xFixed = emy.targetXFixed;
                            emy.yFixed = emy.targetYFixed;
                            if (emy.velY > 1024) {
                                emy.active = 3;
                            }
                        }
                        if (emy.active == 3) {
                            emy.rotate(30);
                            emy.setSpeed(emy.angle, 3);
                            emy.targetXFixed += activeMap.velocityX;
                            emy.targetYFixed += activeMap.velocityY;
                            emy.xFixed = emy.targetXFixed;
                            emy.yFixed = emy.targetYFixed + emy.velY;
                        }
                        emy.draw(g);
                        emy.killIfLeftOfScreen();
                        break;
                    case EFFECT_SPARKLE_KIND:
                        emy.clipToBounds(g);
                        // The grey level is lifeTicks, fading from 255 by one per frame, and every
                        // sparkle also sinks 0.2 pixels per frame.
                        g.setColor(emy.lifeTicks, emy.lifeTicks, emy.lifeTicks);
                        emy.lifeTicks--;
                        emy.yFixed += 52;
                        g.fillArc(emy.getX(), emy.getY(), emy.width, emy.height, 0, 360);
                        emy.move();
                        // Speed drops half a pixel per frame and sets the size too, so a sparkle
                        // starting at 6 to 8 pixels lasts 12 to 16 frames.
                        emy.maxSpeed -= 128;
                        emy.width = emy.height = fromFixed(emy.maxSpeed);
                        emy.setHeading(emy.angle, fromFixed(emy.maxSpeed));
                        if (emy.maxSpeed <= 0) {
                            emy.active = 0;
                        }
                        emy.killIfOffscreen();
                        break;
                    case EFFECT_WARNING_KIND: {
                        String warning = "WARNING!";
                        // The box is one character wider than the text and centred on x 88, the
                        // middle of the playfield.
                        int boxWidth = (warning.length() + 1) * smallFontRenderer.charWidth;
                        int xPos = 88 - (boxWidth >> 1);
                        int yPos = 66;
                        emy.lifeTicks++;
                        // After 61 frames the warning ends and music track 1 starts.
                        if (emy.lifeTicks > 60) {
                            emy.lifeTicks = 0;
                            emy.active = 0;
                            sound.playTrack(1, true, true);
                        }
                        // maxSpeed cycles through 0 to 10, and the box shows on 8 of each 11
                        // frames.
                        emy.maxSpeed++;
                        if (emy.maxSpeed > 10) {
                            emy.maxSpeed = 0;
                        }
                        if (emy.maxSpeed < 8) {
                            clipToPlayfield(g);
                            g.setColor(0xff0000);
                            g.fillRect(xPos, yPos, boxWidth, smallFontRenderer.charHeight + 2);
                            g.setColor(0xf0f032);
                            g.drawRect(xPos, yPos, boxWidth, smallFontRenderer.charHeight + 2);
                            smallFontRenderer.drawText(g, warning, xPos + smallFontRenderer.charWidth, yPos + 1);
                        }
                        break;
                    }
                    case EFFECT_SHOT_HIT_KIND:
                        clipToPlayfield(g);
                        g.setColor(0x64f3e1);
                        g.drawArc(emy.getX(), emy.getY(), emy.width, emy.height, 0, 360);
                        // The ring grows by an increasing step, giving widths 2, 3, 5 and 8, and
                        // it is removed when it would reach 12. The upward nudge keeps it roughly
                        // centred.
                        emy.width += emy.lifeTicks;
                        if (emy.width > 10) {
                            emy.active = 0;
                        } else {
                            emy.height = emy.width;
                            emy.yFixed -= toFixed(emy.lifeTicks >> 1);
                        }
                        emy.lifeTicks++;
                        break;
                    case EFFECT_SMALL_EXPLOSION_KIND:
                    case EFFECT_LARGE_EXPLOSION_KIND:
                        emy.lifeTicks++;
                        // The first frame is shown as spawned. After that, each frame advances the
                        // animation, and the sprite is removed when advanceFrame returns true;
                        // explosions also rise one pixel per frame.
                        if (emy.lifeTicks > 1 && emy.advanceFrame()) {
                            emy.active = 0;
                            break;
                        }
                        emy.draw(g);
                        emy.yFixed -= 256;
                        break;
                    case EFFECT_SCORE_KIND:
                    case EFFECT_POWERUP_TEXT_KIND:
                        if (emy.kind == EFFECT_SCORE_KIND) {
                            // Rises 4 pixels on the first frame, slowing by one pixel each frame,
                            // and is removed on the first frame its speed is no longer negative.
                            smallFontRenderer.drawText(g, "" + emy.lifeTicks, emy.getX(), emy.getY());
                            emy.yFixed += emy.velY;
                            if (emy.velY < 0) {
                                emy.velY += 256;
                            } else {
                                emy.active = 0;
                            }
                            break;
                        }
                        // Slides left from 8 pixels per frame, slowing by one each frame, with the
                        // same value copied into velY, and is removed once velX reaches 0.
                        smallFontRenderer.drawText(g, "POWERUP!", emy.getX(), emy.getY());
                        emy.move();
                        if (emy.velX < 0) {
                            emy.velX += 256;
                            emy.velY = emy.velX;
                        } else {
                            emy.active = 0;
                        }
                        break;
                    case EFFECT_BOSS_BURST_KIND:
                        emy.lifeTicks++;
                        // Sets off the boss's ten large explosions, one every 7 frames, each 0 to
                        // 31 pixels right of and below the centre, then removes itself.
                        if (emy.lifeTicks > 6) {
                            emy.lifeTicks = 0;
                            if (emy.tick > 0) {
                                emy.tick--;
                                spawnSprite(emy.getCenterX() + (nextRandom() % 32), emy.getCenterY() + (nextRandom() % 32), 0, EFFECT_LARGE_EXPLOSION_KIND);
                            } else {
                                emy.active = 0;
                            }
                        }
                        break;
                    case EFFECT_TRAIL_KIND: {
                        g.setColor(0xffffff);
                        //follows the sprite it is chained to
                        if (emy.chained != null) {
                            // A trail chained to a sprite re-anchors to that sprite's right edge
                            // at half height each frame, so muzzle trails stay on the moving ship.
                            emy.targetXFixed = emy.chained.getX() + emy.chained.width;
                            emy.targetYFixed = emy.chained.getY() + (emy.chained.height >> 1);
                        }
                        int trailX = emy.targetXFixed + emy.getX();
                        int trailY = emy.targetYFixed + emy.getY();
                        g.setClip(trailX, trailY, emy.width, emy.height);
                        g.fillArc(trailX, trailY, emy.width, emy.height, 0, 360);
                        emy.move();
                        // Speed falls half a pixel per frame and also sets the dot's size; the
                        // trail is removed when speed runs out.
                        emy.maxSpeed -= 128;
                        if (emy.maxSpeed <= 0) {
                            emy.active = 0;
                            break;
                        }
                        emy.width = emy.height = fromFixed(emy.maxSpeed);
                        emy.setHeading(emy.angle, fromFixed(emy.maxSpeed));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public void updatePlayer(Graphics g) {
        // Runs the player for one frame. In normal play (active 2) it reads input, steers, fires
        // and clamps; after levelDone it flies the ship out; in entry (active 3) it slides the
        // ship in; then it draws the exhaust and ship, blinking while entering or invulnerable.
        boolean right = false;
        boolean left = false;
        boolean warp = false;
        int x;
        int y;
        int offsetX;
        int offsetY;
        if (playerShip.active == 2) {
            // Invulnerability counts down only in normal play and stops at 0.
            invulnerableTicks--;

            if (invulnerableTicks < 0) {
                invulnerableTicks = 0;
            }
            if (!levelDone) {
                //switch to the next pilot
                if (pilotKey) {
                    // Pilots cycle 0, 1, 2, 0 with steps of 5, 6 and 4 pixels per frame. The
                    // portrait slides in again with the new pilot's quote.
                    playerShip.kind++;
                    if (playerShip.kind > PILOT_THIRD) {
                        playerShip.kind = PILOT_FIRST;
                    }
                    quoteTicks = 0;
                    resetPilot();
                    smallFontRenderer.reset();
                    switch (playerShip.kind) {
                        case PILOT_FIRST:
                            playerShip.velX = toFixed(5);
                            playerShip.velY = toFixed(5);
                            break;
                        case PILOT_SECOND:
                            playerShip.velX = toFixed(6);
                            playerShip.velY = toFixed(6);
                            break;
                        case PILOT_THIRD:
                            playerShip.velX = toFixed(4);
                            playerShip.velY = toFixed(4);
                            break;
                    }
                }
                // Input moves the ship by its per-frame step; up and down also pick the tilted
                // frames of the current pilot.
                if (moveLeft) {
                    playerShip.xFixed -= playerShip.velX;
                    left = true;
                }
                if (moveRight) {
                    playerShip.xFixed += playerShip.velX;
                    right = true;
                }
                if (moveUp) {
                    playerShip.yFixed -= playerShip.velY;
                    // Ship frames are three per pilot, so the frame index is a column (0..2) plus
                    // kind*3.
                    playerShip.frame = ANIM_LEFT + (playerShip.kind * 3);
                }
                if (moveDown) {
                    playerShip.yFixed += playerShip.velY;
                    playerShip.frame = ANIM_RIGHT + (playerShip.kind * 3);
                }

                //fire button
                if (fireHeld) {
                    // Fire is consumed here and toggles autofire, so a tap switches continuous
                    // fire on or off.
                    fireHeld = false;
                    autoFireOn = !autoFireOn;
                }

            } else {
                //fly to the middle and off the right edge
                if (playerShip.getY() < 66) {
                    // At level end the ship is steered one pixel per frame to row 66, then flies
                    // right 2 pixels per frame.
                    playerShip.yFixed += 256;
                    playerShip.frame = ANIM_RIGHT + (playerShip.kind * 3);
                }
                if (playerShip.getY() > 66) {
                    playerShip.yFixed -= 256;
                    playerShip.frame = ANIM_LEFT + (playerShip.kind * 3);
                }
                if (playerShip.getY() == 66) {
                    playerShip.frame = ANIM_CENTER + (playerShip.kind * 3);
                    right = true;
                    playerShip.xFixed += 512;
                    // Past the right edge, 66 more frames pass before play returns to the main
                    // menu.
                    if (playerShip.getX() >= VIEW_WIDTH && levelDone) {
                        if (exitTicks >= 66) {
                            screenState = MODE_MENU;
                            menuController.goToMain();
                            SoundManager.stopAll();
                            exitTicks = 0;
                            return;
                        }
                        exitTicks++;
                    }
                }
            }
            // Autofire cycle: at 0 the cooldown refills to 16, and volleys leave at 15, 10 and 5,
            // giving three volleys per 16 frames. Turning autofire off lets the remaining count
            // run down, still firing at its multiples of 5.
            if (autoFireOn && autoFireCooldown <= 0) {
                autoFireCooldown = POWER_RELOAD;
            }
            if (autoFireCooldown > 0) {
                if ((autoFireCooldown % 5) == 0) {
                    // Each volley puts three short trails at the ship's nose, at headings 179, 0
                    // and 89, chained to the ship as a muzzle flash.
                    Sprite s2 = spawnSprite(playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 179, EFFECT_TRAIL_KIND);
                    if (null != s2) {
                        s2.chained = playerShip;
                        s2.maxSpeed = toFixed(4);
                        s2.setHeading(s2.angle, fromFixed(s2.maxSpeed));
                    }
                    Sprite s3 = spawnSprite(playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 0, EFFECT_TRAIL_KIND);
                    if (null != s3) {
                        s3.chained = playerShip;
                        s3.maxSpeed = toFixed(4);
                        s3.setHeading(s3.angle, fromFixed(s3.maxSpeed));
                    }
                    Sprite s4 = spawnSprite(playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 89, EFFECT_TRAIL_KIND);
                    if (null != s4) {
                        s4.chained = playerShip;
                        s4.maxSpeed = toFixed(4);
                        s4.setHeading(s4.angle, fromFixed(s4.maxSpeed));
                    }
                    // Volleys per pilot: the first fires one forward shot and, from power 1, two
                    // spread shots at 55 and 125. The second fires one long shot and, from power
                    // 1, two more from the top and bottom of the ship.
                    switch (playerShip.kind) {
                        case PILOT_FIRST:
                            spawnBullet(SHOT_FORWARD, playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 0);
                            if (shotPower >= 1) {
                                spawnBullet(SHOT_SPREAD, playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 55);
                                spawnBullet(SHOT_SPREAD, playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 125);
                            }
                            break;
                        case PILOT_SECOND:
                            spawnBullet(SHOT_LONG, playerShip.getX() + playerShip.width, playerShip.getY() + (playerShip.height >> 1), 0);
                            if (shotPower >= 1) {
                                spawnBullet(SHOT_LONG, playerShip.getX() + (playerShip.width >> 1), playerShip.getY(), 0);
                                spawnBullet(SHOT_LONG, playerShip.getX() + (playerShip.width >> 1), playerShip.getY() + (playerShip.height - 4), 0);
                            }
                            break;
                        case PILOT_THIRD:
                            // The third pilot fires two angled shots from just above centre at 55
                            // and 125, and from power 1 two more from the rear at 235 and 305.
                            int by = playerShip.getCenterY() - 6;
                            int bx = playerShip.getCenterX();
                            spawnBullet(SHOT_ANGLED, bx, by, 125);
                            spawnBullet(SHOT_ANGLED, bx, by, 55);
                            if (shotPower >= 1) {
                                spawnBullet(SHOT_ANGLED, playerShip.getX(), playerShip.getCenterY(), 305);
                                spawnBullet(SHOT_ANGLED, playerShip.getX(), playerShip.getCenterY(), 235);
                            }
                            break;
                    }
                }
                autoFireCooldown--;
            }

            if (!levelDone) {
                if (!moveLeft && !moveRight && !moveUp && !moveDown) {
                    playerShip.frame = ANIM_CENTER + (playerShip.kind * 3);
                }
                // The ship is clamped into the playfield after moving, and dies if its centre ends
                // up inside a wall while not invulnerable.
                x = playerShip.getX();
                y = playerShip.getY();
                if (x < 0) {
                    playerShip.xFixed = 0;
                }
                if (x > VIEW_WIDTH - playerShip.width) {
                    playerShip.xFixed = toFixed(VIEW_WIDTH - playerShip.width);
                }
                if (y < 0) {
                    playerShip.yFixed = 0;
                }
                if (y > PLAYFIELD_BOTTOM - playerShip.height) {
                    playerShip.yFixed = toFixed(PLAYFIELD_BOTTOM - playerShip.height);
                }
                if (invulnerableTicks <= 0 && tileMapLevel.isBlocked(playerShip.getCenterX(), playerShip.getCenterY())) {
                    playerDied();
                }
            }
        }
        if (playerShip.active == 3) {
            playerShip.xFixed += 1024;
            warp = true;
            // Entry moves the ship 4 pixels per frame; past x 48 play starts with 48 invulnerable
            // frames.
            if (playerShip.getX() > 48) {
                playerShip.active = 2;
                invulnerableTicks = 48;
            }
        }
        //Renders player's ship
        g.setClip(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
        // The exhaust is an ellipse at the ship's left middle. It is wider while moving right and
        // flickers with frame parity.
        g.setColor(0xffffff);
        x = 6;
        y = 4;
        offsetX = 0;
        offsetY = (playerShip.height >> 1);
        if (right) {
            x += 4;
        }
        if ((frameCounter & 1) == 1) {
            y = 3;
            offsetX = 2;
        }
        if (left) {
            offsetX = x;
        }
        // While entering or invulnerable, the exhaust and ship are drawn on only half of the
        // frames, in two-frame steps.
        if (warp) {
            if ((frameCounter & 2) == 2) {
                g.fillArc(playerShip.getX() - (x >> 1) + offsetX, playerShip.getY() + offsetY - (y >> 1), x, y, 0, 360);
                drawPlayerShip(g);
            }

        } else {

            if (invulnerableTicks > 0) {
                if ((frameCounter & 2) == 2) {
                    g.fillArc(playerShip.getX() - (x >> 1) + offsetX, playerShip.getY() + offsetY - (y >> 1), x, y, 0, 360);
                    drawPlayerShip(g);
                }
            } else {

                g.fillArc(playerShip.getX() - (x >> 1) + offsetX, playerShip.getY() + offsetY - (y >> 1), x, y, 0, 360);
                drawPlayerShip(g);
            }

        }
    }

    private void drawPlayerShip(Graphics g) {
        playerShip.draw(g);
        // pilotKey is cleared here, after updatePlayer has used it to change pilot. The white
        // flash marks the change.
        if (pilotKey) {
            pilotKey = false;
            clipToPlayfield(g);
            g.setColor(0xffffff);
            g.fillArc(playerShip.getX(), playerShip.getY(), playerShip.width, playerShip.height, 0, 360);
        }
    }

    ///////////////////////////////////////////////////////////
    //Called when the canvas is hidden; pauses a running game
    public void hideNotify() {
        // Pausing only applies in a level that is not finished: the pause menu is opened, sound
        // stops and a repaint shows it.
        if (screenState == MODE_GAME && !levelDone) {
            screenState = MODE_MENU;
            menuController.showPause();
            SoundManager.stopAll();
            repaint();
        }
    }

    ///////////////////////////////////////////////////////////
    //Called when the canvas becomes visible
    public void showNotify() {
    }

    ///////////////////////////////////////////////////////////
    //This is the method that is called in the thread method
    public void run() {
        Thread curThread = Thread.currentThread();
        // Ends when stopThread clears the field or startThread replaces it.
        while (curThread == thread) {
            int delay = 31; //1000/32 // 1000ms divided by framecount
            long start = System.currentTimeMillis();
            repaintNow();
            // Sleeps for the rest of a 31 ms frame, about 32 frames per second; a frame that took
            // longer is followed at once by the next.
            int dif = (int) (System.currentTimeMillis() - start);
            if (dif < delay) {
                try {
                    Thread.sleep(delay - dif);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Made non-negative so callers can take a range with %, for example nextRandom() % 3 for a
     * value from 0 to 2.
     */
    public int nextRandom() {
        return Math.abs(random.nextInt());
    }

    //Kind of a cheesy method for repainting the canvas
    public synchronized void repaintNow() {
        // All game logic runs inside paint, so pairing repaint with the blocking serviceRepaints
        // makes each pass of run advance the game by one frame.
        repaint(); // schedules paint() for async execution
        serviceRepaints(); // waits for all scheduled repaints to complete
    }

    /**
     * Arithmetic shift, so fractions round down: -1 (a 256th of a pixel left) becomes pixel -1.
     */
    public static int fromFixed(int value) {
        return value >> 8;
    }

    /**
     * Whole pixels to 8.8: 4 becomes 1024.
     */
    public static int toFixed(int value) {
        return value << 8;
    }

    /**
     * 8.8 division: the dividend is pre-shifted so the quotient keeps 8 fraction bits. A zero
     * divisor returns 1, a 256th.
     */
    public static int fixedDivide(int dividend, int divisor) {
        if (divisor == 0) {
            return 1;
        }
        return (dividend << 8) / divisor;
    }

    /**
     * 8.8 product taken as a 4.4 by 4.4 multiply to keep the product small. For example, 2.0 times
     * 3.0 is 32 × 48 = 1536, which is 6.0; the lowest four bits of each factor are lost.
     */
    public int fixedMultiply(int a, int b) {
        return (a >> 4) * (b >> 4);
    }

    ///////////////////////////////////////////////////////////////
    //Deals with key presses
    public void keyPressed(int keyCode) {
        // keyDown is set for the title screen on any key.
        keyDown = true;
        // In an unfinished level the menu key pauses at once and returns before any game action is
        // mapped.
        if (keyCode == KEY_MENU) {
            menuKey = true;
            if (screenState == MODE_GAME && !levelDone) {
                screenState = MODE_MENU;
                menuController.showPause();
                SoundManager.stopAll();
                return;
            }
        }

        // On the menu the fire soft key also selects, in addition to the FIRE game action below.
        if (screenState == MODE_MENU && keyCode == KEY_FIRE) {
            fireHeld = true;
        }

        // Direction and fire flags stay set until the matching release, so paint sees a held key
        // on every frame.
        switch (getGameAction(keyCode)) {
            case UP:
                moveUp = true;
                break;
            case LEFT:
                moveLeft = true;
                break;
            case RIGHT:
                moveRight = true;
                break;
            case DOWN:
                moveDown = true;
                break;
            case FIRE:
                fireHeld = true;
                break;
        }

    }

    ///////////////////////////////////////////////////////////////
    //Deals with keys being released
    public void keyReleased(int keyCode) {
        // Any release re-arms inputReady, allowing the next menu action.
        inputReady = true;
        keyDown = false;
        if (screenState == MODE_MENU && keyCode == KEY_FIRE) {
            fireHeld = false;
        }
        int action = getGameAction(keyCode);
        // Any positive key release other than 0 clears pilotKey; negative key codes leave it
        // unchanged.
        if (keyCode > 0) {
            // Only a release of the '0' key sets pilotKey.
            if ((char) keyCode == '0') {
                pilotKey = true;

            } else {
                pilotKey = false;
            }

        }

        // Clears the flag for the released action, so movement stops on release.
        switch (action) {
            case UP:
                moveUp = false;
                break;
            case LEFT:
                moveLeft = false;
                break;
            case RIGHT:
                moveRight = false;
                break;
            case DOWN:
                moveDown = false;
                break;
            case FIRE:
                fireHeld = false;
                break;
        }
    }
}
