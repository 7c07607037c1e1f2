/*
 * Wraps an OpenTelemetry span builder. start returns a span that is not made current and that the
 * caller must end, while startScoped also makes the new span current and returns a scope whose
 * close restores the previous current span and then ends this one.
 */
package br.dev.fmotta.observability.otel;

import java.util.Objects;

/** {@link SpanBuilder} backed by an OTel-native span builder. */
final class OtelSpanBuilder implements SpanBuilder {

    private final io.opentelemetry.api.trace.SpanBuilder delegate;

    OtelSpanBuilder(io.opentelemetry.api.trace.SpanBuilder delegate) {
        this.delegate = Objects.requireNonNull(delegate, "delegate must not be null");
    }

    @Override
    public SpanBuilder setAttribute(String key, String value) {
        delegate.setAttribute(key, value);
        return this;
    }

    @Override
    public Scope startScoped() {
        // The span is made current before it is wrapped, so code inside the scope finds it through
        // the OTel context.
        io.opentelemetry.api.trace.Span started = delegate.startSpan();
        io.opentelemetry.context.Scope otelScope = started.makeCurrent();
        Span span = new OtelSpan(started);
        return new Scope() {
            @Override
            public Span span() {
                return span;
            }

            @Override
            public void close() {
                // The previous span becomes current again before this one ends.
                otelScope.close();
                span.end();
            }
        };
    }

    @Override
    public Span start() {
        return new OtelSpan(delegate.startSpan());
    }
}
