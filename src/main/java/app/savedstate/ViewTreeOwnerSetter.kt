/*
 * Stores the owner as this view's tag under the saved-state registry owner id; null clears it.
 */
package app.savedstate

import android.view.View
import androidx.savedstate.R

fun View.setViewTreeOwner(owner: SavedStateOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
