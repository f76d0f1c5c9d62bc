/*
 * Coarse block categories used by legacy generators; ModernWorld.material maps modern states onto
 * them.
 */
package got.world.flora.legacy;

enum Material {
	air,
	water,
	wood,
	leaves,
	ground,
	rock,
	plant
}
