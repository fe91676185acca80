/*
 * A shot moving in 1/100 px units. Each step checks for a hit against enemies if the player fired
 * it, or against the player otherwise, and ends the shot (state 0) on a hit or when it leaves the
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends Sprite {
	public boolean fromPlayer;

	/**
	 * kind holds power, the damage dealt on a hit. Type 0 has a 4 px half-size hitbox and types 1
	 * to 3 have 3 px.
	 */
	public Bullet(int left, int top, byte type, byte power, int speed, int angle, boolean byPlayer) {
		posX = left;
		posY = top;
		fromPlayer = byPlayer;
		state = 1;
		setVelocity(angle, speed);
		kind = power;
		this.type = type;
		switch (type) {
			case 0:
				halfHeight = halfWidth = 400;
				break;
			case 1:
			case 2:
			case 3:
				halfHeight = halfWidth = 300;
				break;
		}
	}

	public final void drawSprite(Graphics g, Sprite2 shot) {
		shot.draw(g, posX / 100, posY / 100);
	}

	/**
	 * Angle -1 aims at the current player; other angles divide the trig values by 10000.
	 */
	private void setVelocity(int direction, int speed) {
		if (direction == -1) {
			super.moveToward(speed, GameCanvas.player);
			return;
		}
		else {
			velX = (short) (speed * GameTables.cos(direction) / 10000);
			velY = (short) (speed * GameTables.sin(direction) / 10000);
			return;
		}
	}

	/**
	 * Only the first colliding unit in state 1 is damaged, so one shot hits at most one enemy.
	 */
	private boolean hitEnemy() {
		byte drawn = 0;
		for (int i = 0; i < GameCanvas.entities.length; i++) {
			if (GameCanvas.entities[i] != null) {
				if (GameCanvas.entities[i].state == 1 && super.collidesWith(GameCanvas.entities[i])) {
					state = 0;
					GameCanvas.damageEntity(GameCanvas.entities[i], kind);
					return true;
				}
				drawn++;
			}
			if (drawn >= GameCanvas.entityCount)
				break;
		}
		return false;
	}

	/**
	 * While flashTimer runs, a hit still ends the shot but deals no damage.
	 */
	private boolean hitPlayer() {
		if (GameCanvas.player.state == 0 || GameCanvas.player.state == 6) {
			return false;
		}
		else if (super.collidesWith(GameCanvas.player)) {
			state = 0;
			if (GameCanvas.player.flashTimer == 0) {
				GameCanvas.damagePlayer(kind);
			}
			return true;
		}
		else {
			return false;
		}
	}

	public final void step() {
		posX += velX;
		posY += velY;
		if (fromPlayer)
			hitEnemy();
		else
			hitPlayer();
		if (isOutside()) {
			state = 0;
		}
	}


}
