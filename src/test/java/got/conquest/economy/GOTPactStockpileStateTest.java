package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class GOTPactStockpileStateTest {
    private static final ResourceLocation WHEAT = new ResourceLocation("minecraft:wheat");
    private static final ResourceLocation IRON = new ResourceLocation("minecraft:iron_ingot");

    @Test
    void depositWithdrawAndTransferKeepTotals() {
        GOTPactStockpileState state = new GOTPactStockpileState(UUID.randomUUID(), 5);
        state.deposit(WHEAT, 40, 10);
        assertFalse(state.withdraw(WHEAT, 41, 11));
        assertTrue(state.withdraw(WHEAT, 15, 12));
        assertTrue(state.sendTransfer(WHEAT, 5, 13));
        assertEquals(20, state.count(WHEAT));
        assertEquals(40, state.totalPlayerDeposited());
        assertEquals(15, state.totalPlayerWithdrawn());
        assertEquals(5, state.totalTransferredOut());
        assertEquals(13, state.lastUpdatedGameTime());
    }

    @Test
    void saveAndLoadRoundTripThroughSnbt() throws Exception {
        GOTPactStockpileState state = new GOTPactStockpileState(UUID.randomUUID(), 5);
        state.deposit(WHEAT, 40, 10);
        state.produce(IRON, 7, 20);
        CompoundTag tag = TagParser.m_129359_(state.save().toString());
        GOTPactStockpileState loaded = GOTPactStockpileState.load(tag);
        assertEquals(state.pactId(), loaded.pactId());
        assertEquals(state.items(), loaded.items());
        assertEquals(7, loaded.totalProduced());
        assertEquals(20, loaded.lastUpdatedGameTime());
        assertNull(GOTPactStockpileState.load(new CompoundTag()));
    }
}
