package app.device;

/**
 * Interface for access to information about SDK version and revision.
 */
public interface SdkInfo {
    /**
     * @return returns the revision number of the SDK
     */
    String getRevision();

    /**
     * @return returns library versionName, which object holds
     */
    String getVersion();
}
