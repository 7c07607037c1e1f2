/*
 * Checks the pattern layout by starting it against a private LoggerContext and formatting
 * hand-made events. Without a pattern it prints requestId, userId and operation from the MDC in
 * brackets before the message; a pattern set before start replaces that default.
 */
package br.dev.fmotta.observability.logging.layout;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AegisPatternLayoutTest {

    private final LoggerContext loggerContext = new LoggerContext();

    @Test
    void defaultPatternCarriesMdcEntries() {
        AegisPatternLayout layout = start(null);

        assertThat(layout.doLayout(event(Map.of("requestId", "r1", "userId", "u1", "operation", "bill"))))
                .endsWith(" [r1] [u1] [bill] - hello" + System.lineSeparator());
        // Missing MDC keys still print as empty brackets, so the fields keep their places.
        assertThat(layout.doLayout(event(Map.of())))
                .endsWith(" [] [] [] - hello" + System.lineSeparator());
    }

    @Test
    void givenPatternReplacesTheDefault() {
        AegisPatternLayout layout = start("%X{userId}|%msg");

        assertThat(layout.doLayout(event(Map.of("userId", "u1")))).isEqualTo("u1|hello");
    }

    private AegisPatternLayout start(String pattern) {
        AegisPatternLayout layout = new AegisPatternLayout();
        layout.setContext(loggerContext);
        // Null keeps the layout's default pattern; setPattern has to run before start, which
        // parses the pattern.
        if (pattern != null) {
            layout.setPattern(pattern);
        }
        layout.start();
        return layout;
    }

    private LoggingEvent event(Map<String, String> mdc) {
        Logger logger = loggerContext.getLogger("test");
        LoggingEvent event = new LoggingEvent(Logger.class.getName(), logger, Level.INFO, "hello", null, null);
        // The MDC map is set on the event itself, so the thread's MDC is never touched.
        event.setMDCPropertyMap(mdc);
        return event;
    }
}
