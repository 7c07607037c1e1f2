/*
 * Store of key-value entries that log output reads; put and putAll return a Scope that undoes that
 * write, while close() clears every entry.
 */
package br.dev.fmotta.observability.logging;

import java.util.Map;

public interface LoggingContext extends AutoCloseable {

    Scope put(String key, String value);

    Scope putAll(Map<String, String> context);

    String get(String key);

    void remove(String key);

    void clear();

    @Override
    default void close() {
        clear();
    }

    interface Scope extends AutoCloseable {
        @Override
        void close();
    }
}
