/*
 * Adapts an OpenTelemetry tracer to this package's Tracer, wrapping each native span builder and
 * current span in the package's own types.
 */
package br.dev.fmotta.observability.otel;

import java.util.Objects;

/** {@link Tracer} backed by an OTel-native tracer. */
public final class OtelTracer implements Tracer {

    private final io.opentelemetry.api.trace.Tracer delegate;

    public OtelTracer(io.opentelemetry.api.trace.Tracer delegate) {
        this.delegate = Objects.requireNonNull(delegate, "delegate must not be null");
    }

    @Override
    public SpanBuilder spanBuilder(String name) {
        Objects.requireNonNull(name, "name must not be null");
        return new OtelSpanBuilder(delegate.spanBuilder(name));
    }

    @Override
    public Span currentSpan() {
        io.opentelemetry.api.trace.Span current = io.opentelemetry.api.trace.Span.current();
        // OpenTelemetry reports "no span" as one with an invalid context, so that case maps to the
        // shared no-op span.
        return current.getSpanContext().isValid() ? new OtelSpan(current) : Span.noop();
    }
}
