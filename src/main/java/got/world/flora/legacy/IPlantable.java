/*
 * A marker interface with no methods. Block implements it, so any block can be passed as the plant
 * argument of canSustainPlant.
 */
package got.world.flora.legacy;

interface IPlantable {
}
