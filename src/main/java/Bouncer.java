/*
 * A collectible item that drifts diagonally, reflects off the play-area edges a limited number of
 * times, and applies its effect when it touches GameCanvas.player. Each update moves it, bounces
 * it, tests pickup and then bounds, and sets state 0 once it is collected or has left the screen;
 * render draws the sprite, or the value as flashing text in state 2.
 */
import javax.microedition.lcdui.Graphics;

public final class Bouncer extends Sprite {

    int range;
    int value;
    /**
     * Wall reflections left before the item stops bouncing; the constructor sets 6, and in state 2
     * update reuses it as a frame countdown.
     */
    byte bounces = 0;

    public Bouncer(int x, int y, int type, int value) {
        this.posX = x;
        this.posY = y;
        this.range = 15;
        this.state = 1;
        this.velX = GameCanvas.nextRandom() % 2 == 0 ? (short) -300 : (short) 300;
        // 10400 is half of the 20800 bottom limit checked in update, so an item spawned in the
        // lower half starts moving up and one in the upper half moves down.
        this.velY = y > 10400 ? (short) -300 : (short) 300;
        this.bounces = 6;
        this.value = value;
        this.type = (byte) type;
        switch (type) {
            case 0:
                this.halfWidth = (short) (3 * 200);
                this.halfHeight = (short) (3 * 200);
                break;
            case 1:
                this.halfWidth = (short) (3 * 200);
                this.halfHeight = (short) (3 * 200);
                break;
        }

    }

    public final void render(Graphics g, Sprite2 s) {
        if (this.state == 2) {
            // Positions are kept at 100 times screen coordinates, hence the divisions; the text is
            // clipped to 40 by 26 at the item's top edge and alternates red and yellow on even and
            // odd frames.
            g.setClip(posX / 100, (posY - halfHeight) / 100, 40, 26);
            g.setColor(GameCanvas.frameCounter % 2 == 0 ? 0xff0000 : 0xffff00);
            g.drawString(value + "", posX / 100, (posY - halfHeight) / 100, Graphics.TOP | Graphics.LEFT);
        } else {
            s.draw(g, posX / 100, posY / 100);
        }
    }

    private boolean applyEffect() {
        if (GameCanvas.player.state == 0 || GameCanvas.player.state == 6) {
            return false;
        }
        if (super.collidesWith(GameCanvas.player)) {
            // Any collision consumes the item, even when type is neither 0 nor 1. Life is
            // capped at 20.
            switch (this.type) {
                case 0:
                    GameCanvas.player.health += value;
                    if (GameCanvas.player.health > 20) {
                        GameCanvas.player.health = 20;
                    }
                    break;
                case 1:
                    GameCanvas.player.increasePhase();
                    break;
            }
            return true;
        }
        return false;
    }

    public final void update() {
        if (this.state == 2) {
            this.bounces--;
            if (this.bounces == 0) {
                this.state = 0;
            }
            return;
        }
        posX += velX;
        posY += velY;
        if (bounces > 0) {
            if ((posY - halfHeight) <= 0) {
                // Math.abs rather than negation always points the velocity away from the wall, so
                // an item still past the edge next frame is not flipped back out; velY of -300 at
                // the top becomes 300.
                this.velY = (short) Math.abs(velY);
                bounces--;
            }
            if ((posY + halfHeight) >= 208 * 100) {
                this.velY = (short) -Math.abs(velY);
                bounces--;
            }
            if ((posX - 2000) <= 0) {
                this.velX = (short) Math.abs(velX);
                bounces--;
            }
            if ((posX + 1000) >= 176 * 100) {
                this.velX = (short) -Math.abs(velX);
                bounces--;
            }
        }
        if (applyEffect()) {
            this.state = 0;
        }
        if (isOutsideSides(range)) {
            this.state = 0;
        }
    }
}
