/*
 * A bounded stack over a fixed Object array. push stores at index size, but throws if the same
 * object reference is already held and returns false when the array is full. pop returns the top
 * item, or null when the stack is empty, and nulls the slot it frees.
 */
package com.pingan.ai;

import app.parcel.StringTable;

public class FixedCapacityStack<T> implements ObjectStack<T> {

    public final Object[] elements;
    public int size;

    public FixedCapacityStack(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException(StringTable.get(1616571597));
        }
        this.elements = new Object[capacity];
    }

    @Override
    public boolean push(T element) {
        // contains compares with ==, so an equal but distinct object is accepted. A second null is
        // rejected once a null is already stored.
        if (contains(element)) {
            throw new IllegalStateException(StringTable.get(623035064));
        }
        if (size < elements.length) {
            elements[size] = element;
            size++;
            return true;
        }
        return false;
    }

    @Override
    public T pop() {
        if (size > 0) {
            int index = size - 1;
            T element = (T) elements[index];
            elements[index] = null;
            size = index;
            return element;
        } else {
            return null;
        }
    }

    public final boolean contains(T element) {
        for (int i = 0; i < size; i++) {
            if (elements[i] == element) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
        }
        size = 0;
    }

}
