/*
 * Adds the controller's simple class name and handler method name to the current Context and
 * LoggingContext before a Spring MVC handler runs, then records the response status and any
 * exception after completion. preHandle opens a scope and stores it in a request attribute, and
 * afterCompletion reads, removes and closes it, so both calls must see the same request object.
 * Handlers that are not HandlerMethod instances get no scope and no controller fields.
 */
package br.dev.fmotta.observability.spring.web;

import br.dev.fmotta.observability.core.Context;
import br.dev.fmotta.observability.core.ContextManager;
import br.dev.fmotta.observability.logging.LoggingContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Objects;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Spring MVC HandlerInterceptor that enriches the logging context
 * with controller and method information before handler execution.
 */
public class ObservabilityInterceptor implements HandlerInterceptor {

    /**
     * Prefixed with the class name so the attribute key does not collide with other request
     * attributes.
     */
    private static final String SCOPE_ATTRIBUTE = ObservabilityInterceptor.class.getName() + ".scope";

    private final ContextManager contextManager;
    private final LoggingContext loggingContext;

    public ObservabilityInterceptor(ContextManager contextManager, LoggingContext loggingContext) {
        this.contextManager = Objects.requireNonNull(contextManager, "contextManager must not be null");
        this.loggingContext = Objects.requireNonNull(loggingContext, "loggingContext must not be null");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (handler instanceof HandlerMethod method) {
            Context current = contextManager.current();
            Context enhanced = current
                    .with("controller", method.getBeanType().getSimpleName())
                    .with("handlerMethod", method.getMethod().getName());

            // The scope stays open for the handler and is closed in afterCompletion.
            request.setAttribute(SCOPE_ATTRIBUTE, enhanced.makeCurrent());
            loggingContext.put("controller", method.getBeanType().getSimpleName());
            loggingContext.put("handlerMethod", method.getMethod().getName());
        }
        // Always true, so this interceptor never blocks a request, and Spring then calls
        // afterCompletion for it.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        if (request.getAttribute(SCOPE_ATTRIBUTE) instanceof Context.Scope scope) {
            request.removeAttribute(SCOPE_ATTRIBUTE);
            scope.close();
        }
        // Add error and status information
        if (ex != null) {
            loggingContext.put("error", ex.getClass().getSimpleName());
            if (ex.getMessage() != null) {
                loggingContext.put("errorMessage", ex.getMessage());
            }
        }
        // Written for every completed request, whether or not preHandle opened a scope; for
        // example, a 404 response is stored as the string "404".
        loggingContext.put("status", String.valueOf(response.getStatus()));
    }
}
