/*
 * Moves and fires one enemy ship. The constructors place it by a pattern number and load its size,
 * speed, health, mount offsets and weapons from the stats and layout tables for its type. update
 * then moves it, fires and checks contact with the player once per call. All coordinates and
 * speeds are kept in hundredths of a pixel. Shots go into the shared GameCanvas.bullets or
 * GameCanvas.enemyBullets arrays through a first-free-slot search, and the index it returns lets
 * the shots of one volley be chained. A second constructor builds a type 100 unit whose firing
 * follows the shared GameCanvas.phase, which shoot, increasePhase and decreasePhase read and
 * change.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Positions and velocities are scaled by 100; draw divides by 100 to get screen coordinates.
 * pattern picks the movement in update, while type picks the stats and layout rows.
 */
public final class EnemyUnit extends Sprite {

    /**
     * Swings between -2 and 2 in shoot and turns back at each end: 0, 1, 2, 1, 0, -1, -2, -1, 0.
     * swayingUp holds the current direction.
     */
    public byte       swayStep = 0;
    public byte         mode;
    public boolean  swayingUp = true;
    /**
     * loadUnitData sets this to 1, and the pattern constructor copies it into shotsLeft right
     * after. So a unit built with a pattern fires at most one of the random shots in patterns 0 to
     * 9.
     */
    public byte         maxShots;

    /**
     * The constructor and update have branches for 0 to 14 and 21 to 23. Any other value leaves
     * the start position at 0, 0 and gives no movement, so update only runs checkHit.
     */
    public byte         pattern;
    /**
     * Tick counter, advanced once per update. Patterns 10 to 14 start it at -20 and patterns 21 to
     * 23 at -25, and the negative ticks are the entry run. Patterns 4 to 7 and 10 to 23 wrap it
     * back to repeat their cycle.
     */
    public short      frame;
    public byte         shotsLeft;
    public byte         flashTimer;

    public short      health;
    public int           points;
    
    /**
     * Holds one entry per layout row for type. The weapon argument of the shot methods indexes it,
     * and the new Bullet takes that entry's type, damage and speed. A part 0 type of -1 keeps
     * every pattern that checks it from firing.
     */
    SpritePart[] parts;

    /**
     * Mount points in hundredths of a pixel, one x and y pair per stats value after the first six.
     * The part argument of the shot methods indexes them, and they are added to the unit position.
     */
    public short[] offsetX;
    public short[] offsetY;

    /**
     * Builds a unit in state 1, the only state in which checkHit tests contact.
     */
    public EnemyUnit( int pattern, byte type) {
        frame = 0;
        this.pattern = (byte) pattern;
        this.type = type;
        state = 1;
        // type must be set before this call, because the stats and layout are looked up by
        // it. This call fills halfHeight, health and maxShots, which the lines below read.
        loadUnitData();
        // Worked example: health 30 gives 300 points. In hard mode the raised health also raises
        // the points, so type 12 with 50 health becomes 250 health and 2500 points.
        points = health * 10;
        shotsLeft = maxShots;
        // Each case sets only the start point and, where needed, the entry length in frame. The
        // movement itself is done in update.
        switch (pattern) {
            case 0:
            case 1:
                // Starts 20 px above y 0 at a random x from 40 to 146 px. It drifts toward the
                // other side of 88 px: x 12000 takes velX from randomRange(-300, 0), and x 5000
                // takes it from randomRange(0, 300).
                posY = -2000;
                posX = GameCanvas.randomRange(40, 146) * 100;
                if(posX > 8800) {
                    this.velX = (short) GameCanvas.randomRange(-300, 0);
                    break;
                } else {
                    this.velX = (short) GameCanvas.randomRange(0, 300);
                    break;
                }
            case 2:
                posX = 4000;
                // Starts one halfHeight above y 0. Patterns 2 to 4 and 7 to 9 differ only in x,
                // from 30 px to 150 px.
                posY = -this.halfHeight;
                break;
            case 3:
                posX = 13600;
                posY = -this.halfHeight;
                break;
            case 4:
                posX = 3000;
                posY = -this.halfHeight;
                break;
            case 5:
                posX = 7000;
                // Starts a further 1000, or 10 px, above the halfHeight start that patterns 2 to 4
                // use.
                posY = -this.halfHeight - 100*10;
                break;
            case 6:
                posX = 11000;
                posY = -this.halfHeight - 100*10;
                break;
            case 7:
                posX = 15000;
                posY = -this.halfHeight;
                break;
            case 8:
            	posX = 6800;
                posY = -this.halfHeight;
                break; 
            case 9:
            	posX = 10800;
                posY = -this.halfHeight;
                break; 
             case 10:
            	 // frame -20 gives 20 entry ticks before the patrol and fire cycle in update. The
            	 // start y is staggered by a random 0 to 20 px above the halfHeight start, so
            	 // units spawned together reach the screen at different heights.
            	 frame = -20;
                 posX = GameCanvas.randomRange(40, 146) * 100;
                 posY = - halfHeight - 100 * GameCanvas.randomRange(0, 20);
                 break;
             case 11:
        		 frame = -20;
                 // Starts 20 px left of x 0 at a height of 40 px. Pattern 12 uses 80 px, and
                 // patterns 13 and 14 start at 196 px on the right.
                 posX = -2000;
                 posY = 4000;
                 break;
             case 12:
        		 frame = -20;
                 posX = -2000;
                 posY = 8000;
                 break;
             case 13:
        		 frame = -20;
                 posX = 19600;
                 posY = 4000;
                 break;
             case 14:
        		 frame = -20;
                 posX = 19600;
                 posY = 8000;
                 break;
             // Entry moves down 300 per tick for 25 ticks, which is 7500 in total. A unit starting
             // at -2000 settles at 5500, and pattern 23 goes from -3800 to 3700.
             case 21:
        		 frame = -25;
                 posX = 8800;
                 posY = -100*20;
                 break;
             // Same start as pattern 21. The two differ only in how update makes them fire.
             case 22:
        		 frame = -25;
                 posX = 8800;
                 posY = -100*20;
                 break;
             case 23:
        		 frame = -25;
                 posX = 8800;
                 posY = -100*38;
                 break;
         }
    }

