/*
 * Immutable value that says whether a renderer should close by itself and after how many
 * milliseconds. Equality and hashing both use the flag and the duration, so two configs with the
 * same values behave as the same key in hash-based collections.
 */
package com.zalnelia.bluestack.renderer;

public final class AutoCloseConfig {
    private final boolean shouldAutoClose;
    private final long durationInMillis;

    public AutoCloseConfig(boolean shouldAutoClose, long durationInMillis) {
        this.shouldAutoClose = shouldAutoClose;
        this.durationInMillis = durationInMillis;
    }

    public final long getDurationInMillis() {
        return durationInMillis;
    }

    public final boolean getShouldAutoClose() {
        return shouldAutoClose;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Also rejects null, since instanceof is false for a null argument.
        if (!(obj instanceof AutoCloseConfig)) return false;

        AutoCloseConfig other = (AutoCloseConfig) obj;

        if (shouldAutoClose != other.shouldAutoClose) return false;
        return durationInMillis == other.durationInMillis;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(shouldAutoClose);
        // Combines the two field hashes with multiplier 31; for example, true and 5000 give
        // 31*1231+5000 = 43161.
        result = 31 * result + Long.hashCode(durationInMillis);
        return result;
    }

    @Override
    public String toString() {
        return "AutoClose(shouldAutoClose=" + shouldAutoClose + ", durationInMillis=" + durationInMillis + ")";
    }
}
