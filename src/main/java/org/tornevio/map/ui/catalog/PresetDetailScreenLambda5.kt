/*
 * Function whose behaviour is picked by selector: 0 returns Unit, any other value returns the
 * saved state of the controller.
 */
package org.tornevio.map.ui.catalog

import androidx.navigation.NavHostController

class PresetDetailScreenLambda5(val selector: Int) : (Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?): Any? {
        when (selector) {
            0 -> {
                return Unit
            }
            else -> {
                // Saves the navigation state of the controller.
                val controller = second as NavHostController
                // The cast throws when second is not a NavHostController; first is never read.
                return controller.saveState()
            }
        }
    }
}
