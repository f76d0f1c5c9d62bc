/*
 * Abstract block-access layer for flora generation; subclasses supply block storage, and the two
 * concrete helpers build on getBlock and the six-argument setBlock.
 */
package got.world.flora.legacy;

abstract class World {
   abstract Block getBlock(int x, int y, int z);

   abstract int getBlockMetadata(int x, int y, int z);

   abstract boolean setBlock(int x, int y, int z, Block block, int meta, int flags);

   boolean setBlock(int x, int y, int z, Block block, int meta) {
      // Every five-argument placement passes flags as 2.
      return this.setBlock(x, y, z, block, meta, 2);
   }

   abstract boolean replaceable(int x, int y, int z);

   abstract boolean canGrowOn(int x, int y, int z, boolean desert);

   abstract void prepareSoil(int x, int y, int z);

   abstract int height();

   boolean isAirBlock(int x, int y, int z) {
      // Tests the block's material, so any block whose material is air counts as empty.
      return this.getBlock(x, y, z).material == Material.air;
   }
}
