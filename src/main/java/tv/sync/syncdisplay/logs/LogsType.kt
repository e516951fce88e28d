/*
 * Categories of SDK log entries: GENERAL, TRACKING and WAITINGPRINTS.
 */
package tv.sync.syncdisplay.logs

enum class LogsType {
    GENERAL,
    TRACKING,
    WAITINGPRINTS
}
