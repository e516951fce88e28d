/*
 * Recording state reported to a MicrophoneDelegate: started, stopped or failed.
 */
package tv.sync.syncmicrophone

enum class MicrophoneStatus {
    START,
    STOP,
    ERROR
}
