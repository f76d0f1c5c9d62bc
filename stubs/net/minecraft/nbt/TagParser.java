// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern INTEGRAL = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bBsSlL]");
    /**
     * Lets an unsuffixed value with no dot, such as 1e5 or 01, read as a double, where Minecraft
     * needs the dot there and keeps such a word as a string.
     */
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?[fFdD]?");
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) { return new CommandSyntaxException(msg + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]"); }
    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean peek(char c) { skip(); return pos < s.length() && s.charAt(pos) == c; }
    private void expect(char c) throws CommandSyntaxException { if (!peek(c)) throw error("Expected '" + c + "'"); pos++; }
    private static boolean plain(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }

    private String string() throws CommandSyntaxException {
        skip();
        if (pos >= s.length()) throw error("Expected string");
        char q = s.charAt(pos);
        if (q == '"' || q == '\'') {
            StringBuilder sb = new StringBuilder();
            for (pos++; pos < s.length(); pos++) {
                char c = s.charAt(pos);
                // Keeps any character after a backslash, where Minecraft accepts only a backslash
                // or the closing quote there and throws on others.
                if (c == '\\') { if (++pos >= s.length()) break; sb.append(s.charAt(pos)); }
                else if (c == q) { pos++; return sb.toString(); }
                else sb.append(c);
            }
            throw error("A quote is not closed");
        }
        int start = pos;
        while (pos < s.length() && plain(s.charAt(pos))) pos++;
        if (start == pos) throw error("Expected string");
        return s.substring(start, pos);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = string();
            if (key.isEmpty()) throw error("Expected non-empty key");
            expect(':');
            tag.m_128365_(key, value());
            if (!peek(',')) break;
            pos++;
        }
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (peek('{')) return compound();
        if (peek('[')) return list();
        boolean quoted = pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'');
        String v = string();
        return quoted ? StringTag.m_129297_(v) : typed(v);
    }

    private static Tag typed(String v) {
        try {
            if (INTEGRAL.matcher(v).matches()) {
                String n = v.substring(0, v.length() - 1);
                switch (Character.toLowerCase(v.charAt(v.length() - 1))) {
                    case 'b': return ValueTag.ofByte(Byte.parseByte(n));
                    case 's': return ValueTag.ofShort(Short.parseShort(n));
                    default: return ValueTag.ofLong(Long.parseLong(n));
                }
            }
            if (INT.matcher(v).matches()) return ValueTag.ofInt(Integer.parseInt(v));
            if (DECIMAL.matcher(v).matches()) {
                char last = Character.toLowerCase(v.charAt(v.length() - 1));
                if (last == 'f') return ValueTag.ofFloat(Float.parseFloat(v.substring(0, v.length() - 1)));
                return ValueTag.ofDouble(Double.parseDouble(last == 'd' ? v.substring(0, v.length() - 1) : v));
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as an unquoted word
        }
        if (v.equalsIgnoreCase("true")) return ValueTag.ofByte((byte) 1);
        if (v.equalsIgnoreCase("false")) return ValueTag.ofByte((byte) 0);
        return StringTag.m_129297_(v);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < s.length() && "BIL".indexOf(s.charAt(pos)) >= 0 && s.charAt(pos + 1) == ';') return array(s.charAt(pos));
        ListTag list = new ListTag();
        while (!peek(']')) {
            Tag t = value();
            if (!list.isEmpty() && t.id() != list.elementType()) throw error("Can't insert tag of type " + t.id() + " into list of type " + list.elementType());
            list.add(t);
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return list;
    }

    private Tag array(char kind) throws CommandSyntaxException {
        pos += 2;
        byte want = kind == 'B' ? Tag.BYTE : kind == 'I' ? Tag.INT : Tag.LONG;
        List<Number> values = new ArrayList<>();
        while (!peek(']')) {
            Tag t = value();
            if (t.id() != want) throw error("Can't insert tag of type " + t.id() + " into array of type " + kind);
            values.add(((ValueTag) t).number());
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        int n = values.size();
        if (kind == 'B') { byte[] a = new byte[n]; for (int i = 0; i < n; i++) a[i] = values.get(i).byteValue(); return ValueTag.ofBytes(a); }
        if (kind == 'I') { int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = values.get(i).intValue(); return ValueTag.ofInts(a); }
        long[] a = new long[n]; for (int i = 0; i < n; i++) a[i] = values.get(i).longValue(); return ValueTag.ofLongs(a);
    }
}