    /**
     * Takes pixel coordinates and scales them by 100. This unit uses the stats row for type
     * 100 and starts at phase 0.
     */
    public EnemyUnit(final int posX, final int posY) {
        super();
        // Pixel inputs become hundredths here, so 50 turns into 5000.
        this.posX = posX * 100;
        this.posY = posY * 100;
        type = 100;
        // phase is shared through GameCanvas, so building this unit resets it for every reader. It
        // has to be set before initPhase, which reads it.
        GameCanvas.phase = 0;
        loadUnitData();
        // State 5 is neither 0 nor 6, so update still runs for this unit, but checkHit acts only
        // in state 1. pattern keeps its default of 0.
        state = 5;
        GameCanvas.respawnDelay = 20;
        flashTimer = 40;
        GameCanvas.fireCountdown = 0;
        GameCanvas.fireInterval = 3;
        // Runs after loadUnitData because it writes into parts[0]. With phase at 0 it resets
        // weapon 0 and sets fireInterval to 5, after the 3 set above.
        initPhase();
    }

    /**
     * Places the shot in the first free slot of GameCanvas.bullets at or after startIndex. Returns
     * that slot, or the array length when none is free, so chained calls pick up the search after
     * it.
     */
    private int spawnShot(final int part, final int weapon, final int angle, final int startIndex) {
        int index;
        // The returned slot now holds a bullet, so a chained call that starts from it skips it at
        // once and goes on searching. Example: with slots 0 and 1 taken, the first shot takes slot
        // 2 and the next takes slot 3.
        for (index = startIndex; index < GameCanvas.bullets.length; index++) {
            if (GameCanvas.bullets[index] == null) {
                // The shot starts at the unit position plus the mount offset for part, raised by
                // the shot offset of part 0's type. Its bullet type, damage and speed come from
                // parts[weapon].
                GameCanvas.bullets[index] = new Bullet(this.posX + this.offsetX[part], this.posY + this.offsetY[part] - Sprite.getShotOffset(parts[0].type), this.parts[weapon].type, this.parts[weapon].damage, this.parts[weapon].speed, angle, true);
                // Counts only placed bullets. When the array is full nothing is added and the
                // count stays the same.
                GameCanvas.bulletCount++;
                break;
            }
        }
        return index;
    }

