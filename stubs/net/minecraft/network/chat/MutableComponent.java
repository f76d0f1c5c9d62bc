// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public static MutableComponent literal(String text) { return new MutableComponent(Objects.requireNonNull(text), null, null); }
    public static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, Objects.requireNonNull(key), args.clone()); }

    public MutableComponent m_130946_(String text) { return m_7220_(literal(text)); }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    /**
     * Each formatting is appended to a list, so equals and the JSON see every one in order, unlike
     * Minecraft's withStyle, which merges into one Style where a later color replaces an earlier
     * one.
     */
    public MutableComponent m_130940_(ChatFormatting f) { formats.add(f); return this; }

    public List<Component> siblings() { return siblings; }

    public String contents() {
        if (key == null) return text;
        String pattern = Lang.get(key);
        return pattern == null ? key : Lang.format(pattern, args);
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(key, m.key) && Arrays.equals(args, m.args)
                && siblings.equals(m.siblings) && formats.equals(m.formats);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings, formats); }
    @Override public String toString() { return getString(); }

    static JsonObject toJsonTree(Component c) {
        JsonObject o = new JsonObject();
        if (c instanceof MutableComponent m && m.key != null) {
            o.addProperty("translate", m.key);
            JsonArray with = new JsonArray();
            for (Object a : m.args) { if (a instanceof Component ac) with.add(toJsonTree(ac)); else with.add(String.valueOf(a)); }
            o.add("with", with);
        } else o.addProperty("text", c.contents());
        // Formatting goes out as a "formats" array of names rather than Minecraft's "color",
        // "bold" and other style fields, so this JSON does not match vanilla's.
        if (c instanceof MutableComponent m && !m.formats.isEmpty()) {
            JsonArray f = new JsonArray();
            for (ChatFormatting cf : m.formats) f.add(cf.getName());
            o.add("formats", f);
        }
        if (!c.siblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component s : c.siblings()) extra.add(toJsonTree(s));
            o.add("extra", extra);
        }
        return o;
    }

    static MutableComponent fromJsonTree(JsonElement e) {
        if (e.isJsonPrimitive()) return literal(e.getAsString());
        // A JSON array throws here, and an object with neither "translate" nor "text" becomes an
        // empty literal, whereas Minecraft's serializer reads an array as a component with
        // siblings and throws JsonParseException for such an object.
        JsonObject o = e.getAsJsonObject();
        MutableComponent out;
        if (o.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) args.add(a.isJsonPrimitive() ? a.getAsString() : fromJsonTree(a));
            out = translatable(o.get("translate").getAsString(), args.toArray());
        } else out = literal(o.has("text") ? o.get("text").getAsString() : "");
        if (o.has("formats")) for (JsonElement f : o.getAsJsonArray("formats")) { ChatFormatting cf = ChatFormatting.byName(f.getAsString()); if (cf != null) out.formats.add(cf); }
        if (o.has("extra")) for (JsonElement s : o.getAsJsonArray("extra")) out.siblings.add(fromJsonTree(s));
        return out;
    }

    /** en_us translations from assets/<ns>/lang/en_us.json on the class path; ns is tried for every part of a key. */
    static final class Lang {
        private static final Map<String, String> TABLE = new ConcurrentHashMap<>();
        private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

        static String get(String key) {
            String v = TABLE.get(key);
            if (v != null) return v;
            for (String part : key.split("\\.")) if (part.matches("[a-z0-9_.-]+")) load(part);
            return TABLE.get(key);
        }

        static String format(String pattern, Object[] args) {
            Matcher m = ARG.matcher(pattern);
            StringBuilder sb = new StringBuilder();
            int next = 0;
            while (m.find()) {
                String rep;
                if (m.group(2).equals("%")) rep = "%";
                else {
                    int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    Object a = i >= 0 && i < args.length ? args[i] : "";
                    rep = a instanceof Component c ? c.getString() : String.valueOf(a);
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            return sb.toString();
        }

        private static ClassLoader loader() { ClassLoader cl = Thread.currentThread().getContextClassLoader(); return cl != null ? cl : MutableComponent.class.getClassLoader(); }

        private static synchronized void load(String ns) {
            if (!LOADED.add(ns)) return;
            try {
                Enumeration<URL> urls = loader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) try (InputStream in = urls.nextElement().openStream()) { read(in); }
            } catch (Exception ignored) {
                // unreadable language file: keys stay untranslated
            }
        }

        private static void read(InputStream in) {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) TABLE.putIfAbsent(e.getKey(), e.getValue().getAsString());
        }
    }
}
