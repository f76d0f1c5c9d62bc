// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }

    public Tag set(int i, Tag tag) {
        // Lets a one-element list change type on set, where Minecraft refuses any tag whose type
        // differs from a non-empty list's.
        if (type != 0 && tag.id() != type && list.size() > 1) throw new UnsupportedOperationException("A list of type " + type + " cannot hold a tag of type " + tag.id());
        type = tag.id();
        return list.set(i, tag);
    }

    public void add(int i, Tag tag) {
        if (type != 0 && tag.id() != type && !list.isEmpty()) throw new UnsupportedOperationException("A list of type " + type + " cannot hold a tag of type " + tag.id());
        type = tag.id();
        list.add(i, tag);
    }

    public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = 0; return t; }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    public byte elementType() { return type; }
    public byte id() { return LIST; }
    public ListTag copy() { ListTag out = new ListTag(); for (Tag t : list) out.add(t.copy()); return out; }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
