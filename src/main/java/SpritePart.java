/**
 * One gun of a unit, built from a Sprite.getLayout row. power is in hundredths of a pixel, so the
 * row's third byte 12 gives 1200.
 */
public final class SpritePart {
	public byte type;
	public byte speed;
	public int power;

	public SpritePart(byte type, byte speed, byte power) {
		this.type = type;
		this.speed = speed;
		this.power = power * 100;
	}
}
