/*
 * Horizontal step tables indexed by direction 0-3, where index i gives the x and z offsets; for
 * example, 1 steps to x-1.
 */
package got.world.flora.legacy;

final class Direction {
	static final int[] offsetX = {0, -1, 0, 1};
	static final int[] offsetZ = {1, 0, -1, 0};
}
