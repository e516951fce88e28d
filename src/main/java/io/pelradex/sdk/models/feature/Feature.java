package io.pelradex.sdk.models.feature;

import java.util.ArrayList;

/**
 * A feature of the SDK as the backend switches it on or off, with the features it depends on.
 */
public class Feature {
    private boolean enabled;
    private Dependencies dependencies;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Dependencies getDependencies() {
        return dependencies;
    }

    public void setDependencies(Dependencies dependencies) {
        this.dependencies = dependencies;
    }

    public static class Dependencies {
        private ArrayList<String> required = new ArrayList<>();
        private ArrayList<String> optional = new ArrayList<>();

        public ArrayList<String> getRequired() {
            return required;
        }

        public ArrayList<String> getOptional() {
            return optional;
        }
    }
}