    /**
     * Fires one shot per angle from the same mount and weapon, chaining the slot searches so a
     * volley of n shots scans enemyBullets only once. A null array fires the eight-way ring 0, 45
     * and so on to 315. An empty array fires nothing, and if the array fills partway, the rest of
     * the volley is dropped.
     */
    private void fireAngles(final int part, final int weapon, final int[] angles) {
        int index = 0;
        if (angles != null) {
            for (int i = 0; i < angles.length; i++) {
                index = spawnEnemyShot(part, weapon, angles[i], index);
            }
        } else {
            index = spawnEnemyShot(part, weapon, 45 * 0, index);
            index = spawnEnemyShot(part, weapon, 45 * 1, index);
            index = spawnEnemyShot(part, weapon, 45 * 2, index);
            index = spawnEnemyShot(part, weapon, 45 * 3, index);
            index = spawnEnemyShot(part, weapon, 45 * 4, index);
            index = spawnEnemyShot(part, weapon, 45 * 5, index);
            index = spawnEnemyShot(part, weapon, 45 * 6, index);
            index = spawnEnemyShot(part, weapon, 45 * 7, index);
        }
    }

    /**
     * Same slot rule as spawnShot, but it fills GameCanvas.enemyBullets and adds getShotOffset to y
     * instead of subtracting it.
     */
    private int spawnEnemyShot(final int part, final int weapon, final int angle, final int startIndex) {
        int index;
        for (index = startIndex; index < GameCanvas.enemyBullets.length; index++) {
            if (GameCanvas.enemyBullets[index] == null) {
                GameCanvas.enemyBullets[index] = new Bullet(this.posX + this.offsetX[part], this.posY + this.offsetY[part] + Sprite.getShotOffset(this.parts[weapon].type), this.parts[weapon].type, this.parts[weapon].damage, this.parts[weapon].speed, angle, false);
                // Rises only when a free slot was found.
                GameCanvas.enemyBulletCount++;
                break;
            }
        }
        return index;
    }

    /**
     * Searches from slot 0 and returns the slot used, or enemyBullets.length when none is free.
     * Pattern 23 chains that result into more shots.
     */
    private int fireAt(final int part,final int weapon, final int angle) {
        return spawnEnemyShot(part, weapon, angle, 0);
    }

    /**
     * Uses mount 0 and weapon 0. Patterns 0 to 14 and 23 use it for their single shots, with 90 or
     * -1 as the angle.
     */
    private int fireAtAngle(final int angle) {
        return spawnEnemyShot(0, 0, angle, 0);
    }

    /**
     * GameCanvas.shotCycle cycles through 0..11.
     */
    public final void shoot() {
    	GameCanvas.shotCycle++;
        if(GameCanvas.shotCycle == 12) {
            GameCanvas.shotCycle = 0;
        }
        // The sway moves on at every call, even when the phase digit fires nothing.
        if (swayingUp) {
            ++swayStep;
        } else {
            --swayStep;
        }
        if (swayStep >= 2 || swayStep <= -2) {
            swayingUp = !swayingUp;
        }
        // Only the last digit of phase picks the spread. Digits 3 to 9 return without firing.
        switch (GameCanvas.phase % 10) {
            default: {
                return;
            }
            case 0: {
                // One shot at 270 from mount 0 with weapon 0. Every spread here goes into
                // GameCanvas.bullets using chained slots.
                spawnShot(0, 0, 270, 0);
                break;
            }
            case 1: {
                // Two shots that open and close with the sway: swayStep 2 gives 269 and 271, and
                // swayStep -2 gives 281 and 259.
                spawnShot(0, 0, 265 + swayStep * 3, spawnShot(0, 0, 275 - swayStep * 3, 0));
                break;
            }
            case 2: {
                // Fixed three-way spread, placed into the first three free slots in the order 290,
                // 250, 270.
                spawnShot(0, 0, 270, spawnShot(0, 0, 250, spawnShot(0, 0, 290, 0)));
                break;
            }
        }
    }

    /**
     * Steps back only while the last digit is 0 to 2, so phase 12 goes to 11 and phase 15 stays at
     * 15. Any result of zero or below becomes 0, and then initPhase applies the weapon settings
     * again.
     */
    public final void decreasePhase() {
        if (GameCanvas.phase % 10 < 3) {
            --GameCanvas.phase;
        }
        if (GameCanvas.phase <= 0) {
            GameCanvas.phase = 0;
        }
        initPhase();
    }

