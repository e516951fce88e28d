package app.device;

import java.lang.reflect.Field;

/**
 * The class is used to store information about SDK version, revision, debug mode.
 */
public class DisplaySdkInfo implements SdkInfo {

    private static DisplaySdkInfo instance;
    private Boolean debugEnabled = false;
    private String versionName = "Not Applicable";
    private String revision = "d5fa7e8";


    /**
     * Built lazily, once. DEBUG, CORE_VERSION_NAME and REVISION_NUMBER are read from BuildConfig
     * by reflection. Any failure leaves every field not yet assigned at its default.
     */
    public static synchronized DisplaySdkInfo getInstance() {
        if (instance == null) {
            instance = new DisplaySdkInfo();
            try {
                Class<?> buildConfig = Class.forName(
                        "com.callara.displaysdk.coresdkdisplay.BuildConfig"
                );
                Field debugField = buildConfig.getDeclaredField("DEBUG");
                Field versionField = buildConfig.getDeclaredField(
                        "CORE_VERSION_NAME"
                );
                Field revisionField = buildConfig.getDeclaredField(
                        "REVISION_NUMBER"
                );
                // Needs an accessible no-argument constructor; a failure here keeps all three
                // defaults.
                Object buildConfigInstance = buildConfig.newInstance();

                instance.debugEnabled = (Boolean) debugField.get(
                        buildConfigInstance
                );
                instance.versionName = (String) versionField.get(
                        buildConfigInstance
                );
                instance.revision = (String) revisionField.get(
                        buildConfigInstance
                );
            } catch (Exception e) {
                // ignored because default values may be used
            }
        }
        return instance;
    }

    /**
     * @return returns the revision number of the SDK
     */
    @Override
    public String getRevision() {
        return revision;
    }

    /**
     * @return returns name of library
     */
    public String getLibraryName() {
        return "SCSLibrary";
    }

    /**
     * @return returns debug value from BuildConfig
     */
    public boolean isDebug() {
        return this.debugEnabled;
    }

    /**
     * @return returns library versionName, which object holds
     */
    @Override
    public String getVersion() {
        return this.versionName;
    }

}
