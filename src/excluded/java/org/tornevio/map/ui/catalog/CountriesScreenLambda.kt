/*
 * Adapts CountriesScreen to a plain (Composer, Int) function by capturing all of its arguments up
 * front, so the screen can later be invoked with only a composer.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composer
import org.tornevio.map.model.MapCatalogCountry

// Class: CountriesScreenLambda
internal class CountriesScreenLambda(
    private val countries: List<MapCatalogCountry>,
    private val loading: Boolean,
    private val error: String?,
    private val onRetry: () -> Unit,
    private val onSelectCountry: (MapCatalogCountry) -> Unit,
    private val onClose: () -> Unit,
) : (Composer, Int) -> Unit {
    /**
     * The incoming int t is ignored, and 1 is always passed as the last argument.
     */
    override fun invoke(composer: Composer, t: Int) =
        CountriesScreen(countries, loading, error, onRetry, onSelectCountry, onClose, composer, 1)
}
