/**
 * One gun of a unit, built from a Sprite.getLayout row. speed is in hundredths of a pixel per
 * frame, so the row's third byte 12 gives 1200.
 */
public final class SpritePart {
	public byte type;
	public byte damage;
	public int speed;

	public SpritePart(byte type, byte damage, byte speed) {
		this.type = type;
		this.damage = damage;
		// Kept as an int because the product outgrows a byte: a row byte of 127 gives 12700.
		this.speed = speed * 100;
	}
}
