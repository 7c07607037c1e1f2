/*
 * Builds factories wired to a thread-local ContextManager and an MDC-backed LoggingContext.
 * getDefault returns one instance created at class load and shared, whereas create returns a new,
 * separate instance on each call.
 */
package br.dev.fmotta.observability.logging;

import br.dev.fmotta.observability.core.ContextManagers;

public final class Observabilities {
    private static final AegisLoggingFactory DEFAULT =
        new AegisLoggingFactory(
            ContextManagers.threadLocal(),
            new MdcLoggingContext()
        );

    private Observabilities() {
    }

    public static AegisLoggingFactory getDefault() {
        return DEFAULT;
    }

    public static AegisLoggingFactory create() {
        return new AegisLoggingFactory(
            ContextManagers.threadLocal(),
            new MdcLoggingContext()
        );
    }
}