    /**
     * Raises phase only while the last digit is 0 or 1, so the digit stops at 2: 0 goes to 1, 1
     * goes to 2, and 2 stays. The tens digit is never changed here.
     */
    public final void increasePhase() {
        if (GameCanvas.phase % 10 < 2) {
            ++GameCanvas.phase;
        }
        initPhase();
    }

    public final void draw(final Graphics graphics, final Sprite2 sprite) {
        sprite.draw(graphics, this.posX / 100, this.posY / 100);
    }

    /**
     * Only phase digits 0..2 reset weapon 0 and set fireInterval. Any other digit returns with
     * nothing changed. It needs parts to hold at least one entry.
     */
    private void initPhase() {
        switch (GameCanvas.phase % 10) {
            default: {
                return;
            }
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
        }
        // Weapon 0 becomes bullet type 0 with damage 20 and speed 1200, the same for all three
        // digits.
        parts[0].type      = 0;
        parts[0].damage    = 20;
        parts[0].speed     = 1200;
        GameCanvas.fireInterval = 5;
    }

    /**
     * Contact deals damage both ways, each side taking the other's kind. The player is hit only
     * when its flashTimer is 0, and this unit only when GameCanvas.pauseTimer is 0. It runs at the
     * end of update, after the move.
     */
    private void checkHit() {
        if (state != 1) {
            return;
        }
        // Player states 0 and 6 are skipped, just as update skips this unit in those states.
        if (GameCanvas.player.state == 0 || GameCanvas.player.state == 6) {
            return;
        }
        if (super.collidesWith(GameCanvas.player)) {
            if (GameCanvas.player.flashTimer == 0) {
                GameCanvas.damagePlayer(this.kind);
            }
            if (GameCanvas.pauseTimer == 0) {
                GameCanvas.damageEntity(this, GameCanvas.player.kind);
            }
        }
    }

    /**
     * Reads the stats row for type in this order: halfWidth, halfHeight, velX, velY, kind, health,
     * then x and y pairs of mount offsets. Sizes, speeds and offsets are scaled by 100. Any
     * exception is caught and only printed, so fields assigned before it keep their values and
     * later ones, parts included, are not set by this call.
     */
    private void loadUnitData() {
        int[] array = null;
        try {
            // These defaults are set before the lookup, so they hold even when it fails.
            maxShots = 1;
            mode = 0;
            array = Sprite.getStats(type);
            // The cast to short keeps 16 bits, so a stat above 327 wraps around. 12 px becomes
            // 1200.
            this.halfWidth = (short) (array[0] * 100);
            this.halfHeight = (short) (array[1] * 100);
            this.velX = (short) (array[2] * 100);
            this.velY = (short) (array[3] * 100);
            // With GameCanvas.hardMode, kind is raised by 2. Health is raised by 200 for types
            // 11..13, by 20 for other types, and not at all for type 100.
            if (GameCanvas.hardMode) {
                kind = (byte) (array[4] + 2);
                switch (type) {
                    case 11:
                    case 12:
                    case 13:
                    	this.health = (short) (array[5] + 200);
                    	break;
                    case 100:
                        this.health = (short) array[5];
                        break;
                    default:
                        this.health = (short) (array[5] + 20);
                        break;
                }
            } else {
                kind = (byte) array[4];
                this.health = (short) array[5];
            }
            // Example: a row of 10 values gives 2 mounts, read from indexes 6 and 7 and then 8 and
            // 9. An odd trailing value is ignored.
            offsetX = new short[(array.length - 6) / 2];
            offsetY = new short[(array.length - 6) / 2];
            for (int i = 0; i < offsetX.length; i++) {
                offsetX[i] = (short) (array[6 + i * 2] * 100);
                offsetY[i] = (short) (array[7 + i * 2] * 100);
            }
            // Runs inside the try, so a failure in the layout lookup is also only printed.
            loadParts();
        } catch (Exception ex) {
            System.out.println("Load unit data error.");
        }
    }

    /**
     * Builds one part per layout row from that row's first three values. A row with fewer than
     * three throws, and loadUnitData catches it.
     */
    private void loadParts() {
        final byte[][] array = Sprite.getLayout(type);
        parts = new SpritePart[array.length];
        for (int i = 0; i < array.length; i++) {
            parts[i] = new SpritePart(array[i][0], array[i][1], array[i][2]);
        }
    }

