/*
 * Runs the game's screens on a Canvas. A frame thread repaints about every 100 ms. A state byte,
 * changed only through setState, decides which images are loaded or freed. Key events set bits in
 * keyState, which holds the keys now down, and copy them into pressed, which holds presses not yet
 * handled; the draw methods poll both through checkKey and then clear them. Enemies and pickups
 * sit in fixed static arrays, and static helpers handle damage, drops and score. High scores use
 * six slots: five are kept in the "rank" record, and the sixth takes a newly entered name before
 * the slots are sorted and saved.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameCanvas 
    extends Canvas 
    implements CommandListener, Runnable {

	//按键事件 (bit positions in keyState / pressed)
	static final byte KEY_NUM0 = 0;
	static final byte KEY_NUM1 = 1;
	static final byte KEY_NUM2 = 2;
	static final byte KEY_NUM3 = 3;
	static final byte KEY_NUM4 = 4;
	static final byte KEY_NUM5 = 5;
	static final byte KEY_NUM6 = 6;
	static final byte KEY_NUM7 = 7;
	static final byte KEY_NUM8 = 8;
	static final byte KEY_NUM9 = 9;
	static final byte KEY_LEFT = 10;
	static final byte KEY_UP = 11;
	static final byte KEY_RIGHT = 12;
	static final byte KEY_DOWN = 13;
	static final byte KEY_FIRE = 14;
	static final byte KEY_STAR = 15;
	static final byte KEY_POUND = 16;
	static final byte KEY_SOFT_LEFT = 17;
	static final byte KEY_SOFT_RIGHT = 18;
	static final byte KEY_SELECT = 19;

	// device key codes of the soft keys
	static final int KEYCODE_SOFT_LEFT = -6;
	static final int KEYCODE_SOFT_RIGHT = -7;
	static final int KEYCODE_SELECT = -5;
	static final int KEYCODE_SOFT_RIGHT_ALT = -11;

	/**
	 * Raised once per loop in run and reset at 120, so it stays in 0..119; its parity makes the
	 * start image and the edited name letter blink.
	 */
	public static byte frameCounter = 0;
    /**
     * Frames left in the bar transition; drawTransition counts it down and calls
     * setState(pendingState) when it reaches 0.
     */
    public byte transitionStep;
	/**
	 * Bit 0 selects vertical bars and bit 1 horizontal bars in drawTransition; the default value 1
	 * gives vertical bars only.
	 */
	public byte transitionMask = 1;
	public static byte pauseTimer = 0;
	public static byte fireCountdown = 0;

    /**
     * A null entry is a free slot; addEntity and addPickup fill the first one and raise the
     * matching count field.
     */
    public static EnemyUnit[] entities = new EnemyUnit[20];
	public static Bullet[] enemyBullets = new Bullet[30];
	public static Bullet[] bullets = new Bullet[40];
	public static Bouncer[] pickups = new Bouncer[10];

	public static byte pickupCount = 0;
	public static byte entityCount = 0;
	public static byte bulletCount = 0;
	public static byte enemyBulletCount = 0;
	public static int score = 0;
	public static boolean hardMode = false;

    public boolean paused = false;
	protected boolean loaded;
    protected Image backImage = null;
	protected Image coverImage;
	protected Image startImage = null;

	private Image logoImage = null,
        		 selectImage = null,
		         optionImage = null,
		         rankImage = null;
	
	public static boolean boost;

	Image[] layerImages = new Image[3];

    public static byte fireInterval = 0;

	protected String[] rankNames;

    protected byte selectedEntry;
    /**
     * nameChars holds the three letters being entered, inputCol is the letter being edited (0..2),
     * and inputCursor is the highlighted cell of the 28-cell grid (0..27).
     */
    char[] nameChars;
	byte inputCol;
	byte inputCursor;

    /**
     * Change this only through setState, which also stops music, loads or frees images and clears
     * input for the new state.
     */
    private byte state = 0;
    /**
     * keyState holds one bit per key now down, using the KEY_ constants as bit positions; pressed
     * is a snapshot taken on each key press, and checkKey clears its bits one by one as it
     * consumes them.
     */
    int keyState, pressed;
    private byte logoStep = 0;
    public static byte phase = 0;
    
    private Sprite2 menuSprite = null;
    protected byte menuIndex = 0;

	public static byte shotCycle = 0;
	public static byte stage = 0;
	public static byte lives = 0;

	public static EnemyUnit player;
	public static boolean gameOver = false;
    
	private static Random random = new Random();
	protected int[] rankScores;
	
	/**
	 * Written by start and stopThread and read by run on the frame thread; run loops only while
	 * this still names its own thread.
	 */
	private volatile Thread thread;
	public byte pendingState;
	public static byte[][][] tileMap;
    public GameMIDlet midlet = null;
	Player musicPlayer;
	long frameTime;
    public static byte respawnDelay;
    int scrollX;
	
	public static int textX, textY;
    
	// dialog
	Form form = null;

    /**
     * Only OK from the current form returns the display to this canvas; the form is dropped so
     * that showForm builds a new one next time.
     */
    public void commandAction(Command c, Displayable s) {
		if (s == form && c.getCommandType() == Command.OK) {
	        midlet.display.setCurrent(this);
			form = null;
		} 
	}
	byte score0;
	public Font font;
	/**
	 * Puts a new enemy in the first free slot. A type of -1 picks 0..3 at random. When all 20
	 * slots are full, nothing is added and entityCount is not changed.
	 */
	public static void addEntity(int pattern, byte type) {
        byte i = 0;

		if (type == -1) {
			type = (byte) randomRange(0, 3);
		}

		for (i = 0; i < entities.length; i++) {
		   if (entities[i] == null) {               
               entities[i] = new EnemyUnit(pattern, type);
               entityCount++;
               return;
           }
        }
    }
	
	/**
	 * Each call draws one frame of black bars over the 176 by 208 screen and lowers
	 * transitionStep; the call that finds it at 0 switches to pendingState instead of drawing.
	 */
	protected final void drawTransition(Graphics g) {
        int i = 0;

		if (transitionStep == 0) {
            setState(pendingState);
        } else {
            g.setClip(0, 0, 176, 208);
            g.setColor(0x000000);
    	    if ((transitionMask & 1) == 1) {
    			for (i = 0; i < 6; i++) {
    	    		// Bars are 20 wide and spaced 30 apart, and they shift by 2 pixels each frame:
    	    		// at step 10 the first bar starts at x 0, and at step 1 it starts at x 18.
    	    		g.fillRect((10 - transitionStep) * 2 + 30 * i, 0, 20, 208);
    			}
    	    }
    	    if ((transitionMask >> 1 & 1) == 1) {
    			for (i = 0; i < 8; i++) {
    	    		g.fillRect(0, (10 - transitionStep) * 2 + 30 * i, 176, 20);
    			}
    	    }
    	    transitionStep--;
        }
	}

    /**
     * Any press leaves for state 4 and drops both images so they can be collected; otherwise the
     * cover is drawn under a blinking start image.
     */
    protected final void drawCover(Graphics g) {
		if (pressed != 0) {
            setState((byte) 4);
            coverImage = startImage = null;
            return;
		}
		
		if (coverImage == null) {
			coverImage = loadImage("/cover.png");
		}
		
		if (coverImage != null) {
	    	g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if (startImage == null) {
    		startImage = loadImage("/start.png");
		}

		if (coverImage != null) {
    		g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

        // Drawn only on even frames, so the start image blinks every other frame.
        if ((GameCanvas.frameCounter % 2) == 0) {
    		g.drawImage(startImage, 176 / 2, 168, Graphics.TOP | Graphics.HCENTER);
        }
	}

	/**
	 * handleNameEntry runs after the background is drawn; when it commits the name, the grid is
	 * not drawn in that frame.
	 */
	protected final void drawNameEntry(Graphics g) {
		byte i = 0;

        drawScrolling(g, false, backImage);
        if (handleNameEntry()) return;

		g.setColor(255, 157, 17);
		g.drawString(GameTables.getLabel(21), 15, 15, Graphics.LEFT | Graphics.TOP);
		for (i = 0; i < 3; i++) {
			// The letter being edited is hidden on odd frames, so it blinks while the others stay
			// steady.
			if (i != inputCol || (GameCanvas.frameCounter % 2) == 0) {
	    		g.drawChar(nameChars[i], 100 + i * 15, 15, Graphics.LEFT | Graphics.TOP);
	        }
		}
		
		// 28 cells in 7 columns and 4 rows: cell i is at x 15 + (i % 7) * 22 and y 50 + (i / 7) *
		// 30, so cell 9 (J) is at (59, 80). Cells 0..25 are A..Z, 26 is an underscore and 27 is
		// the back label.
		for (i = 0; i < 28; i++) {
			// The cursor cell is drawn in white, and the orange colour is set again after it so
			// the cells that follow stay orange.
			if (i == inputCursor) {
				g.setColor(0xFFFFFF);
	        }

			switch (i) {        
				case 26: 
		    		g.drawChar('_', 15 + i % 7 * 22, 50 + i / 7 * 30, Graphics.LEFT | Graphics.TOP);
				    break;

				case 27:
					g.drawString("后退", 9 + (i % 7) * 22, 50 + i / 7 * 30, Graphics.LEFT | Graphics.TOP);
				    break;

				default:
		    		g.drawChar((char) ('A' + i), 15 + i % 7 * 22, 50 + i / 7 * 30, Graphics.LEFT | Graphics.TOP);
				    break;
			}
			
			if (i == inputCursor) {
				g.setColor(255, 157, 17);
	        }
		}
		
        g.setColor(0xFFFF00);
		g.drawString("选择", 12, 200, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("确定", 164, 200, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Shows two logo images, each for 25 frames. A key press before step 25 jumps to the second
	 * logo, and a press after that ends the sequence.
	 */
	protected final void drawLogo(Graphics g) {
		if (pressed != 0 || keyState != 0) {
            logoStep = (byte) ((logoStep < 25) ? 25 : 50);
        }

		// At step 50 the image is released, and the collector is run before moving to state 11.
		if (logoStep >= 50) {
			if (logoImage != null) {
    	    	logoImage = null;
    	    	System.gc();
        	}

			logoStep = 0;
            setState((byte) 11);
            return;
		} 
        // Images are loaded only at steps 0 and 25, and each is set to null right after it is
        // drawn, so each one is drawn in one frame only.
        switch (logoStep) {
            case 0: logoImage = loadImage("/logo_0.png"); break;
            case 25: logoImage = loadImage("/logo_1.png"); break;
        }
		
		if (logoImage != null) {
            g.setColor(0xFFFFFF);
	    	g.fillRect(0, 0, 176, 208);
	    	g.drawImage(logoImage, 176 / 2, 208 / 2, Graphics.VCENTER | Graphics.HCENTER);
	    	logoImage = null;
		}
		
        logoStep++;
	}

	/**
	 * When handleMenu acts on a choice, the cover is dropped and nothing is drawn in that frame.
	 */
	protected final void drawSelect(Graphics g) {
		if (handleMenu()) {
            coverImage = null;
            return;
		}
		
		if (coverImage == null)
			coverImage = loadImage("/cover.png");
		
		drawScrolling(g, false, coverImage);
		// The menu box sits 10 pixels above the bottom edge, centred on the screen; textX and
		// textY are static, so other code may read the last values.
		textY = 208 - selectImage.getHeight() - 10;
		textX = 176 / 2;
		g.drawImage(selectImage, textX, textY, Graphics.HCENTER | Graphics.VCENTER);
		// Only the entry equal to menuIndex is drawn. Entry 1 shows sprite frame 6 when no paused
		// game exists, so that choice looks different when it does nothing.
		for (int i = 0; i < 6; ++i)
			if (menuIndex == i)
				if (i == 1 && !paused && menuIndex == 1)
					menuSprite.drawFrame(6, g, textX - 23, textY - 7);
				else
					menuSprite.drawFrame(i, g, textX - 23, textY - 7);
	}

    protected final void drawScrolling(Graphics g, boolean move, Image img) {
		// One copy is anchored left and one right, so the two meet at scrollX. That covers the 176
		// pixel width for any scrollX from 0 to 175.
		g.drawImage(img, scrollX, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(img, scrollX, 0, Graphics.TOP | Graphics.RIGHT);
		if (!move)
			return;
		scrollX += 2;
		if (scrollX >= 176)
			scrollX = 0;
	}

	/**
	 * Soft keys or fire return to state 4. Left and right both flip hardMode, since there are only
	 * two choices.
	 */
	protected final void drawOptions(Graphics g) {
    	drawScrolling(g, false, backImage);

        if (checkKey(KEY_SOFT_LEFT) || checkKey(KEY_SOFT_RIGHT) || checkKey(KEY_FIRE)) {
            setState((byte) 4);
            return;
		} else {
            if (checkKey(KEY_LEFT)) {
                hardMode = !hardMode;
    	    } else if (checkKey(KEY_RIGHT)) {
				hardMode = !hardMode;
    	    }
        }

        // Held keys are cleared too, so a key held down flips hardMode only once and not on every
        // frame.
        clearInput();
		
        if (optionImage == null) {
    		optionImage = loadImage("/option.png");
        }

		g.setColor(0xFFFF00);
		g.drawImage(optionImage, 176 / 2, 208 / 2, Graphics.VCENTER | Graphics.HCENTER);
		g.drawString(GameTables.getLabel(22), 176 / 2, 70, Graphics.TOP | Graphics.HCENTER);
		// The selected difficulty is drawn in white and the other in grey; label 23 sits left of
		// centre, and label 24 sits right of it.
		g.setColor(hardMode ? 0xFFFFFF : 0x888888);
		g.drawString(GameTables.getLabel(24), 88 + 20, 100, Graphics.TOP | Graphics.HCENTER);
		g.setColor(!hardMode ? 0xFFFFFF : 0x888888);
		g.drawString(GameTables.getLabel(23), 88 - 20, 100, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Lists the first five rank slots; the sixth slot only receives a new entry before it is
	 * sorted.
	 */
	protected final void drawRank(Graphics g) {
        drawScrolling(g, false, backImage);
        if (checkKey(KEY_SOFT_RIGHT) || checkKey(KEY_SOFT_LEFT) || checkKey(KEY_FIRE)) {
            setState((byte) 4);
            return;
        }
    
        if (rankImage == null) {
    		rankImage = loadImage("/rank.png");
        }

		g.drawImage(rankImage, 30 - 10, 20 - 10, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		for (int i = 0; i < 5; ++i) {
			g.drawString((i + 1) + "", 30 - 3, 55 + i * 25, Graphics.TOP | Graphics.LEFT);
			// 姓名
			g.drawString(rankNames[i], 55, 55 + i * 25, Graphics.TOP | Graphics.LEFT);
			// 分数
			g.drawString(rankScores[i] + "", 174 - 20, 55 + i * 25, Graphics.TOP | Graphics.RIGHT);
        }
	}

    /**
     * Does nothing when no player exists or it is not started. Otherwise it stops playback and
     * rewinds to time 0, ignoring any MediaException.
     */
    public final void stopMusic() {
		if (musicPlayer == null) {
    		return;
        }
		
		if (musicPlayer.getState() == Player.STARTED) {
	    	try {
    			musicPlayer.stop();
    			musicPlayer.setMediaTime(0);
			} catch (MediaException me) {
	    	}
		}
	}


    public static void addPickup(int x, int y, int type, int value) {
        byte i = 0;

        // When all 10 slots are used, the pickup is silently not added.
        for (i = 0; i < pickups.length; i++) {
            if (pickups[i] == null) {
		    	pickups[i] = new Bouncer(x, y, type, value);
		    	pickupCount++;
		    	return;
            }
        }
	}
    
	/**
	 * Lowers health, then scores and removes the unit (state 6) once health reaches 0 or below,
	 * rolling for a drop; a hit that leaves it alive starts a 4-frame flash.
	 */
	public static void damageEntity(EnemyUnit p, byte damage) {
        p.health -= damage;
		// In boost mode on stage 3, the first two entity slots are treated as one target: once
		// their combined health is 1300 or less, both are set to state 6 and the points of slot 0
		// are added.
		if (boost && stage == 3 && entities[0].health + entities[1].health <= 1300) {
	    	addScore(entities[0].points);
			entities[0].state = 6;
			entities[1].state = 6;
		}
        
        if (p.health <= 0) {
	    	addScore(p.points);
    		p.state = 6;
            dropPickup(p);
        } else {
            // flashTimer is only set when it is 0, so a running count is not restarted by another
            // hit.
            if (p.flashTimer == 0) {
                p.flashTimer = 4;
            }
        }
	}

	public static byte getSpawnInterval(int pattern)
	{
		// Patterns 0 and 1 give 15; any other pattern gives 9.
		byte limit = 9;
		switch(pattern)
		{
		case 1:
		case 0:
			limit = 15;
			break;
		}
		return limit;
	}

    /**
     * Patterns 5, 6 and any pattern above 9 never drop anything.
     */
    public static void dropPickup(EnemyUnit p) {
		byte r = 0;
        switch (p.pattern) {
    		case 0:
    		case 1:
    		case 2:
    		case 3:
    		case 4:
    		    // r is 0 .. 99, so each of 99 and 79 drops a pickup on 1 hit in 100.
    		    r = (byte) (nextRandom() % 100);
    		    switch (r) {
                    case 99:
    	    			addPickup(p.posX, p.posY, 0, 10);
                    	break;
                        
                    case 79:
    	    			addPickup(p.posX, p.posY, 1, 0);
                    	break;
                    
                    default:
                        break;
                }
                break;
                
			case 7:
			case 8:
			case 9:
    		    // Patterns 7 to 9 always drop one pickup, either kind with even odds.
    		    r = (byte) (nextRandom() % 2);

    		    if (r == 0) {
                    addPickup(p.posX, p.posY, 0, 10);
    		    } else {
                    addPickup(p.posX, p.posY, 1, 1);
                }
            break;
            
            default:
                break;
        }
	}

    /**
     * Builds names from stage, so stage 2 loads /back2.png, /middle2.png and /front2.png. Only
     * null slots are loaded, so clearLayers must run before a new stage's images can replace the
     * old ones.
     */
    protected final void loadLayers() {
        if (layerImages[0] == null) {
            layerImages[0] = loadImage("/back" + stage + ".png");
        }

        if (layerImages[1] == null) {
            layerImages[1] = loadImage("/middle" + stage + ".png");
        }

        if (layerImages[2] == null) {
            layerImages[2] = loadImage("/front" + stage + ".png");
        }
	}

	/**
	 * Loads the menu word strip as a Sprite2 with 7 frames, plus the menu, option and rank images;
	 * releaseSprites drops them when play starts.
	 */
	private void loadSelectSprites() {
        menuSprite = new Sprite2("/menuword.png", 7, 0, 0);
		selectImage = loadImage("/menuselect.png");
		optionImage = loadImage("/option.png");
		rankImage = loadImage("/rank.png");
	}

	private void releaseSprites() {
        menuSprite = null;
		selectImage = optionImage = rankImage = null;
    }

	/**
	 * Shifting left then unsigned right clears the sign bit, so the result is in 0..2^31-1 and the
	 * % in the callers never gives a negative value.
	 */
	public static int nextRandom() {
		return random.nextInt() << 1 >>> 1;
	}

	/**
	 * Both ends are included: randomRange(0, 3) takes the value % 4, which gives 0..3.
	 */
	public static int randomRange(int min, int max) {
		return nextRandom() % (max - min + 1) + min;
	}

	public static void addScore(int sc) {
		score += sc;
	}

	public final byte getState() {
        return state;
    }

	/**
	 * Called when the canvas is hidden. State 5 moves to state 17, and any other state moves to
	 * state 4 and clears paused.
	 */
	protected void hideNotify() {
		if (getState() == 5)
			setState((byte) 17);
		else {
			setState((byte) 4);
			paused = false;
		}
	}

    /**
     * True when the key was pressed since the last check, which consumes that press, or when it is
     * still held down; a held key stays true on every call.
     */
    public final boolean checkKey(byte mask) {
		if ((pressed >>> mask & 1) == 1) {
		    pressed &= ~(1 << mask);
		    return true;
		} else if ((keyState >>> mask & 1) == 1) {
		    return true;
		}
		return false;
    }

	/**
	 * Unlike checkKey, this is true only for an unconsumed press, and it clears both bits, so a
	 * held key does not report again.
	 */
	public final boolean consumeKeyPress(byte mask) {
		if ((pressed >>> mask & 1) == 1) {
		    pressed &= ~(1 << mask);
			keyState &= ~(1 << mask);
		    return true;
		} 
		return false;
	}

    /**
     * Soft-key codes are matched first and skipped in the game-action step, so a soft key cannot
     * also set a direction or fire bit on devices that map it.
     */
    protected void keyPressed(int keycode) {
	    switch (keycode) {	    
			case KEYCODE_SOFT_RIGHT_ALT: keyState |= (1 << KEY_SOFT_RIGHT); break;
			case KEYCODE_SOFT_RIGHT: keyState |= (1 << KEY_SOFT_RIGHT); break;
			case KEYCODE_SOFT_LEFT: keyState |= (1 << KEY_SOFT_LEFT); break;
			case KEYCODE_SELECT: keyState |= (1 << KEY_SELECT); break;
			case '#': keyState |= (1 << KEY_POUND); break;
			case '*': keyState |= (1 << KEY_STAR); break;
			case '0': keyState |= (1 << KEY_NUM0); break;
			case '1': keyState |= (1 << KEY_NUM1); break;
			case '2': keyState |= (1 << KEY_NUM2); break;
			case '3': keyState |= (1 << KEY_NUM3); break;
			case '4': keyState |= (1 << KEY_NUM4); break;
			case '5': keyState |= (1 << KEY_NUM5); break;
			case '6': keyState |= (1 << KEY_NUM6); break;
			case '7': keyState |= (1 << KEY_NUM7); break;
			case '8': keyState |= (1 << KEY_NUM8); break;
			case '9': keyState |= (1 << KEY_NUM9); break;
	    
	    	default:
				break;
	    }
	    
	    if (keycode != KEYCODE_SOFT_LEFT && keycode != KEYCODE_SOFT_RIGHT && keycode != KEYCODE_SOFT_RIGHT_ALT) {		
			switch (getGameAction(keycode)) {	    		
			
		    	case UP: keyState |= (1 << KEY_UP); break;
	    		case DOWN: keyState |= (1 << KEY_DOWN); break;
	    		case LEFT: keyState |= (1 << KEY_LEFT);	break;
	    		case RIGHT:	keyState |= 1 << KEY_RIGHT; break;
				case FIRE: keyState	|= (1 << KEY_FIRE);	break;				
			
				default: break;
			}		
		} 
		// pressed takes every key now held, not only the new one, so keys already down are
		// reported as pressed again.
		pressed = keyState;
    }

	/**
	 * Clears only keyState. A press that is released before the next frame still reaches checkKey
	 * once, through pressed.
	 */
	protected void keyReleased(int keycode) {
		switch (keycode) {	    
			case KEYCODE_SOFT_RIGHT_ALT: keyState &= ~(1 << KEY_SOFT_RIGHT); break;
			case KEYCODE_SOFT_RIGHT: keyState &= ~(1 << KEY_SOFT_RIGHT); break;
			case KEYCODE_SOFT_LEFT: keyState &= ~(1 << KEY_SOFT_LEFT); break;
			case KEYCODE_SELECT: keyState &= ~(1 << KEY_SELECT); break;
			case '#': keyState &= ~(1 << KEY_POUND); break;
			case '*': keyState &= ~(1 << KEY_STAR); break;
			case '0': keyState &= ~(1 << KEY_NUM0); break;
			case '1': keyState &= ~(1 << KEY_NUM1);	break;
			case '2': keyState &= ~(1 << KEY_NUM2); break;
			case '3': keyState &= ~(1 << KEY_NUM3); break;
			case '4': keyState &= ~(1 << KEY_NUM4); break;
			case '5': keyState &= ~(1 << KEY_NUM5); break;
			case '6': keyState &= ~(1 << KEY_NUM6);	break;
			case '7': keyState &= ~(1 << KEY_NUM7); break;
			case '8': keyState &= ~(1 << KEY_NUM8); break;
			case '9': keyState &= ~(1 << KEY_NUM9); break;
	    	default: break;
		}
	    
		if (keycode != KEYCODE_SOFT_LEFT && keycode != KEYCODE_SOFT_RIGHT && keycode != KEYCODE_SOFT_RIGHT_ALT) {					
			switch (getGameAction(keycode)) {
		    	case UP: keyState &= ~(1 << KEY_UP); break;
		    	case DOWN: keyState &= ~(1 << KEY_DOWN); break;
			    case LEFT: keyState &= ~(1 << KEY_LEFT); break;
			    case RIGHT: keyState &= ~(1 << KEY_RIGHT); break;
			    case FIRE: keyState &= ~(1 << KEY_FIRE); break;				
				default: break;
			}		
		} 
	}
    
	/**
	 * Returns null on any failure, so each caller must check the result before drawing.
	 */
	public static final Image loadImage(String filename) {
    	Image image = null;
    	try {
    		image = Image.createImage(filename);
    	} catch (Exception ex) {
    	    return null;
    	}
    	return image;
	}
	
	/**
	 * Reads five name and score pairs into six-slot arrays, leaving the last slot free for a new
	 * entry. Returns false when no record exists or it cannot be read.
	 */
	protected final boolean loadRanks() {
	    byte[] pdata = null;
	    byte i = 0;
	    
	    if ((pdata = GameTables.accessRecord(true, null, "rank")) == null) {
	        return false;
	    }
	    
	    rankNames = new String[6];
	    rankScores = new int[6];
	    try {
  	    	ByteArrayInputStream pbais = new ByteArrayInputStream(pdata);
  	    	DataInputStream pdis = new DataInputStream(pbais);
	    	    	    	    	
  	    	for (i = 0; i < rankNames.length - 1; i++) {
			    rankNames[i] = pdis.readUTF();
			    rankScores[i] = pdis.readInt();
  	    	}
  	    	    	    	    	    	       	
  	    	pbais.close();
  	    	pdis.close();	    	
	    } catch (Exception e) {
	        return false;
	    }
	    return true;
	}
    
    /**
     * Moves to the state for the chosen entry. Entry 1 does something only when paused is set.
     * Entry 0 resets stage to 0 before starting, and entry 5 stops the frame thread before
     * exiting.
     */
    private void handleSelection() {
        switch (menuIndex) {
            case 4:
                setState((byte) 8);
                break;
            case 3:
                setState((byte) 9);
                break;
            case 2:
                setState((byte) 14);
                break;
            case 1:
                if (paused) {
                    setState((byte) 5);
                }
                break;
            case 0:
                stage = 0;
                setState((byte) 2);
                break;
            case 5:
                stopThread();
                midlet.exitApp();
                break;
        }
    }

    /**
     * Returns true only when a choice was made that left this screen, so drawSelect can drop the
     * cover. Choosing entry 1 with nothing paused returns false, and the menu stays.
     */
    private boolean handleMenu() {
		boolean ret = false;
		
        if (pressed == 0)
			return false;
			
        if (checkKey(KEY_FIRE) || checkKey(KEY_SOFT_LEFT)) {
            handleSelection();
            if (menuIndex != 1 || paused)
				ret = true;
        } else {
            if (checkKey(KEY_LEFT) || checkKey(KEY_UP)) {
	            // menuIndex wraps within GameTables.menuItems.length entries.
	            menuIndex--;
	    	    if (menuIndex < 0) {
					menuIndex = (byte) (GameTables.menuItems.length - 1);
				}
	        } else if (checkKey(KEY_RIGHT) || checkKey(KEY_DOWN)) {
				menuIndex++;
	    	    if (menuIndex == GameTables.menuItems.length) {
				    menuIndex = 0;
				}
	    	}
		}
		// All input is cleared after each handled press, so one press moves the cursor only one
		// step.
		clearInput();
		return ret;
	}

	/**
	 * Select, soft-left or 5 enters the cell under the cursor. Soft-right commits the name, and
	 * the arrows move the cursor with wraparound.
	 */
	protected final boolean handleNameEntry() {
		boolean ret = false;
		
        if (pressed == 0) {
			return false;
		}

        if (checkKey(KEY_SOFT_LEFT) || checkKey(KEY_SELECT) || checkKey(KEY_NUM5)) {
		    switch (inputCursor) {
		    	// The underscore cell writes '_' into the name, and the column stops advancing at
		    	// the third letter.
		    	case 26:
		    	    nameChars[inputCol] = '_';
					if (inputCol < nameChars.length - 1) {
						inputCol++;
					}
					break;
		
			    // The back cell moves the column left without erasing the letter there.
			    case 27:
					if (inputCol > 0) {
				    	inputCol--;
					}
					break;
		    
		    	default:
		    	    nameChars[inputCol] = (char) (inputCursor + 'A');
					if (inputCol < nameChars.length - 1) {
						inputCol++;
					}
					break;
		    }
    	} else if (checkKey(KEY_SOFT_RIGHT)) {
            // The name and score go into the spare sixth slot, and saveRanks then sorts all six
            // and keeps the top five, so a score lower than all five is dropped.
            setState((byte) 14);
    		rankNames[rankNames.length - 1] = String.valueOf(nameChars);
    		rankScores[rankScores.length - 1] = score;
    		saveRanks();
    		nameChars = null;
			ret = true;
		} else if (checkKey(KEY_LEFT)) {
			inputCursor--;
			if (inputCursor < 0) {
	    		inputCursor = 27;
			}
		} else if (checkKey(KEY_RIGHT)) {
    		inputCursor++;
			if (inputCursor >= 28) {
	    		inputCursor = 0;
			}
		} else if (checkKey(KEY_UP)) {
			// Up and down move one row of 7 and wrap over 28 cells: up from cell 3 gives -4 + 28 =
			// 24, and down from cell 24 gives 31 - 28 = 3.
			inputCursor -= 7;
			if (inputCursor < 0) {
	    		inputCursor += 28;
			}
		} else if (checkKey(KEY_DOWN)) {
			inputCursor += 7;
			if (inputCursor >= 28) {
	    		inputCursor -= 28;
			}
		}

        clearInput();
		return ret;
    }

    /**
     * While pauseTimer is above 0 the player takes no damage. A hit that leaves health above 0
     * starts a 9-frame flash, and otherwise health is clamped to 0 and the player is set to state
     * 6.
     */
    public static void damagePlayer(byte damage) {
		if (pauseTimer > 0) {
    		return;
		}
		
        player.health -= damage;
		
        if (player.health > 0) {
			player.flashTimer = 9;
	    	return;
		}
		
        player.health = 0;
		player.state = 6;
		gameOver = false;
	}

	protected final void clearLayers() {
		layerImages[2] = layerImages[1] = layerImages[0] = null;
    }
    
	public final void clearInput() {
		pressed = keyState = 0;
	}

    /**
     * Runs until stopThread clears thread or start replaces it. Every exception is swallowed, so
     * an interrupt or a failed paint does not end the loop.
     */
    public void run() {
	    Thread m_thread = Thread.currentThread();
	    
        while (m_thread == this.thread) {	
            try {
			    if (++frameCounter >= 120) {		    
                    frameCounter = 0;
                }

				frameTime = System.currentTimeMillis();
				if (this.isShown()) {    
    			    repaint();
	    		    serviceRepaints();	
	            }
				frameTime = System.currentTimeMillis() - frameTime;
	    		// Frames are paced to 100 ms: if painting took 30 ms, the thread waits 70 ms.
	    		// Waiting needs this object's lock, hence the synchronized block, and a slower
	    		// frame only yields.
	    		if (frameTime < 100) {
	    	        synchronized (this) {
	    				this.wait(100 - frameTime);
	    		    }
	    		} else {
	    			Thread.yield(); 	
		    	}	    		    
	        } catch (Exception e) {
        	}
        }
    }
    
    /**
     * Loads the shared background, sets full-screen mode and enters state 3. When the rank record
     * is missing or cannot be read, six default entries are used, already sorted from high to low.
     */
    public GameCanvas(GameMIDlet m) {
        super();
        midlet = m;
        backImage = loadImage("/back4.png");
        setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loaded = false;
        setState((byte) 3);
        
        // When no rank record exists or it cannot be read, six default entries are used, already
        // sorted high to low.
        if (!loadRanks()) {
            rankNames = new String[] { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };
    	    rankScores = new int[] { 30000, 20000, 10000, 5000, 2000, 1000 };
        }
    }

    /**
     * Sorts all six slots by score, high first, and writes the first five to the record read by
     * loadRanks; any write error is ignored.
     */
    protected final void saveRanks() {
        byte i = 0;
        
        sortRanks(0, rankNames.length - 1);
    	try {  	    	
  	    	ByteArrayOutputStream pbaos = new ByteArrayOutputStream();
  	    	DataOutputStream pdos = new DataOutputStream(pbaos);
  	    	
  	    	for (i = 0; i < rankNames.length - 1; i++) {
  	    		pdos.writeUTF(rankNames[i]);
  	    		pdos.writeInt(rankScores[i]);
  	    	}
  	    	
    	    GameTables.accessRecord(false, pbaos.toByteArray(), "rank");
    	    pdos.close();
    	    pbaos.close();
    	    
    	} catch (Exception e) {
    	}    
    }

    /**
     * Any state other than 5 stops music. State 5 frees the menu images and loads the stage
     * layers, state 4 does the reverse, and state 15 resets the name to "___" with the cursor on
     * A. Input is cleared last, so a key from the old screen does not carry over.
     */
    public final void setState(byte s) {
        state = s;
		if (state != 5) {
			stopMusic();
		}
        switch (state) {
            case 5:
                releaseSprites();
                loadLayers();
                break;
                
            case 4:
        		clearLayers();
        		loadSelectSprites();     
                break;	
                
			case 16:
			case 12:
			    clearLayers();
				paused = false;
                break;
        
			case 15:
				nameChars = new char[] { '_', '_', '_' };
				inputCol = 0;
				inputCursor = 0;
				break;
		    
		    case 2: 
		        releaseSprites();
		        break;
		}
		clearInput();
	}

    /**
     * The form is built once and reused until its OK is pressed. The canvas moves to state 4 so
     * that it shows the menu when it is displayed again.
     */
    protected final void showForm() {
		if (form == null) {
    		form = new Form(GameTables.getLabel(8));
	    	form.append(GameTables.getLabel(7));
			form.addCommand(new Command(GameTables.getLabel(16), Command.OK, 1));
	    	form.setCommandListener(this);
		}
		midlet.display.setCurrent(form);
		setState((byte) 4);
	}

	/**
	 * Quicksort from low to high inclusive, descending by score, using the first score as pivot;
	 * each swap moves the name with its score so the pairs stay together.
	 */
	protected final void sortRanks(int low, int high) {
		int i = low, j = high;
        int m = rankScores[i];

		while (i < j) {
			while (rankScores[i] > m) {
	    		i++;
			}
			while (rankScores[j] < m) {
    			j--;
			}
			
			if (i <= j) {
				int temp = rankScores[i];
				rankScores[i] = rankScores[j];
				rankScores[j] = temp;
				
				String temp1 = rankNames[i];
				rankNames[i] = rankNames[j];
				rankNames[j] = temp1;
				
				i++;
				j--;
			}
		}
		
		if (j > low) {
    		sortRanks(low, j);
		}
		if (i < high) {
    		sortRanks(i, high);
		}
	}
	
	// bitwise integer square root; sq keeps res * res
	public static int isqrt(int N) {
        int bs = 1 << 15;
        int res = 0;
        int sq = 0;
	
        for (int i = 15; i >= 0; i--) {
            // (res + bs)^2 = res^2 + 2 * res * bs + bs^2
            int temp = sq + (res << i + 1) + (bs << i);
            // Adds bit bs to res only if the square stays within N. For N = 10: bit 4 gives 16,
            // too big; bit 2 gives 4, kept; bit 1 gives 4 + 4 + 1 = 9, kept; so the result is 3.
            if (temp <= N) {
        		res |= bs;
        		sq = temp;
            }

            bs >>= 1;
        }
	
        return res;
	}

    /**
     * Clearing thread makes run leave its loop after the current frame; it does not interrupt a
     * wait in progress.
     */
    public final synchronized void stopThread() {
        thread = null;
    }
    
    /**
     * Each call makes a new thread and makes it current, so any earlier run loop ends on its next
     * check.
     */
    public final synchronized void start() {
        thread = new Thread(this);
	    thread.start();
    }
}
