/*
 * Groups items into six resource families, each backed by an item tag named
 * got:conquest_resources/<id>. Items are matched by tag membership, and families are also parsed
 * from text.
 */
package got.conquest.economy;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum GOTResourceFamily {
    ORE("ore"),
    COAL("coal"),
    WOOD("wood"),
    GRAIN("grain"),
    LIVESTOCK("livestock"),
    METAL("metal");

    private final String id;
    private final TagKey<Item> tag;

    GOTResourceFamily(String id) {
        this.id = id;
        // The tag key is built once per constant when the enum is initialized.
        this.tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("got", "conquest_resources/" + id));
    }

    public String id() {
        return this.id;
    }

    public TagKey<Item> tag() {
        return this.tag;
    }

    public boolean contains(Item item) {
        // Membership is tested through a new one-item stack; null is never a member.
        return item != null && new ItemStack(item).m_204117_(this.tag);
    }

    public static Optional<GOTResourceFamily> forItem(Item item) {
        if (item == null) {
            return Optional.empty();
        }
        // If an item is in several family tags, the first family in declaration order wins.
        for (GOTResourceFamily family : GOTResourceFamily.values()) {
            if (family.contains(item)) {
                return Optional.of(family);
            }
        }
        return Optional.empty();
    }

    public static Optional<GOTResourceFamily> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        try {
            // Trims and uppercases with Locale.ROOT, so " ore " parses to ORE; unknown names give
            // empty instead of an exception.
            return Optional.of(GOTResourceFamily.valueOf(raw.trim().toUpperCase(Locale.ROOT)));
        }
        catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