    /**
     * Called once per tick. States 0 and 6 skip movement, firing and contact.
     */
    public final void update() {
    	if ((this.state == 6) || (this.state == 0)) {
            return;
        }
    	switch (this.pattern) {
         case 0:
         case 1: {
                 //Direct move
                 posX += velX;
                 // For patterns 0 and 1, x uses the drift chosen in the constructor, which
                 // replaces the stats velX, and y uses velY from the stats.
                 posY += velY;

                 //Direct shoot
                 if ((GameCanvas.nextRandom() % 10)== 0 && ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         // Fires only when nextRandom is a multiple of 10, part 0 has a weapon and
                         // the single shot is unused. Pattern 1 passes -1 as the angle and pattern
                         // 0 passes 90.
                         fireAtAngle( (pattern == 1)?-1:90 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if (isOutsideSides( 13 )) {
             	// Once in state 0, later update calls return at once, and the unit no longer
             	// moves, fires or collides.
             	state = 0;
             }

                 //Inc frame
                 frame++;
                 break;
         }

         case 2:
         case 3: {
                 //Appear in screen
                 if (frame < 15) {
                         // The first 15 ticks move straight down at velY.
                         posY += velY;
                 } else if (frame >= 15) {
                         if (frame == 15) {
                         	// At frame 15, and only then, moveToward is called with 600 and the
                         	// player. From then on each tick adds velX to x and velY plus an extra
                         	// 200 to y.
                         	super.moveToward(600, GameCanvas.player);
                         }
                         posY += velY + 200;
                         posX += velX;
                 }

                 //Direct shoot
                  if ((GameCanvas.nextRandom() % 10)== 0&& ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         fireAtAngle( -1 );
                         shotsLeft--;
                 }

                  //Out of screen check
                  if ( isOutsideSides( 13 )) {
                	  state = 0;
              }

                 //Inc frame
                 frame++;
                 break;
         }

         case 4: {
                 //Appear in screen
                 if (frame < 30) {
                         // Timeline for one cycle: ticks 0 to 29 descend, 30 to 49 hold, 50 to 69
                         // make the side loop, and 70 to 80 hold again.
                         posY += velY;
                 } else if (frame >= 50 && frame < 60) {
                         // The side excursion cancels out: 10 ticks of +velX and -100 y, then 10
                         // ticks of -velX and +100 y. Patterns 5 to 7 follow the same course with
                         // their own signs and steps.
                         posX += velX;
                         posY -= 100;
                 } else if (frame >= 60 && frame < 70) {
                         posX -= velX;
                         posY += 100;
                 } else if (frame > 80) {
                         // At frame 81 this reset and the increment below give 1, so each later
                         // cycle descends for 29 ticks rather than 30.
                         frame = 0;
                 }

                 //Direct shoot
                 if ( ( GameCanvas.nextRandom() % 10)== 0 && ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         fireAtAngle( -1 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if ( isOutsideSides(13)) {
                	 state = 0;
             }

                 //Inc frame
                 frame++;
                 break;
         }

         case 5: {
                 //Appear in screen
                 if (frame < 30) {
                         this.posY += this.velY;
                 } else if (frame >= 50 && frame < 60) {
                         // Pattern 5 holds from 30 to 49 and again from 60 to 69, a 10-tick pause
                         // in the middle of its side loop, and resets after 90.
                         this.posX += this.velX;
                         this.posY -= 200;
                 } else if (frame >= 70 && frame < 80) {
                         this.posX -= this.velX;
                         this.posY += 200;
                 } else if (frame > 90) {
                         frame = 0;
                 }

                 //Direct shoot
                 if ((GameCanvas.nextRandom() % 10)== 0&& ( parts[ 0 ].type != -1 )&& ( shotsLeft > 0 )) {
                         fireAtAngle( 90 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if (isOutsideSides(13)) {
                	  state = 0;
             }

                 //Inc frame
                  frame++;
                 break;
         }

         case 6: {
                 //Appear in screen
                 if (frame < 30) {
                	 this.posY +=this.velY;

                 } else if (frame >= 50 && frame < 60) {
                	 // Mirror of pattern 5: it first moves by -velX and 200 down each tick, then
                	 // comes back.
                	 this.posX -= this.velX;
                	 this.posY += 200;
                 } else if ((frame >= 70) && (frame < 80)) {
                	 this.posX += this.velX;
                	 this.posY -= 200;
                 }
                 if (frame > 90) {
                         frame = 0;
                 }

                 //Direct shoot
                 if ((GameCanvas.nextRandom()% 10)== 0 && ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         fireAtAngle( 90 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if ( isOutsideSides(13)) {
                	  state = 0;
             }

                 //Inc frame
                 frame++;
                 break;
         }

         case 7: {
                 //Appear in screen
                 if (frame < 30) {
                         posY += velY;
                 } else if ((frame >= 50) && (frame < 60)) {
                         // Mirror of pattern 4: the loop goes the other way on x and down first.
                         posX -= velX;
                         posY += 100;
                 } else if (frame >= 60 && frame < 70) {
                         posX += velX;
                         posY -= 100;
                 }
                 if (frame > 80) {
                         frame = 0;
                 }
                 //Direct shoot
                 if ((GameCanvas.nextRandom() % 10)== 0 && ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         fireAtAngle( -1 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if ( isOutsideSides(13)) {
                	  state = 0;
              }

                 //Inc frame
                   frame++;
                 break;
         }

         case 8: {
                 //Appear in screen
                 if (frame < 50) {
                         // For 50 ticks it moves 2 px right and 3 px down per tick, a total of
                         // +10000 and +15000. After that it moves 3 px left and 2 px down each
                         // tick until it leaves the screen.
                         posX += 200;
                         posY += 300;
                 } else {
                         posX -= 300;
                         posY += 200;
                 }

                 //Direct shoot
                 if ((GameCanvas.nextRandom()% 10)== 0 && ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         fireAtAngle( -1 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if (isOutsideSides(4)) {
                	  state = 0;
              }

                 //Inc frame
                 frame++;
                 break;
         }

         case 9: {
                 //Appear in screen
                 if (frame < 50) {
                         // Mirror of pattern 8 on x: left and down first, then right and down.
                         posX -= 200;
                         posY += 300;
                 } else {
                         posX += 300;
                         posY += 200;
                 }

                 //Direct shoot
                 if ((GameCanvas.nextRandom()% 10) == 0 && ( parts[ 0 ].type != -1 ) && ( shotsLeft > 0 )) {
                         fireAtAngle( -1 );
                         shotsLeft--;
                 }

                 //Out of screen check
                 if ( isOutsideSides(4)) {
                	 state = 0;
             }

                 //Inc frame
                 frame++;
                 break;
         }

         case 10: {
                 //appear in screen
                 if (frame < 0) {
                         // frame starts at -20, so the unit descends at velY for 20 ticks.
                         posY += velY;
                 } else {
                         //turn toward the player
                         if (frame % 10== 0) {
                                 // Every 10 ticks velX is set to 2 px per tick toward the player's
                                 // x. Equal x gives -200.
                                 velX = (short) ((posX < GameCanvas.player.posX)? 200: -200);
                         }
                         posX += velX;

                         //shot intervals
                         if (frame >= 30 && frame < 50 ||
                                         frame >= 78 && frame < 100) {
                                 // Frames 30..49 and 78..99 fire every 6th tick. Other frames fire
                                 // every 12th tick, and the pattern is chosen by type.
                                 if (frame % 6 == 0 && parts[0].type!= -1) {
                                         // Only types 8 and 9 fire in these fast windows, each
                                         // from weapon 1.
                                         switch (type) {
                                                 case 8: fireAt(0, 1, -1 );
                                                 break;
                                                 case 9: fireAt(0, 1, 90);

                                                 break;
                                         }
                                 }
                         } else {
                                 if ( frame % 12 == 0 && parts[0].type != -1)  {
                                         // Types 7 and 8 use nextRandom as a coin flip to choose
                                         // between one shot and a three-way fan. Type 9 always
                                         // fires a five-way fan, and other types fire nothing.
                                         switch (type) {
                                                 case 7: if ((GameCanvas.nextRandom() % 2)== 0)
                                                 fireAtAngle(-1);
                                                 else
                                                 fireAngles(0, 0, new int[]{90, 45, 135});
                                                 break;
                                                 case 8: if ((GameCanvas.nextRandom() % 2)== 0)
                                                 fireAtAngle(90);
                                                 else
                                                 fireAngles(0, 0, new int[]{90, 45, 135});
                                                 break;
                                                 case 9: fireAngles(0, 0, new int[]{120, 60, 30, 90, 150});
                                                 break;
                                         }
                                 }
                         }
                 }

                 //increase frame and check out of range
                 if (++frame == 120) {
                         // The cycle lasts 120 ticks, and frame 119 goes back to 0. The entry
                         // ticks never repeat, because frame stays at 0 or above after them.
                         frame = 0;
                 }
                 break;
         }

         case 11:
         case 12: {
                 //appear in screen
                 if (frame < 0) {
                         // Enters from the left by velX from the stats row for 20 ticks.
                         posX += velX;
                 } else {
                         //patrol between the left bounds
                         if(frame % 10 == 0) {
                                 // Every 10 ticks the unit turns left at or right of 58 px and
                                 // turns right at or left of 30 px. Between those it keeps velX,
                                 // which at the first check is still the stats value. A unit at
                                 // 6000 is sent left at 2 px per tick.
                                 if(posX >= 58*100) velX = -200;
                                 else if(posX <= 30*100) velX = (short)(200);
                         }
                         posX += velX;

                         //shot intervals
                         if (frame >= 30 && frame < 50 ||
                                         frame >= 78 && frame < 100) {
                                 if (frame % 6 == 0&& parts[0].type != -1) {
                                         switch (type) {
                                                 case 8: fireAt(0, 1, -1 );
                                                 break;
                                                 case 9: fireAt(0, 1, -1);
                                                 break;
                                         }
                                 }
                         } else {
                                 // Same timing and type rules as pattern 10; only the fan angles
                                 // differ.
                                 if (frame % 12 == 0&& parts[0].type != -1) {
                                         switch (type) {
                                                 case 7: if ((GameCanvas.nextRandom() % 2)== 0)
                                                 fireAtAngle(90);
                                                 else
                                                 fireAngles(0, 0, new int[]{90, 60, 30});
                                                 break;
                                                 case 8: if ((GameCanvas.nextRandom() % 2)== 0)
                                                 fireAtAngle(90);
                                                 else
                                                 fireAngles(0, 0, new int[]{90, 60, 30});
                                                 break;
                                                 case 9: fireAngles(0, 0, new int[]{120, 60, 30, 90, 0});
                                                 break;
                                         }
                                 }
                         }
                 }

                 //increase frame and check out of range
                 if (++frame == 120) {
                         frame = 0;
                 }
                 break;
         }

         case 13:
         case 14: {
                 //appear in screen
                 if (frame < 0) {
                         // Enters from the right by subtracting velX for 20 ticks.
                         posX -= velX;
                 } else {
                         //patrol between the right bounds
                         if(frame % 10 == 0) {
                                 // The patrol band is 118 to 146 px. The left test comes first, so
                                 // a unit at or left of 118 px always turns right.
                                 if(posX <= 118*100) velX = (short)(200);
                                 else if(posX >= 146*100) velX = -200;
                         }
                         posX += velX;

                         //shot intervals
                         if (frame >= 30 && frame < 50 ||
                                         frame >= 78 && frame < 100) {
                                 if (frame % 6 == 0&& parts[0].type != -1) {
                                         switch (type) {
                                                 case 8: fireAt(0, 1, -1 );
                                                 break;
                                                 case 9: fireAt(0, 1, -1);
                                                 break;
                                         }
                                 }
                         } else {
                                 // Same timing as pattern 10, with fans that lean toward 150 and
                                 // 180.
                                 if (frame % 12 == 0&& parts[0].type != -1) {
                                         switch (type) {
                                                 case 7: if ((GameCanvas.nextRandom()% 2) == 0)
                                                 fireAtAngle(90);
                                                 else
                                                 fireAngles(0, 0, new int[]{90, 120, 150});
                                                 break;
                                                 case 8: if ((GameCanvas.nextRandom() % 2)== 0)
                                                 fireAtAngle(90);
                                                 else
                                                 fireAngles(0, 0, new int[]{90, 120, 150});
                                                 break;
                                                 case 9: fireAngles(0, 0, new int[]{120, 60, 180, 90, 150});
                                                 break;
                                         }
                                 }
                         }
                 }

                 //increase frame and check out of range
                 if (++frame == 120) {
                         frame = 0;
                 }
                 break;
         }

         case 21:{
                 // After the entry run, the fire windows 35 to 54, 90 to 109, 145 to 164 and 200
                 // to 219 alternate with the spans that fire fans and move.
                 if(frame < 0) posY += 3*100;
                 else if((frame >= 35 && frame < 55) ||
                                 (frame >= 90 && frame < 110) ||
                                 (frame >= 145 && frame < 165) ||
                                 (frame >= 200 && frame < 220)) {
                         if(frame % 3 == 0) {
                                 // Inside a window, multiples of 3 fire weapon 2 at 90. Other
                                 // multiples of 8, such as 40 or 104, fire weapon 1 at -1, while
                                 // 48 or 96 go to weapon 2.
                                 fireAt(0, 2, 90);
                         } else if(frame % 8 == 0) {
                                 fireAt(0, 1, -1);
                         }
                 } else {
                         if(frame % 15 == 0) {
                                 // Every 15 ticks outside the windows, two four-shot fans, one on
                                 // each side of 90. Each fan searches slots from 0.
                                 fireAngles(0, 0, new int[]{120, 150, 180, 100});
                                 fireAngles(0, 0, new int[]{60, 30, 0, 80});
                         }

                         // Each move span is 25 ticks of 1.5 px: +3750 over 10 to 34, -3750 over
                         // 65 to 89 and over 120 to 144, and +3750 over 175 to 199. The unit
                         // swings right, back, left and back, and ends each cycle at its start x.
                         if((frame >= 10 && frame < 35) || (frame >= 175 && frame < 200)) posX += 150;
                         else if((frame >= 65 && frame < 90) || (frame >= 120 && frame < 145)) posX -= 150;
                         // Frame 220 lies outside every window, so this reset is reached. With the
                         // increment, the next cycle starts at 1.
                         if(frame >= 220) frame = 0;
                 }
                 frame++;
                 break;
         }

         case 22: {
                 if(frame < 0) posY += 3*100;
                 else if((frame >= 35 && frame < 55) ||
                                 (frame >= 90 && frame < 110) ||
                                 (frame >= 145 && frame < 165) ||
                                 (frame >= 200 && frame < 220)) {
                         if(frame % 3 == 0) {
                                 fireAt(0, 1, -1);
                         }
                 } else {
                         // Passing null fires the eight-way 45-degree ring from weapon 2 every 20
                         // ticks.
                         if(frame % 20 == 0) fireAngles(0, 2, null);
                         if(frame % 13 == 0) fireAngles(0, 0, new int[]{0, 60, 120, 180, 240, 300});

                         if((frame >= 10 && frame < 35) || (frame >= 175 && frame < 200)) posX += 150;
                         else if((frame >= 65 && frame < 90) || (frame >= 120 && frame < 145)) posX -= 150;
                         // The reset comes at 240, so frames 220 to 239 fire rings but don't move.
                         if(frame >= 240) frame = 0;
                 }
                 frame++;
                 break;
         }
         case 23: {
                 if(frame < 0) posY += 3*100;
                 else if((frame >= 35 && frame < 55) ||
                                 (frame >= 90 && frame < 110) ||
                                 (frame >= 145 && frame < 165) ||
                                 (frame >= 200 && frame < 220)) {
                         if(frame % 8 == 0) {
                                 // Three chained shots. The 60 shot goes first from slot 0, and
                                 // the slot it returns starts the search for the 120 shot, whose
                                 // slot then starts the search for the 90 shot.
                                 spawnEnemyShot(0, 1, 90, spawnEnemyShot(0, 1, 120, fireAt(0, 1, 60)));
                         } else if(frame % 15 == 0) {
                                 fireAtAngle(-1);
                         }
                 } else {
                         // Outside the windows: a six-way ring from weapon 1 every 13 ticks and a
                         // shot at 90 every 3 ticks, and both can fall on the same tick.
                         if(frame % 13 == 0) fireAngles(0, 1, new int[]{0, 60, 120, 180, 240, 300});
                         if(frame % 3 == 0) fireAtAngle(90);

                         // The reset sits at the end of this else-if chain, but 220 is in none of
                         // the move spans, so it still runs at 220.
                         if((frame >= 10 && frame < 35) || (frame >= 175 && frame < 200)) posX += 150;
                         else if((frame >= 65 && frame < 90) || (frame >= 120 && frame < 145)) posX -= 150;
                         else if(frame >= 220) frame = 0;
                 }

                 frame++;
                 break;
         }
     }

      // Contact is tested after the move for every pattern, including those without a branch.
      checkHit(); // check hit

    }
}
