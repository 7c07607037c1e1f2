package br.dev.fmotta.observability.core;

import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * Default entry point. Use {@link #contextManager()}
 * to obtain the {@link ContextManager} for reading the current thread's
 * {@link Context}, or {@link #withContext()} to open a
 * {@link ContextBuilder} for binding a new context to the current thread.
 */
public interface Observability {

    /**
     * Returns the {@link ContextManager} for reading the {@link Context}
     * bound to the current thread.
     */
    ContextManager contextManager();

    /**
     * Returns an SLF4J {@link Logger} named for the class that calls
     * this method.
     */
    Logger log();

    /**
     * Returns an SLF4J {@link Logger} named for {@code clazz}.
     */
    Logger log(Class<?> clazz);

    /**
     * Binds {@code key}/{@code value} to the current thread's
     * {@link Context} and logging context until the returned handle is
     * closed; closing restores the previous values.
     */
    AutoCloseable track(String key, String value);

    /**
     * Binds every entry to the current thread's {@link Context} and
     * logging context until the returned handle is closed; closing
     * restores the previous values.
     */
    AutoCloseable trackAll(Map<String, String> entries);

    /**
     * Returns a {@link ContextBuilder} to create and bind a
     * {@link Context} to the current thread.
     *
     * <p>Usage as a scope per request/message:</p>
     * <pre>{@code
     * try (var scope = log.withContext()
     *         .add("requestId", UUID.randomUUID().toString())
     *         .add("userId",    user.getId())
     *         .build()
     *         .makeCurrent()) {
     *     chain.doFilter(req, resp);
     * }
     * }</pre>
     *
     * <p>Usage as a block:</p>
     * <pre>{@code
     * log.withContext()
     *    .add("orderId", order.getId())
     *    .execute(() -> orderService.bill(order));
     * }</pre>
     */
    ContextBuilder withContext();

    /**
     * Builder for creating a {@link Context}. Immutably accumulates
     * attributes and then binds the context to the current thread, either
     * via {@link #build()} and {@link Context#makeCurrent()} (scope) or
     * {@link #execute(Runnable)} (block).
     */
    interface ContextBuilder {

        /**
         * Adds an attribute to the accumulated context. Chainable.
         *
         * @param key   non-null key
         * @param value non-null value
         */
        ContextBuilder add(String key, String value);

        /**
         * Returns the accumulated {@link Context} (immutable).
         */
        Context build();

        /**
         * Binds the accumulated context to the current thread for the
         * duration of {@code action}; then restores the previous context.
         */
        void execute(Runnable action);

        /**
         * Binds the accumulated context to the current thread for the
         * duration of {@code action}; then restores the previous context.
         */
        <T> T execute(Supplier<T> action);
    }
}
