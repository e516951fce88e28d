/*
 * Picks the definition aimed at the current device class and scales percentage dimensions to
 * sizes. getDefinition reads a boolean resource to tell tablet from phone, then returns the first
 * definition whose target matches. It returns null if either argument is null or no target
 * matches.
 */
package tv.sync.syncdisplay.service.sync.definitions

import android.content.Context

import tv.sync.syncdisplay.R

class DefinitionsHelper {

    companion object {

        const val POPUP_VIEW = "popupview"
        const val EXTENDED_VIEW = "extendedview"

        private fun isTablet(context: Context): Boolean {
            return context.resources.getBoolean(R.bool.isTablet)
        }

        fun getDefinition(context: Context?, definitions: Definitions?): Definition? {
            var definition: Definition? = null

            if (definitions != null && context != null) {
                val android: String = if (isTablet(context)) { "AND_TAB" } else { "AND_SP" }
                for (item in definitions.definitions) {
                    if (android == item.definitionTarget) {
                        definition = item
                        break
                    }
                }
            }

            return definition
        }

        fun getDimension(dim: Int, containerSize: Int): Int {
            // Multiplying before dividing keeps integer precision: 25 of 1080 gives 27000 / 100 =
            // 270.
            return containerSize * dim / 100
        }

    }
}
