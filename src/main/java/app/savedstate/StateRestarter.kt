/*
 * Wraps a SavedStateRegistry for a SavedStateOwner. Attaching adds a Recreator observer to the
 * owner's lifecycle and attaches the registry, restoring feeds a saved Bundle into the registry,
 * and saving writes the registry into an out Bundle. Attach is allowed only while the owner is
 * INITIALIZED, and restore only before it reaches STARTED. Restore attaches first if that has not
 * happened yet.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class StateRestarter private constructor(private val owner: SavedStateOwner) {
    val savedStateController: SavedStateRegistry = SavedStateRegistry()

    // Set once the registry has been attached to the owner's lifecycle
    private var restored: Boolean = false

    companion object Factory {
        @JvmStatic
        fun create(owner: SavedStateOwner): StateRestarter {
            return StateRestarter(owner)
        }
    }

    fun performAttach() {
        val lifecycle: Lifecycle = owner.lifecycle
        val currentState: Lifecycle.State = lifecycle.currentState
        // Any state past INITIALIZED, for example CREATED, makes attaching throw.
        if (currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        }
        lifecycle.addObserver(Recreator(owner))
        savedStateController.performAttach(lifecycle)
        restored = true
    }

    /**
     * The parameter named restored is the saved Bundle and shadows the field, so this.restored is
     * needed to read the attach flag.
     */
    fun performRestore(restored: Bundle?) {
        if (!this.restored) {
            performAttach()
        }
        val lifecycle: Lifecycle = owner.lifecycle
        // Restoring throws once the owner is STARTED or RESUMED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is " + lifecycle.currentState)
        }
        savedStateController.performRestore(restored)
    }

    fun performSave(outBundle: Bundle) {
        savedStateController.performSave(outBundle)
    }
}
