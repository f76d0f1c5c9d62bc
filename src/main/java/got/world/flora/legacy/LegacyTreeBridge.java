/*
 * Runs legacy tree generators against a modern level. generate turns a species into a
 * LegacyTreeType name and builds the generator with a java.util.Random seeded from the
 * RandomSource. It then either places a registered vanilla feature or runs the generator on a
 * ModernWorld; growSapling does the same through a sapling group or an oak fallback. ModernWorld
 * keeps every write in memory, and commit writes them all only when no write failed and a log was
 * queued. Legacy y values count up from the level's minimum build height.
 */
package got.world.flora.legacy;

import got.world.flora.GOTTreeSpecies;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class LegacyTreeBridge {
	private LegacyTreeBridge() {
	}

	public static boolean generate(LevelAccessor level, BlockPos base, RandomSource random, GOTTreeSpecies species) {
		// Species whose names differ from the legacy enum are renamed here, and all others use
		// their own enum name. A species with no matching LegacyTreeType makes generate return
		// false.
		String id = switch (species) {
			case IBBINIA -> "IBBEN_PINE";
			case ULTHOS -> "ULTHOS_OAK";
			case ULTHOS_RED -> "ULTHOS_RED_OAK";
			case GREEN_OAK -> "ULTHOS_GREEN_OAK";
			case DRAGON -> "DRAGONBLOOD";
			case DEAD_OAK -> "OAK_DEAD";
			case VANILLA_BIRCH -> "BIRCH";
			case VANILLA_SPRUCE -> "SPRUCE";
			case VANILLA_ACACIA -> "ACACIA";
			case VANILLA_JUNGLE -> "JUNGLE";
			case VANILLA_DARK_OAK -> "DARK_OAK";
			default -> species.name();
		};
		return generate(level, base, random, id);
	}

	public static boolean generate(LevelAccessor level, BlockPos base, RandomSource random, String type) {
		LegacyTreeType treeType;
		try {
			// An unknown name throws IllegalArgumentException, which is turned into a plain false.
			treeType = LegacyTreeType.valueOf(type);
		} catch (IllegalArgumentException ex) {
			return false;
		}

		// The generators take java.util.Random, so one is seeded from the RandomSource, and the
		// same RandomSource state reproduces the same tree.
		Random legacyRandom = new Random(random.m_188505_());
		WorldGenAbstractTree generator = treeType.create(false, legacyRandom);
		if (generator instanceof VanillaTree vanilla) {
			// vanilla trees are placed through their registered configured feature
			if (level instanceof WorldGenLevel gen) {
				// Looks up the configured feature registered as minecraft:<key> and places it at
				// base using the original RandomSource. A missing entry gives false, and a level
				// that isn't a WorldGenLevel never places it.
				var configured = level.m_9598_().m_175515_(Registries.f_256911_)
						.m_7745_(new ResourceLocation("minecraft", vanilla.key));
				return configured != null && configured.m_224953_(gen, gen.m_6018_().m_7726_().m_8481_(), random, base);
			}
			return false;
		}

		ModernWorld world = new ModernWorld(level, base);
		// The y passed is base y minus the minimum build height, and ModernWorld.pos adds it back.
		// For example, with a minimum of -64, base y 70 becomes legacy y 134 and is written back
		// at 70.
		boolean result = generator.generate(world, legacyRandom, base.m_123341_(),
				base.m_123342_() - level.m_141937_(), base.m_123343_());
		// commit runs only after generate reports success, so a failed generator writes nothing.
		return result && world.commit();
	}

	public static boolean growSapling(LevelAccessor level, BlockPos base, RandomSource random, GOTTreeSpecies species) {
		ModernWorld world = new ModernWorld(level, base);
		Random rng = new Random(random.m_188505_());
		// Groups are matched on the species id string. When no group owns it, the base is queued
		// as air and an oak is grown there instead.
		GOTBlockSaplingBase policy = LegacySaplings.policy(species.id());
		int y = base.m_123342_() - level.m_141937_();
		if (policy != null) {
			policy.growTree(world, base.m_123341_(), y, base.m_123343_(), rng);
		} else {
			world.setBlock(base.m_123341_(), y, base.m_123343_(), Blocks.air, 0, 2);
			if (!LegacyTreeType.OAK.create(false, rng).generate(world, rng, base.m_123341_(), y, base.m_123343_())) {
				return false;
			}
		}
		return world.commit();
	}

	/**
	 * A legacy World backed by a LevelAccessor. Reads see queued writes first, and writes are
	 * buffered in insertion order. An out-of-range, unregistered or blocked-trunk write sets
	 * failed, so commit drops the whole tree.
	 */
	private static final class ModernWorld extends World {
		private final LevelAccessor level;
		private final BlockPos base;
		private final Map<BlockPos, BlockState> pending = new LinkedHashMap<>();
		/**
		 * Maps registry ids to shared legacy Block instances, so a block read back can be matched
		 * against its ids to recover the metadata.
		 */
		private final Map<String, Block> palette = new HashMap<>();
		/**
		 * Only ever set to true, so one failure cancels everything this ModernWorld queued.
		 */
		private boolean failed;

		ModernWorld(LevelAccessor level, BlockPos base) {
			this.level = level;
			this.base = base;
			for (Class<?> source : List.of(Blocks.class, GOTBlocks.class)) {
				for (Field field : source.getDeclaredFields()) {
					if (field.getType() == Block.class) {
						try {
							Block block = (Block) field.get(null);
							// putIfAbsent keeps the first block seen for an id. Blocks is scanned
							// before GOTBlocks, and aliases such as GOTBlocks.sapling2 only repeat
							// an id already present.
							for (String id : block.ids)
								palette.putIfAbsent(id, block);
						} catch (IllegalAccessException ex) {
							throw new IllegalStateException(ex);
						}
					}
				}
			}
			// Sapling groups go in last with put, so their ids override any plain block with the
			// same id.
			for (GOTBlockSaplingBase policy : LegacySaplings.GROUPS) {
				for (int i = 0; i < policy.saplingNames.length; i++)
					palette.put(policy.id(i), policy);
			}
		}

		// legacy y coordinates are relative to the level's minimum build height
		private BlockPos pos(int x, int y, int z) {
			return new BlockPos(x, y + level.m_141937_(), z);
		}

		private boolean available(BlockPos p) {
			// A position is usable only when it lies from the minimum build height up to, but
			// excluding, level.m_151558_(), and level.m_46805_ accepts it. state and setBlock both
			// check this.
			return p.m_123342_() >= level.m_141937_() && p.m_123342_() < level.m_151558_() && level.m_46805_(p);
		}

		private BlockState state(BlockPos p) {
			// Unusable positions read as the default state of Blocks.f_50752_ instead of the
			// level.
			if (!available(p))
				return net.minecraft.world.level.block.Blocks.f_50752_.m_49966_();
			// Queued writes shadow the level, so generators see their own earlier placements.
			return pending.getOrDefault(p, level.m_8055_(p));
		}

		@Override
		Block getBlock(int x, int y, int z) {
			BlockState state = state(pos(x, y, z));
			// An id missing from the palette gets a new Block with a derived material, cached so
			// later reads return that same instance.
			String id = Objects.requireNonNull(ForgeRegistries.BLOCKS.getKey(state.m_60734_())).toString();
			return palette.computeIfAbsent(id, key -> new Block(material(state), key));
		}

		private Material material(BlockState s) {
			// The checks run in order, so a state holding fluid reports water even if it is also
			// tagged as leaves or wood. Anything unmatched that m_247087_ rejects counts as rock.
			if (s.m_60795_())
				return Material.air;
			if (!s.m_60819_().m_76178_())
				return Material.water;
			if (s.m_204336_(BlockTags.f_13035_))
				return Material.leaves;
			if (s.m_204336_(BlockTags.f_13106_))
				return Material.wood;
			if (s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13029_)
					|| s.m_60713_(net.minecraft.world.level.block.Blocks.f_50093_))
				return Material.ground;
			return s.m_247087_() ? Material.plant : Material.rock;
		}

		@Override
		int getBlockMetadata(int x, int y, int z) {
			BlockState s = state(pos(x, y, z));
			Block block = getBlock(x, y, z);
			String id = Objects.requireNonNull(ForgeRegistries.BLOCKS.getKey(s.m_60734_())).toString();
			// The metadata index is the id's position in the block's ids, or in the group's
			// sapling ids. An unmatched id stays 0.
			int meta = 0;
			if (block instanceof GOTBlockSaplingBase policy) {
				for (int i = 0; i < policy.saplingNames.length; i++)
					if (policy.id(i).equals(id)) {
						meta = i;
						break;
					}
			} else {
				for (int i = 0; i < block.ids.length; i++)
					if (block.ids[i].equals(id)) {
						meta = i;
						break;
					}
			}
			// encode the log axis in bits 2-3 as legacy metadata did
			if (s.m_61138_(RotatedPillarBlock.f_55923_))
				meta |= switch (s.m_61143_(RotatedPillarBlock.f_55923_)) {
					case X -> 4;
					case Z -> 8;
					default -> 0;
				};
			// For example, minecraft:birch_log lying along X gives 2 | 4 = 6, and setBlock(log, 6)
			// resolves that same id and axis.
			return meta;
		}

		@Override
		boolean setBlock(int x, int y, int z, Block block, int meta, int flags) {
			BlockPos p = pos(x, y, z);
			// A write outside the usable range, or one a WorldGenLevel refuses through m_180807_,
			// fails the whole tree.
			if (!available(p) || level instanceof WorldGenLevel gen && !gen.m_180807_(p)) {
				failed = true;
				return false;
			}
			net.minecraft.world.level.block.Block nextBlock = ForgeRegistries.BLOCKS
					.getValue(new ResourceLocation(block.id(meta)));
			// An id with no registered block, or one that resolves to f_50016_ for a non-air
			// legacy block, also fails the tree.
			if (nextBlock == null || nextBlock == net.minecraft.world.level.block.Blocks.f_50016_ && block != Blocks.air) {
				failed = true;
				return false;
			}
			BlockState before = state(p), next = nextBlock.m_49966_();
			// soft repeats the replaceable tests. root lets wood extend below the base into
			// ground-tagged blocks. water lets wood replace fluid-holding states. Sapling blocks
			// may always be overwritten.
			boolean soft = before.m_60795_() || before.m_247087_() || before.m_204336_(BlockTags.f_13035_)
					|| before.m_60713_(net.minecraft.world.level.block.Blocks.f_50191_)
					|| before.m_60713_(net.minecraft.world.level.block.Blocks.f_50125_);
			boolean root = block.material == Material.wood && p.m_123342_() < base.m_123342_()
					&& before.m_204336_(BlockTags.f_144274_);
			boolean water = block.material == Material.wood && !before.m_60819_().m_76178_();
			if (!soft && !root && !water && !(before.m_60734_() instanceof SaplingBlock)) {
				// a blocked trunk aborts the whole tree
				if (block.material == Material.wood && !before.m_60713_(nextBlock))
					failed = true;
				// Blocked non-wood writes, such as leaves against stone, are skipped quietly. So
				// is wood landing on the block it would place.
				return false;
			}
			// Bits 2-3 choose the axis: 4 gives X, 8 gives Z, and 0 or 12 give Y.
			if (next.m_61138_(RotatedPillarBlock.f_55923_))
				next = next.m_61124_(RotatedPillarBlock.f_55923_,
						(meta & 12) == 4 ? net.minecraft.core.Direction.Axis.X
								: (meta & 12) == 8 ? net.minecraft.core.Direction.Axis.Z : net.minecraft.core.Direction.Axis.Y);
			if (next.m_61138_(LeavesBlock.f_54419_))
				next = next.m_61124_(LeavesBlock.f_54419_, false).m_61124_(LeavesBlock.f_54418_, 7);
			if (next.m_61138_(VineBlock.f_57833_)) {
				next = next.m_61124_(VineBlock.f_57833_, true);
				// Each of metadata bits 1, 2, 4 and 8 adds one face property. For example, meta 5
				// sets f_57836_ and f_57834_.
				if ((meta & 1) != 0)
					next = next.m_61124_(VineBlock.f_57836_, true);
				if ((meta & 2) != 0)
					next = next.m_61124_(VineBlock.f_57837_, true);
				if ((meta & 4) != 0)
					next = next.m_61124_(VineBlock.f_57834_, true);
				if ((meta & 8) != 0)
					next = next.m_61124_(VineBlock.f_57835_, true);
			}
			// Rewriting a position replaces its state but keeps its first place in the write
			// order.
			pending.put(p, next);
			return true;
		}

		@Override
		boolean replaceable(int x, int y, int z) {
			BlockState s = state(pos(x, y, z));
			// Uses the same tests as setBlock's soft check, without the root, water and sapling
			// allowances.
			return s.m_60795_() || s.m_247087_() || s.m_204336_(BlockTags.f_13035_)
					|| s.m_60713_(net.minecraft.world.level.block.Blocks.f_50191_)
					|| s.m_60713_(net.minecraft.world.level.block.Blocks.f_50125_);
		}

		@Override
		boolean canGrowOn(int x, int y, int z, boolean desert) {
			BlockState s = state(pos(x, y, z));
			// The desert flag, which Block.canSustainPlant sets for Blocks.deadbush, also admits
			// the f_13029_ tag and f_50352_.
			return s.m_204336_(BlockTags.f_144274_) || s.m_60713_(net.minecraft.world.level.block.Blocks.f_50093_)
					|| s.m_60713_(net.minecraft.world.level.block.Blocks.f_220864_)
					|| desert && (s.m_204336_(BlockTags.f_13029_) || s.m_60713_(net.minecraft.world.level.block.Blocks.f_50352_));
		}

		@Override
		void prepareSoil(int x, int y, int z) {
			BlockPos p = pos(x, y, z);
			BlockState s = state(p);
			// Only f_50440_ or f_50093_ become f_50493_. The change is queued directly, skipping
			// setBlock's checks, so it never marks the tree failed.
			if (s.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)
					|| s.m_60713_(net.minecraft.world.level.block.Blocks.f_50093_))
				pending.put(p, net.minecraft.world.level.block.Blocks.f_50493_.m_49966_());
		}

		@Override
		int height() {
			// Legacy code sees y running from 0 up to this span, exclusive.
			return level.m_151558_() - level.m_141937_();
		}

		boolean commit() {
			// Nothing is written if any write failed, or if no queued state has the wood tag, so a
			// tree of leaves alone is dropped.
			if (failed || pending.values().stream().noneMatch(st -> st.m_204336_(BlockTags.f_13106_)))
				return false;
			// propagate leaf distance from the placed logs before writing
			for (int pass = 0; pass < 6; pass++)
				for (Map.Entry<BlockPos, BlockState> e : pending.entrySet()) {
					BlockState s = e.getValue();
					if (!s.m_61138_(LeavesBlock.f_54418_))
						continue;
					// A log on any side resets d to 1; otherwise d takes one more than the lowest
					// neighbouring leaf. Reads include the level and entries updated earlier in
					// the pass, so each pass carries distances one more step. For example, a leaf
					// two steps from a log ends at 2.
					int d = s.m_61143_(LeavesBlock.f_54418_);
					for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
						BlockState neighbor = state(e.getKey().m_121945_(direction));
						if (neighbor.m_204336_(BlockTags.f_13106_))
							d = 1;
						else if (neighbor.m_61138_(LeavesBlock.f_54418_))
							d = Math.min(d, neighbor.m_61143_(LeavesBlock.f_54418_) + 1);
					}
					e.setValue(s.m_61124_(LeavesBlock.f_54418_, Math.min(7, d)));
				}
			for (Map.Entry<BlockPos, BlockState> e : pending.entrySet())
				level.m_7731_(e.getKey(), e.getValue(), 18);
			// The level changes only in the loop above, so true means the whole tree was written.
			return true;
		}
	}
}
