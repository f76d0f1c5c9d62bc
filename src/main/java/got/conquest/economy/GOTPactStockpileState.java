/*
 * Tracks one pact's shared stockpile of items, keyed by item id, along with running totals of how
 * units entered and left it and the game time of the last change. The public mutators route count
 * changes through add and remove. Each then bumps its matching total with saturating addition and
 * stamps the time via touch. The record methods adjust only totals and leave counts alone, while
 * save and load convert the state to and from a tag, clamping negatives and merging repeated item
 * entries on load.
 */
package got.conquest.economy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public final class GOTPactStockpileState {
   private final UUID pactId;
   /**
    * Insertion-ordered, so iteration and the saved item list follow the order in which ids were
    * first added. Mutators and loaders only ever store positive counts, and remove drops an entry
    * once it reaches zero.
    */
   private final LinkedHashMap<ResourceLocation, Long> items = new LinkedHashMap<>();
   private long totalPlayerDeposited;
   private long totalPlayerWithdrawn;
   private long totalProduced;
   private long totalConsumed;
   private long totalTransferredIn;
   private long totalTransferredOut;
   /**
    * Clamped to at least zero by the constructor and touch, and refreshed by each change that
    * succeeds.
    */
   private long lastUpdatedGameTime;

   public GOTPactStockpileState(UUID pactId, long gameTime) {
      if (pactId == null) {
         throw new IllegalArgumentException("Pact id cannot be null");
      } else {
         this.pactId = pactId;
         this.lastUpdatedGameTime = Math.max(0L, gameTime);
      }
   }

   public UUID pactId() {
      return this.pactId;
   }

   /**
    * Returns a read-only view, so writes through it throw UnsupportedOperationException and
    * callers must use the mutators.
    */
   public Map<ResourceLocation, Long> items() {
      return Collections.unmodifiableMap(this.items);
   }

   public long count(ResourceLocation itemId) {
      // Missing ids read as zero, and a negative stored value would also read as zero.
      return Math.max(0L, this.items.getOrDefault(itemId, 0L));
   }

   public long totalPlayerDeposited() {
      return this.totalPlayerDeposited;
   }

   public long totalPlayerWithdrawn() {
      return this.totalPlayerWithdrawn;
   }

   public long totalProduced() {
      return this.totalProduced;
   }

   public long totalConsumed() {
      return this.totalConsumed;
   }

   public long totalTransferredIn() {
      return this.totalTransferredIn;
   }

   public long totalTransferredOut() {
      return this.totalTransferredOut;
   }

   public long lastUpdatedGameTime() {
      return this.lastUpdatedGameTime;
   }

   /**
    * The sum saturates, so two counts of Long.MAX_VALUE give Long.MAX_VALUE rather than wrapping
    * to a negative.
    */
   public long totalUnits() {
      long total = 0L;

      for (long amount : this.items.values()) {
         total = saturatedAdd(total, amount);
      }

      return total;
   }

   /**
    * Clears the counts even when contents is null. Null keys, null values and non-positive counts
    * are dropped, no total is changed, and the time is always stamped.
    */
   public void replaceContents(Map<ResourceLocation, Long> contents, long gameTime) {
      this.items.clear();
      if (contents != null) {
         for (Entry<ResourceLocation, Long> entry : contents.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && entry.getValue() > 0L) {
               this.items.put(entry.getKey(), entry.getValue());
            }
         }
      }

      this.touch(gameTime);
   }

   public void deposit(ResourceLocation itemId, long amount, long gameTime) {
      if (itemId != null && amount > 0L) {
         this.add(itemId, amount);
         this.totalPlayerDeposited = saturatedAdd(this.totalPlayerDeposited, amount);
         this.touch(gameTime);
      }
   }

   /**
    * A null id or non-positive amount is a no-op that returns true without stamping the time.
    * False means the stock was short and nothing changed.
    */
   public boolean withdraw(ResourceLocation itemId, long amount, long gameTime) {
      if (itemId != null && amount > 0L) {
         if (!this.remove(itemId, amount)) {
            return false;
         } else {
            this.totalPlayerWithdrawn = saturatedAdd(this.totalPlayerWithdrawn, amount);
            this.touch(gameTime);
            return true;
         }
      } else {
         return true;
      }
   }

   public void produce(ResourceLocation itemId, long amount, long gameTime) {
      if (itemId != null && amount > 0L) {
         this.add(itemId, amount);
         this.totalProduced = saturatedAdd(this.totalProduced, amount);
         this.touch(gameTime);
      }
   }

   /**
    * Same contract as withdraw, but successful removals count toward totalConsumed.
    */
   public boolean consume(ResourceLocation itemId, long amount, long gameTime) {
      if (itemId != null && amount > 0L) {
         if (!this.remove(itemId, amount)) {
            return false;
         } else {
            this.totalConsumed = saturatedAdd(this.totalConsumed, amount);
            this.touch(gameTime);
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * Records consumption of units that never sat in the item map, so counts stay unchanged and
    * only the total and time move.
    */
   public void recordPhysicalConsumption(long amount, long gameTime) {
      if (amount > 0L) {
         this.totalConsumed = saturatedAdd(this.totalConsumed, amount);
         this.touch(gameTime);
      }
   }

   /**
    * Like recordPhysicalConsumption, but it feeds the withdrawn total.
    */
   public void recordPhysicalWithdrawal(long amount, long gameTime) {
      if (amount > 0L) {
         this.totalPlayerWithdrawn = saturatedAdd(this.totalPlayerWithdrawn, amount);
         this.touch(gameTime);
      }
   }

   public void receiveTransfer(ResourceLocation itemId, long amount, long gameTime) {
      if (itemId != null && amount > 0L) {
         this.add(itemId, amount);
         this.totalTransferredIn = saturatedAdd(this.totalTransferredIn, amount);
         this.touch(gameTime);
      }
   }

   /**
    * Same contract as withdraw, but successful removals count toward totalTransferredOut.
    */
   public boolean sendTransfer(ResourceLocation itemId, long amount, long gameTime) {
      if (itemId != null && amount > 0L) {
         if (!this.remove(itemId, amount)) {
            return false;
         } else {
            this.totalTransferredOut = saturatedAdd(this.totalTransferredOut, amount);
            this.touch(gameTime);
            return true;
         }
      } else {
         return true;
      }
   }

   private void add(ResourceLocation itemId, long amount) {
      long current = this.count(itemId);
      this.items.put(itemId, saturatedAdd(current, amount));
   }

   /**
    * Fails without changing anything when stock is short. For example, with 5 stored, removing 6
    * returns false, while removing 5 deletes the entry instead of keeping a zero.
    */
   private boolean remove(ResourceLocation itemId, long amount) {
      long current = this.count(itemId);
      if (current < amount) {
         return false;
      } else {
         long next = current - amount;
         if (next == 0L) {
            this.items.remove(itemId);
         } else {
            this.items.put(itemId, next);
         }

         return true;
      }
   }

   private void touch(long gameTime) {
      this.lastUpdatedGameTime = Math.max(0L, gameTime);
   }

   /**
    * Writes the pact id, the seven totals and an Items list in which each entry holds the item id
    * as text and its count.
    */
   public CompoundTag save() {
      CompoundTag tag = new CompoundTag();
      tag.m_128362_("Pact", this.pactId);
      tag.m_128356_("TotalPlayerDeposited", this.totalPlayerDeposited);
      tag.m_128356_("TotalPlayerWithdrawn", this.totalPlayerWithdrawn);
      tag.m_128356_("TotalProduced", this.totalProduced);
      tag.m_128356_("TotalConsumed", this.totalConsumed);
      tag.m_128356_("TotalTransferredIn", this.totalTransferredIn);
      tag.m_128356_("TotalTransferredOut", this.totalTransferredOut);
      tag.m_128356_("LastUpdatedGameTime", this.lastUpdatedGameTime);
      ListTag list = new ListTag();

      for (Entry<ResourceLocation, Long> entry : this.items.entrySet()) {
         // Skips non-positive counts, so the saved list matches the positive-only rule that load
         // enforces.
         if (entry.getValue() > 0L) {
            CompoundTag item = new CompoundTag();
            item.m_128359_("Item", entry.getKey().toString());
            item.m_128356_("Count", entry.getValue());
            list.add(item);
         }
      }

      tag.m_128365_("Items", list);
      return tag;
   }

   /**
    * Returns null when the tag is null or has no Pact key. Otherwise it rebuilds the state with
    * each total clamped to at least zero.
    */
   public static GOTPactStockpileState load(CompoundTag tag) {
      if (tag != null && tag.m_128403_("Pact")) {
         GOTPactStockpileState state = new GOTPactStockpileState(tag.m_128342_("Pact"), tag.m_128454_("LastUpdatedGameTime"));
         state.totalPlayerDeposited = Math.max(0L, tag.m_128454_("TotalPlayerDeposited"));
         state.totalPlayerWithdrawn = Math.max(0L, tag.m_128454_("TotalPlayerWithdrawn"));
         state.totalProduced = Math.max(0L, tag.m_128454_("TotalProduced"));
         state.totalConsumed = Math.max(0L, tag.m_128454_("TotalConsumed"));
         state.totalTransferredIn = Math.max(0L, tag.m_128454_("TotalTransferredIn"));
         state.totalTransferredOut = Math.max(0L, tag.m_128454_("TotalTransferredOut"));
         ListTag list = tag.m_128437_("Items", 10);

         for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(item.m_128461_("Item"));
            long count = Math.max(0L, item.m_128454_("Count"));
            // Entries whose id comes back null or whose count is not positive are skipped. A
            // repeated id is summed, so two entries of 3 and 4 load as 7.
            if (id != null && count > 0L) {
               state.items.put(id, saturatedAdd(state.items.getOrDefault(id, 0L), count));
            }
         }

         return state;
      } else {
         return null;
      }
   }

   // Adds without overflowing, capping the result at Long.MAX_VALUE.
   private static long saturatedAdd(long left, long right) {
      // A non-positive right adds nothing and also lifts a negative left to zero. Otherwise
      // headroom is checked before adding, so left = Long.MAX_VALUE - 5 and right = 10 gives
      // Long.MAX_VALUE.
      if (right <= 0L) {
         return Math.max(0L, left);
      } else {
         return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
      }
   }
}
