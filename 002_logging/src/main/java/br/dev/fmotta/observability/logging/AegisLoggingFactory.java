/*
 * Binds key-value entries both to the ContextManager's current Context and to the LoggingContext,
 * so log lines carry them, and hands out SLF4J loggers. track and trackAll open both bindings at
 * once and return one AutoCloseable that undoes them. The builder instead collects entries and
 * binds them only around a single execute call. Each binding is opened Context first and logging
 * second, and closed in the reverse order.
 */
package br.dev.fmotta.observability.logging;

import br.dev.fmotta.observability.core.Context;
import br.dev.fmotta.observability.core.ContextManager;
import br.dev.fmotta.observability.core.Observability;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AegisLoggingFactory implements Observability {
    private final ContextManager contextManager;
    private final LoggingContext loggingContext;

    public AegisLoggingFactory(ContextManager contextManager, LoggingContext loggingContext) {
        this.contextManager = Objects.requireNonNull(contextManager, "contextManager must not be null");
        this.loggingContext = Objects.requireNonNull(loggingContext, "loggingContext must not be null");
    }

    public ContextManager contextManager() {
        return contextManager;
    }

    public LoggingContext loggingContext() {
        return loggingContext;
    }

    @Override
    public Logger log() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 2 skips getStackTrace and this method, so the logger is named after the class that
        // called log(); a helper method in between would shift that frame.
        String className = stackTrace[2].getClassName();
        return LoggerFactory.getLogger(className);
    }

    @Override
    public Logger log(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }

    @Override
    public ContextBuilder withContext() {
        return new ContextBuilderImpl(contextManager, loggingContext);
    }

    @Override
    public AutoCloseable track(String key, String value) {
        Context newCtx = contextManager.current().with(key, value);
        Context.Scope ctxScope = newCtx.makeCurrent();
        LoggingContext.Scope mdcScope = loggingContext.put(key, value);

        // The logging entry is closed before the previous Context is restored, the reverse of the
        // order they were opened.
        return () -> {
            mdcScope.close();
            ctxScope.close();
        };
    }

    @Override
    public AutoCloseable trackAll(Map<String, String> entries) {
        Context current = contextManager.current();
        // Entries are folded one by one into the current Context; with an empty map, the current
        // Context is made current again and nothing is put.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            current = current.with(entry.getKey(), entry.getValue());
        }

        Context.Scope ctxScope = current.makeCurrent();
        LoggingContext.Scope mdcScope = loggingContext.putAll(entries);

        return () -> {
            mdcScope.close();
            ctxScope.close();
        };
    }

    private static class ContextBuilderImpl implements ContextBuilder {
        private final ContextManager contextManager;
        private final LoggingContext loggingContext;
        /**
         * Entries wait here until build or execute; adding a key twice keeps only the last value,
         * and HashMap fixes no folding order.
         */
        private final Map<String, String> entries = new HashMap<>();

        ContextBuilderImpl(ContextManager contextManager, LoggingContext loggingContext) {
            this.contextManager = contextManager;
            this.loggingContext = loggingContext;
        }

        @Override
        public ContextBuilder add(String key, String value) {
            Objects.requireNonNull(key, "key must not be null");
            Objects.requireNonNull(value, "value must not be null");
            entries.put(key, value);
            return this;
        }

        @Override
        public Context build() {
            Context ctx = contextManager.current();
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                ctx = ctx.with(entry.getKey(), entry.getValue());
            }
            return ctx;
        }

        @Override
        public void execute(Runnable runnable) {
            // The Runnable is adapted to a Supplier returning null, so both forms share one
            // binding path.
            execute(() -> {
                runnable.run();
                return null;
            });
        }

        @Override
        public <T> T execute(Supplier<T> supplier) {
            Context ctx = build();

            // try-with-resources closes mdcScope before ctxScope, and both are unwound even when
            // the supplier throws.
            try (Context.Scope ctxScope = ctx.makeCurrent();
                    LoggingContext.Scope mdcScope = loggingContext.putAll(entries)) {
                return supplier.get();
            }
        }
    }
}
