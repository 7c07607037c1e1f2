package br.dev.fmotta.observability.spring;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Properties under {@code aegis.observability}. The auto-configurations read
 * {@code enabled} through their conditions; a missing property counts as enabled.
 */
@ConfigurationProperties(prefix = "aegis.observability")
public class ObservabilityProperties {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
