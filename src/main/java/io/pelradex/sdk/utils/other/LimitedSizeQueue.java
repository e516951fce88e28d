package io.pelradex.sdk.utils.other;

import java.util.ArrayList;

/**
 * A list of at most capacity elements; adding beyond it drops the oldest.
 */
public class LimitedSizeQueue<E> {
    public ArrayList<E> list;
    private final int capacity;

    public LimitedSizeQueue(int capacity) {
        this.capacity = capacity;
        this.list = new ArrayList<>();
    }

    public void add(E element) {
        list.add(element);
        while (list.size() > capacity) {
            list.remove(0);
        }
    }
}
