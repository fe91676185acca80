public abstract class Sprite
{
	byte kind;
	int posX;
	int posY;
	short halfWidth;
	short halfHeight;
	short velX;
	short velY;
	byte state;
	byte type;

	// Stat table for the given kind; null for unknown kinds.
	protected static int[] getStats(byte kind)
	{
		int[] stats = null;

		switch (kind)
		{
		case 0:
			// Each call builds a fresh array, so a caller may change it without touching other
			// sprites' stats.
			stats = new int[]
			{ 8, 7, 3, 3, 4, 15, 0, 6 };
			break;

		case 1:
			stats = new int[]
			{ 8, 11, 4, 4, 4, 20, -1, 13 };
			break;

		case 2:
			stats = new int[]
			{ 8, 11, 4, 4, 4, 25, -1, 13 };
			break;

		case 3:
			stats = new int[]
			{ 8, 11, 4, 4, 4, 25, -1, 13 };
			break;

		case 7:
			stats = new int[]
			{ 7, 10, 3, 3, 5, 100, 0, 12 };
			break;

		case 8:
			stats = new int[]
			{ 7, 10, 3, 3, 5, 100, 0, 12 };
			break;

		case 9:
			stats = new int[]
			{ 7, 10, 3, 3, 5, 150, 0, 12 };
			break;

		case 11:
			stats = new int[]
			{ 25, 10, 3, 3, 5, 500, -1, 13 };
			break;

		case 12:
			stats = new int[]
			{ 44, 11, 3, 3, 5, 500, 0, 6 };
			break;

		case 13:
			stats = new int[]
			{ 28, 9, 3, 3, 5, 500, 0, 12 };
			break;

		case 100:
			stats = new int[]
			{ 7, 9, 8, 8, 5, 20, -1, -21 };
			break;
		}

		return stats;
	}

	// Gun layout for the given kind, one row of three bytes per gun.
	protected static byte[][] getLayout(byte kind)
	{
		byte[][] layout;

		switch (kind)
		{
		case 0:
			layout = new byte[][]
			{
			{ 1, 3, 10 } };
			break;

		case 1:
			layout = new byte[][]
			{
			{ 1, 3, 10 } };
			break;

		case 2:
			layout = new byte[][]
			{
			{ 2, 4, 12 } };
			break;

		case 3:
			layout = new byte[][]
			{
			{ 3, 4, 12 } };
			break;

		case 7:
			layout = new byte[][]
			{
			{ 1, 3, 10 } };
			break;

		case 8:
			layout = new byte[][]
			{
			{ 3, 4, 12 },
			{ 2, 4, 12 } };
			break;

		case 9:
			layout = new byte[][]
			{
			{ 3, 4, 12 },
			{ 2, 4, 12 } };
			break;

		case 11:
			layout = new byte[][]
			{
			{ 1, 3, 10 },
			{ 2, 4, 12 },
			{ 3, 4, 12 } };
			break;

		case 12:
			layout = new byte[][]
			{
			{ 1, 3, 10 },
			{ 2, 4, 12 },
			{ 3, 4, 12 } };
			break;

		case 13:
			layout = new byte[][]
			{
			{ 1, 3, 10 },
			{ 2, 4, 12 },
			{ 3, 4, 12 } };
			break;

		case 100:
			layout = new byte[][]
			{
			{ 0, 20, 12 } };
			break;

		// Unknown Layout
		default:
			// Unknown kinds get one row whose first byte is -1, so the result is never null,
			// unlike getStats.
			layout = new byte[][]
			{
			{ -1, 0, 0 } };
		}

		return layout;
	}

	// How far from its gun a shot of the given weapon type starts, in units of 100.
	protected static int getShotOffset(int weaponType)
	{
		int offset = 0;

		switch (weaponType)
		{
		case 0:
			offset = 12;
			break;

		case 1:
		case 2:
		case 3:
			offset = 4;
			break;
		}

		// Type 0 gives 1200, types 1 to 3 give 400, and any other type gives 0.
		return (offset * 100);
	}

	public final boolean collidesWith(Sprite sprite)
	{
		int difX = Math.abs(posX - sprite.posX);
		int difY = Math.abs(posY - sprite.posY);
		int sumHalfWidth = halfWidth + sprite.halfWidth;
		int sumHalfHeight = halfHeight + sprite.halfHeight;

		// Strict comparison means boxes that only touch do not collide, e.g. half widths 4 and 4
		// with centres 8 apart.
		if (difX < sumHalfWidth && difY < sumHalfHeight)
		{
			return true;
		}

		return false;
	}

	// Sets the velocity to the given speed, aimed at the target; moves left if both are at the same spot.
	public final void moveToward(int movement, Sprite target)
	{
		int targetX = target.posX - posX;
		int targetY = target.posY - posY;
		int len;
		if ((len = GameCanvas.isqrt(targetX * targetX + targetY * targetY)) == 0)
		{
			velX = (short) -movement;
			velY = 0;
		}
		else
		{
			// Integer division truncates toward zero; e.g. speed 10 toward an offset of (30, 40),
			// length 50, gives velocity (6, 8).
			velX = (short) (movement * targetX / len);
			velY = (short) (movement * targetY / len);
		}
	}

	public final boolean isOutside()
	{
		// Left, top and bottom need the whole box past the edge; right tests only the centre
		// against 17600.
		if (posX + halfWidth < 0)
		{
			return true;
		}

		if (posX > 17600)
		{
			return true;
		}

		if (posY + halfHeight < 0)
		{
			return true;
		}

		if (posY - halfHeight > 20800)
		{
			return true;
		}

		return false;
	}

	// Bits of mask: 1 left, 2 top, 4 bottom, 8 right.
	public final boolean isOutsideSides(int mask)
	{
		// Each set bit is tested on its own and any hit returns true; mask 0 always gives false.
		if ((mask & 1) == 1)
		{
			if (posX + halfWidth < 0)
			{
				return true;
			}
		}

		if ((mask >>> 1 & 1) == 1)
		{
			if (posY + halfHeight < 0)
			{
				return true;
			}
		}

		if ((mask >>> 2 & 1) == 1)
		{
			if (posY - halfHeight > 20800)
			{
				return true;
			}
		}

		if ((mask >>> 3 & 1) == 1)
		{
			if (posX > 17600)
			{
				return true;
			}
		}

		return false;
	}
}
