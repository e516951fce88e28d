package io.pelradex.sdk;

/**
 * The backend the SDK sends its events to. getURL() is the host and path prefix, without scheme,
 * ending in "/"; the package name and event name follow it. The host can be replaced by the system
 * property "pelradex.backend.host" (for example "127.0.0.1:8443"), which points the SDK at another
 * machine.
 */
public enum PelradexEnvironment {
    PRODUCTION("production", "apptracker.game-backend.example/v1/native-events/event/android/"),
    STAGING("staging", "apptracker-staging.game-backend.example/v1/native-events/event/android/"),
    WEBGLPRODUCTION("webglproduction", "apptracker.game-backend.example/v1/native-events/event/webgl/"),
    WEBGLSTAGING("webglstaging", "apptracker-staging.game-backend.example/v1/native-events/event/webgl/");

    private final String name;
    private final String url;

    PelradexEnvironment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        String host = System.getProperty("pelradex.backend.host");
        return host == null ? url : host + url.substring(url.indexOf('/'));
    }
}
