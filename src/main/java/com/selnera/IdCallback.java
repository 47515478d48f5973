package com.selnera;

/** Gets the id that an OAID source read, or its fallback. */
public interface IdCallback {
    void onResult(String id);

    default void onId(String id) {
        onResult(id);
    }
}
