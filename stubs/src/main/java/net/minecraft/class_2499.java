/** Stand-in for Minecraft 1.21.1 NbtList (class_2499): an NBT list whose elements share one type. */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds tags of one type, but set takes a tag of another type when the list has exactly one
 * element, whereas the game's list rejects any tag whose type differs from the held type.
 */
public class class_2499 extends AbstractList<NbtElement> implements NbtElement {
    private final List<NbtElement> values = new ArrayList<>();
    private byte elementType;

    public class_2499() {
    }

    public byte getHeldType() {
        return elementType;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public NbtElement get(int index) {
        return values.get(index);
    }

    @Override
    public NbtElement set(int index, NbtElement element) {
        check(element, values.size() == 1);
        return values.set(index, element);
    }

    @Override
    public void add(int index, NbtElement element) {
        check(element, values.isEmpty());
        values.add(index, element);
        elementType = element.getType();
    }

    @Override
    public NbtElement remove(int index) {
        NbtElement e = values.remove(index);
        if (values.isEmpty()) elementType = END_TYPE;
        return e;
    }

    private void check(NbtElement element, boolean onlyElement) {
        if (element == null || element.getType() == END_TYPE) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (!onlyElement && elementType != END_TYPE && element.getType() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType() + " to list of " + elementType);
        }
    }

    /** The compound at an index, or an empty compound when the list does not hold compounds there. */
    public class_2487 method_10602(int index) {
        if (index >= 0 && index < values.size() && values.get(index) instanceof class_2487 c) return c;
        return new class_2487();
    }

    public String getString(int index) {
        if (index >= 0 && index < values.size()) {
            NbtElement e = values.get(index);
            return e instanceof NbtString s ? s.value() : e.toString();
        }
        return "";
    }

    @Override
    public byte getType() {
        return LIST_TYPE;
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (NbtElement e : values) copy.add(e.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(values.isEmpty() ? END_TYPE : elementType);
        out.writeInt(values.size());
        for (NbtElement e : values) e.write(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 l && l.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(values.get(i));
        }
        return sb.append(']').toString();
    }
}
