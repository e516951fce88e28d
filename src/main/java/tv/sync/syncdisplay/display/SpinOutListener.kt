/*
 * Callbacks for changes in the waiting queue and for campaigns ready to display.
 */
package tv.sync.syncdisplay.display

interface SpinOutListener {
    fun onCampaignAddToSpinOut(spinOutCount: Int?)
    fun onNextCampaignToDisplay(data: DisplayData?)
    fun onNoMoreSpinOutElement()
}
