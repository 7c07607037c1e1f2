package br.dev.fmotta.observability.logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * {@link LoggingContext} backed by SLF4J's {@link MDC}. Each scope
 * returned by put/putAll gives its keys back the values they had before.
 */
public class MdcLoggingContext implements LoggingContext {

    @Override
    public Scope put(String key, String value) {
        return putAll(Collections.singletonMap(key, value));
    }

    @Override
    public Scope putAll(Map<String, String> context) {
        // Null marks a key that had no value, so closing removes it instead of restoring one.
        Map<String, String> previous = new HashMap<>();
        context.forEach((key, value) -> {
            previous.put(key, MDC.get(key));
            MDC.put(key, value);
        });
        return () -> previous.forEach(MdcLoggingContext::restore);
    }

    @Override
    public String get(String key) {
        return MDC.get(key);
    }

    @Override
    public void remove(String key) {
        MDC.remove(key);
    }

    @Override
    public void clear() {
        MDC.clear();
    }

    private static void restore(String key, String previous) {
        if (previous == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, previous);
        }
    }
}
