package app.device;

/**
 * Verification events reported to a verification vendor.
 */
public enum OmidEventType {
    VERIFICATION_NOT_EXECUTED("verificationNotExecuted");

    private final String eventName;

    OmidEventType(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
