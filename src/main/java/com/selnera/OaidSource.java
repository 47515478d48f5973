package com.selnera;

/** One way of reading the device's advertising id. */
public interface OaidSource {
    boolean isAvailable();

    void requestOaid(IdCallback callback);
}
