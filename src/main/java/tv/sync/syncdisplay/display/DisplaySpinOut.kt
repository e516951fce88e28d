/*
 * Contract for a Runnable, cleanable component that accepts DisplayData items.
 */
package tv.sync.syncdisplay.display

import tv.sync.syncdisplay.SyncCleanable

public interface DisplaySpinOut : Runnable, SyncCleanable {

    fun add(displayData: DisplayData?)

    fun clean()

}
