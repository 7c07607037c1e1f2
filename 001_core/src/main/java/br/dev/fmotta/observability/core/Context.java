package br.dev.fmotta.observability.core;

import java.util.Map;
import java.util.Optional;

/**
 * Immutable, thread-local-propagated context carrying observability
 * correlation data (e.g., {@code requestId}, {@code userId}, {@code sellerId}).
 *
 * <p>A {@code Context} is bound to the current thread via
 * {@link #makeCurrent()} and retrieved by any code (including logging
 * interceptors) through {@link ContextManager#current()}.</p>
 *
 * <p>Implementations must be thread-safe: reads may happen from any
 * thread, but a binding is visible only to the thread that created the
 * {@link Scope}.</p>
 */
public interface Context extends AutoCloseable {

    /**
     * Reads an attribute by key.
     *
     * @param key non-null key
     * @return an {@code Optional} with the value, or empty if absent
     */
    Optional<String> get(String key);

    /**
     * Returns a <em>new</em> context with the key/value added. The
     * original context is not mutated (immutability guarantee).
     */
    Context with(String key, String value);

    /**
     * Returns an unmodifiable snapshot of all attributes.
     */
    Map<String, String> asMap();

    /**
     * Binds this context to the current thread and returns a
     * {@link Scope} whose {@link Scope#close()} restores the
     * previous state.
     *
     * @return unbind scope (closeable)
     */
    Scope makeCurrent();

    /**
     * Temporary scope over a {@link Context} binding.
     * AutoCloseable for try-with-resources usage.
     */
    interface Scope extends AutoCloseable {
        /**
         * Restores the previous state.
         */
        @Override
        void close();
    }
}
