package com.talralix.webcast.utils;

/**
 * A one-method callback that receives a single value.
 */
public interface Callback<T> {
    void call(T value);
}
