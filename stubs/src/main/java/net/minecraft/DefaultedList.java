/** Stand-in for Minecraft 1.21.1 DefaultedList: a fixed-size list whose empty slots hold a default. */
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class DefaultedList<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E initial;

    private DefaultedList(List<E> delegate, E initial) {
        this.delegate = delegate;
        this.initial = initial;
    }

    public static <E> DefaultedList<E> ofSize(int size, E defaultValue) {
        List<E> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(defaultValue);
        return new DefaultedList<>(list, defaultValue);
    }

    @Override
    public E get(int index) { return delegate.get(index); }

    /**
     * A null element is stored as the default here, whereas the game's DefaultedList rejects null
     * and throws.
     */
    @Override
    public E set(int index, E element) { return delegate.set(index, element == null ? initial : element); }

    @Override
    public int size() { return delegate.size(); }

    @Override
    public void clear() {
        for (int i = 0; i < size(); i++) delegate.set(i, initial);
    }
}
