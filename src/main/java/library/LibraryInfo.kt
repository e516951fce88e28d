package library

import android.os.Build
import sdk.SdkVersion

/**
 * The display SDK's own version data, sent with ad calls and feedback.
 */
object LibraryInfo {
    val sdkVersionId: Int = SdkVersion.current()
    val platform: String = "android"
    val version: String = "8.0.0"
    val revision: String = "1"
    val libraryVersion: String get() = version
    val osName: String = "Android"
    val osVersion: String get() = Build.VERSION.RELEASE ?: ""

    /** Names the SDK and its version, as the feedback dialogs show it. */
    val identifier: String get() = "display-sdk-$platform/$version"
}
