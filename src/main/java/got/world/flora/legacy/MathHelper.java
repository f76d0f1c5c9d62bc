/*
 * Random-range and float math helpers for the legacy generators, built on java.util.Random and
 * Math.
 */
package got.world.flora.legacy;

import java.util.Random;

final class MathHelper {
	static int getRandomIntegerInRange(Random r, int min, int max) {
		// Inclusive on both ends: min 2 and max 4 draws nextInt(3), giving 2 to 4. max below min
		// makes the bound non-positive, so nextInt throws.
		return min + r.nextInt(max - min + 1);
	}

	static double getRandomDoubleInRange(Random r, double min, double max) {
		return min + r.nextDouble() * (max - min);
	}

	static float randomFloatClamp(Random r, float min, float max) {
		// Covers min up to, but excluding, max.
		return min + r.nextFloat() * (max - min);
	}

	static int floor_double(double d) {
		// Rounds toward negative infinity, so -0.5 gives -1 where a plain cast would give 0.
		return (int) Math.floor(d);
	}

	static float sin(float a) {
		return (float) Math.sin(a);
	}

	static float cos(float a) {
		return (float) Math.cos(a);
	}
}
