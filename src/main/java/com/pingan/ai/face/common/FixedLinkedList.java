package com.pingan.ai.face.common;

import java.util.LinkedList;

/**
 * A list that keeps only the last maxSize elements added: adding past it drops the oldest.
 */
public class FixedLinkedList<E> extends LinkedList<E> {
    private final int maxSize;

    public FixedLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E element) {
        super.add(element);
        while (size() > maxSize) {
            removeFirst();
        }
        return true;
    }
}
