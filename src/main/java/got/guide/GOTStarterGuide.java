/*
 * Loads the starter guide's title, author and pages once, from a JSON resource bundled with the
 * mod, when the class initializes. It checks them against fixed limits and keeps them as an
 * immutable record shared by every book it builds. createBook copies that record into a new
 * stack's tag data, and give hands a fresh stack to a player. RECEIVED is the flag key that the
 * event handlers store per player.
 */
package got.guide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class GOTStarterGuide {
    /**
     * Key of the per-player boolean that records that the guide has already been delivered.
     */
    public static final String RECEIVED = "GOTStarterGuideReceived";

    private record Content(String title, String author, List<String> pages) {}

    /**
     * Built during static initialization, so a missing or invalid resource makes the class fail to
     * initialize and every later use of it fails too.
     */
    private static final Content CONTENT = load();

    private GOTStarterGuide() {}

    private static Content load() {
        InputStream stream = GOTStarterGuide.class.getResourceAsStream(
            "/data/got/guides/starter_guide.json");
        if (stream == null) {
            throw new IllegalStateException("Missing starter guide content");
        }
        try (InputStreamReader reader = new InputStreamReader(
            stream,
            StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            String title = json.get("title").getAsString();
            String author = json.get("author").getAsString();
            List<String> pages = new ArrayList<>();
            // Pages are kept as serialized JSON text components
            for (JsonElement page : json.getAsJsonArray("pages")) {
                // Gson's toString re-serializes the element, so a plain string page "Hi" is stored
                // with its quotes as "\"Hi\"", and an object page is stored as its JSON text.
                pages.add(page.toString());
            }
            // The title must be 1 to 32 non-blank characters and there must be 1 to 100 pages; for
            // example, a 33-character title or an empty pages array stops loading.
            if (title.isBlank()
                || title.length() > 32
                || pages.isEmpty()
                || pages.size() > 100) {
                throw new IllegalStateException(
                    "Invalid starter guide book limits");
            }
            // The page list is copied into an unmodifiable list so the shared record cannot change
            // after loading.
            return new Content(title, author, List.copyOf(pages));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load starter guide", e);
        }
    }

    public static ItemStack createBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128379_("GOTStarterGuide", true);
        tag.m_128359_("title", CONTENT.title());
        tag.m_128359_("author", CONTENT.author());
        tag.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        // Each stored page string goes into the tag unchanged, in the order it appears in the
        // JSON.
        for (String page : CONTENT.pages()) {
            pages.add(StringTag.m_129297_(page));
        }
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Tries the inventory insert first; only if that returns false does it use the fallback call,
     * and a non-null result from that call also counts as delivered.
     */
    public static boolean give(ServerPlayer player) {
        ItemStack book = createBook();
        if (player.m_150109_().m_36054_(book)) {
            return true;
        }
        return player.m_36176_(book, false) != null;
    }
}
