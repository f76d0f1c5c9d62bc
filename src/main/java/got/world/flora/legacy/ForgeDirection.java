/*
 * Six directions: down and up first, then north, south, west and east.
 */
package got.world.flora.legacy;

enum ForgeDirection {
	DOWN,
	UP,
	NORTH,
	SOUTH,
	WEST,
	EAST
}
