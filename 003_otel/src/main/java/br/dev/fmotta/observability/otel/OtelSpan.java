/*
 * Adapts an OpenTelemetry span to the library's Span interface by forwarding each call to the
 * wrapped span and returning this so calls can be chained. The constructor refuses a null
 * delegate, so later calls forward without checks, and end finishes the underlying span.
 */
package br.dev.fmotta.observability.otel;

import java.util.Objects;

/** {@link Span} backed by an OTel-native span. */
final class OtelSpan implements Span {

    private final io.opentelemetry.api.trace.Span delegate;

    OtelSpan(io.opentelemetry.api.trace.Span delegate) {
        this.delegate = Objects.requireNonNull(delegate, "delegate must not be null");
    }

    @Override
    public Span setAttribute(String key, String value) {
        delegate.setAttribute(key, value);
        return this;
    }

    @Override
    public Span setAttribute(String key, long value) {
        delegate.setAttribute(key, value);
        return this;
    }

    @Override
    public Span setAttribute(String key, boolean value) {
        delegate.setAttribute(key, value);
        return this;
    }

    @Override
    public Span recordException(Throwable exception) {
        delegate.recordException(exception);
        return this;
    }

    @Override
    public void end() {
        delegate.end();
    }
}
