/*
 * Keeps attributes in an unmodifiable map, and each `with` call copies that map into a new
 * instance, so an existing context never changes. `makeCurrent` binds the context through
 * `ThreadLocalContextManager` and returns a scope that puts back the thread's previous binding.
 */
package br.dev.fmotta.observability.core.internal;

import br.dev.fmotta.observability.core.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable context implementation backed by a {@link HashMap}. Each
 * {@link #with(String, String)} creates a copy — the implementation
 * is trivially safe for concurrent reads.
 */
final class ImmutableContext implements Context {

    private final Map<String, String> data;

    ImmutableContext() {
        this.data = Collections.emptyMap();
    }

    ImmutableContext(Map<String, String> data) {
        // The copy means later changes to the caller's map are not seen here.
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    @Override
    public Optional<String> get(String key) {
        Objects.requireNonNull(key, "key must not be null");
        return Optional.ofNullable(data.get(key));
    }

    @Override
    public Context with(String key, String value) {
        Objects.requireNonNull(key, "key must not be null");
        Objects.requireNonNull(value, "value must not be null");
        Map<String, String> newData = new HashMap<>(data);
        newData.put(key, value);
        return new ImmutableContext(newData);
    }

    @Override
    public Map<String, String> asMap() {
        return data;
    }

    @Override
    public Scope makeCurrent() {
        // The raw binding may be null rather than the empty context, and restoring null removes
        // the binding.
        Context previous = ThreadLocalContextManager.getCurrent();
        // A context with no attributes clears the binding instead of storing itself.
        ThreadLocalContextManager.setCurrent(this);
        return () -> ThreadLocalContextManager.setCurrent(previous);
    }

    @Override
    public void close() { /* no-op */ }
}
