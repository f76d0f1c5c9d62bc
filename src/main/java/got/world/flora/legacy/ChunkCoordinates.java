/*
 * A fixed block position; each coordinate is final and set once by the constructor.
 */
package got.world.flora.legacy;

class ChunkCoordinates {
	final int posX;
	final int posY;
	final int posZ;

	ChunkCoordinates(int x, int y, int z) {
		posX = x;
		posY = y;
		posZ = z;
	}
}
