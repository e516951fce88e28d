/*
 * Describes one display event: its state, campaign, trigger and metadata.
 */
package tv.sync.syncdisplay.display

class DisplayStatus(val state: DisplayManager.DisplayState, val campaignId: Int?, val trigger: String?, val metadatas: Map<String, Any?>? = null)
