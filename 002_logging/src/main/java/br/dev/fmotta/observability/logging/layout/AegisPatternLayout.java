/*
 * Logback layout that hands every event to an inner PatternLayout and keeps only lifecycle and
 * pattern access itself.
 */
package br.dev.fmotta.observability.logging.layout;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

public class AegisPatternLayout extends LayoutBase<ILoggingEvent> {
    
    /**
     * Prints a timestamp, the requestId, userId and operation MDC entries (empty when absent,
     * through :-) and the message.
     */
    private static final String DEFAULT_PATTERN = 
        "%d{yyyy-MM-dd HH:mm:ss.SSS} [%X{requestId:-}] [%X{userId:-}] [%X{operation:-}] - %msg%n";

    private PatternLayout patternLayout;

    public AegisPatternLayout() {
        this.patternLayout = new PatternLayout();
        this.patternLayout.setPattern(DEFAULT_PATTERN);
    }

    /**
     * The parent is marked started before the delegate PatternLayout starts. The delegate gets
     * this layout's logback context first, as PatternLayout cannot start without one.
     */
    @Override
    public void start() {
        super.start();
        patternLayout.setContext(getContext());
        patternLayout.start();
    }

    @Override
    public void stop() {
        // Stops this layout before its delegate, matching start, where the parent is marked
        // started first.
        super.stop();
        patternLayout.stop();
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        return patternLayout.doLayout(event);
    }

    /**
     * Writes straight to the delegate, which parses its pattern when start runs.
     */
    public void setPattern(String pattern) {
        patternLayout.setPattern(pattern);
    }

    public String getPattern() {
        return patternLayout.getPattern();
    }
}
