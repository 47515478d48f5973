package com.pingan.ai;

/**
 * A pool of reusable objects: push gives one back, pop takes one (null when empty).
 */
public interface ObjectStack<T> {
    boolean push(T element);

    T pop();

    void clear();
}
