/*
 * Contract to open a URL with a listener, plus cleanup through SyncCleanable.
 */
package tv.sync.syncdisplay.gdpr

import tv.sync.syncdisplay.SyncCleanable

interface Gdpr : SyncCleanable {
    fun open(url: String?, listener: GdprListener?)
}
