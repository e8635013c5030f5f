// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/** A list of tags. Mixed element types are saved with each non-compound wrapped in a compound under "". */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) { return list.set(index, tag); }

    @Override
    public void add(int index, Tag tag) { list.add(index, tag); }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    @Override
    public int size() { return list.size(); }

    public Optional<CompoundTag> getCompound(int index) { return at(index).flatMap(Tag::asCompound); }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(int index) { return at(index).flatMap(Tag::asList); }

    public ListTag getListOrEmpty(int index) { return getList(index).orElseGet(ListTag::new); }

    public Optional<String> getString(int index) { return at(index).flatMap(Tag::asString); }

    public String getStringOr(int index, String fallback) { return getString(index).orElse(fallback); }

    public Optional<Integer> getInt(int index) { return at(index).flatMap(Tag::asInt); }

    public int getIntOr(int index, int fallback) { return getInt(index).orElse(fallback); }

    public Stream<CompoundTag> compoundStream() {
        return list.stream().flatMap(t -> t.asCompound().stream());
    }

    private Optional<Tag> at(int index) {
        return index >= 0 && index < list.size() ? Optional.of(list.get(index)) : Optional.empty();
    }

    /** The element type written to disk: the shared type, or compound when the types differ. */
    byte elementType() {
        byte type = TAG_END;
        for (Tag t : list) {
            if (type == TAG_END) type = t.getId();
            else if (type != t.getId()) return TAG_COMPOUND;
        }
        return type;
    }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>();
        for (Tag t : list) copy.add(t.copy());
        return new ListTag(copy);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = elementType();
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) {
            if (type == TAG_COMPOUND && !(t instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                wrapper.write(out);
            } else {
                t.write(out);
            }
        }
    }

    @Override
    public Optional<ListTag> asList() { return Optional.of(this); }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag other && list.equals(other.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    /**
     * Uses java.util.List's comma-and-space separator, where Minecraft's text form joins elements
     * with a bare comma.
     */
    @Override
    public String toString() { return list.toString(); }
}
