package br.dev.fmotta.observability.core;

import br.dev.fmotta.observability.core.internal.ThreadLocalContextManager;

/**
 * Factory for {@link ContextManager} implementations.
 */
public final class ContextManagers {

    /**
     * One shared instance is enough: the binding lives in a static ThreadLocal, so every manager
     * instance would see the same per-thread context.
     */
    private static final ContextManager THREAD_LOCAL = new ThreadLocalContextManager();

    private ContextManagers() {}

    /**
     * Thread-local-based {@link ContextManager}. Shared singleton.
     *
     * <p><strong>Limitation:</strong> the binding lives only within a
     * single thread. For thread pools ({@code ExecutorService}), the
     * parent context is <em>not</em> propagated — tasks submitted to
     * executors must bind explicitly inside the task body.</p>
     */
    public static ContextManager threadLocal() {
        return THREAD_LOCAL;
    }
}
