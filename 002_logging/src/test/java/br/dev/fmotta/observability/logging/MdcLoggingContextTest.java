/*
 * Checks MdcLoggingContext directly against SLF4J's MDC: nested scopes hand back earlier values
 * and drop keys they added, while remove and clear act on one key and on the whole map.
 */
package br.dev.fmotta.observability.logging;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class MdcLoggingContextTest {

    private final LoggingContext context = new MdcLoggingContext();

    @AfterEach
    void clear() {
        MDC.clear();
    }

    @Test
    void scopesRestoreEarlierValuesAndRemoveNewKeys() {
        MDC.put("userId", "before");
        // userId already holds before and orderId is new, so closing this scope must restore one
        // and remove the other.
        try (LoggingContext.Scope scope = context.putAll(Map.of("userId", "u1", "orderId", "o1"))) {
            try (LoggingContext.Scope inner = context.put("userId", "u2")) {
                assertThat(context.get("userId")).isEqualTo("u2");
            }
            assertThat(context.get("userId")).isEqualTo("u1");
            assertThat(context.get("orderId")).isEqualTo("o1");
        }
        assertThat(MDC.getCopyOfContextMap()).containsOnly(Map.entry("userId", "before"));
    }

    @Test
    void removeAndClear() {
        // The scopes returned here are never closed, so the entries stay until remove or clear.
        context.put("a", "1");
        context.put("b", "2");
        context.remove("a");
        assertThat(context.get("a")).isNull();
        assertThat(context.get("b")).isEqualTo("2");
        context.clear();
        assertThat(context.get("b")).isNull();
    }
}
