/*
 * Builds a per-request Context from HTTP request data and headers, makes it current for the rest
 * of the filter chain, and copies its entries into the LoggingContext. The request ID comes from
 * X-Request-ID, or is a random UUID when that header is missing or empty. Correlation and trace
 * IDs are added only when their headers are non-empty. Non-HTTP requests pass through untouched.
 */
package br.dev.fmotta.observability.spring.web;

import br.dev.fmotta.observability.core.Context;
import br.dev.fmotta.observability.core.ContextManager;
import br.dev.fmotta.observability.logging.LoggingContext;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

/**
 * Servlet filter that initializes Context at request entry and propagates it
 * to LoggingContext. Enriches logs with requestId, method, path, etc.
 */
public class ObservabilityFilter implements Filter {

    private final ContextManager contextManager;
    private final LoggingContext loggingContext;

    public ObservabilityFilter(ContextManager contextManager, LoggingContext loggingContext) {
        this.contextManager = Objects.requireNonNull(contextManager, "contextManager must not be null");
        this.loggingContext = Objects.requireNonNull(loggingContext, "loggingContext must not be null");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // Only HTTP requests carry headers, a method and a URI, so anything else goes down the
        // chain with no context set.
        if (!(request instanceof HttpServletRequest httpRequest)) {
            chain.doFilter(request, response);
            return;
        }

        // Extract or generate request ID
        String requestId = httpRequest.getHeader("X-Request-ID");
        if (requestId == null || requestId.isEmpty()) {
            requestId = UUID.randomUUID().toString();
        }

        // Create context with request info
        Context ctx = contextManager.empty()
                .with("requestId", requestId)
                .with("method", httpRequest.getMethod())
                .with("path", httpRequest.getRequestURI())
                .with("remoteAddr", httpRequest.getRemoteAddr());

        // Add correlation ID if present
        String correlationId = httpRequest.getHeader("X-Correlation-ID");
        if (correlationId != null && !correlationId.isEmpty()) {
            ctx = ctx.with("correlationId", correlationId);
        }

        // Add trace ID if present
        String traceId = httpRequest.getHeader("X-Trace-ID");
        if (traceId != null && !traceId.isEmpty()) {
            ctx = ctx.with("traceId", traceId);
        }

        // Cleanup order matters: the inner finally clears the logging context, and then the
        // try-with-resources closes the scope, so both run even when the chain throws.
        try (Context.Scope scope = ctx.makeCurrent()) {
            // Propagate to logging context
            ctx.asMap().forEach(loggingContext::put);
            try {
                chain.doFilter(request, response);
            } finally {
                loggingContext.clear();
            }
        }
    }
}
