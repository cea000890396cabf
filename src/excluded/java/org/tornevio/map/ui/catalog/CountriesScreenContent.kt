/*
 * Renders the countries catalog body in a column that applies the caller's PaddingValues first and
 * then adds a fixed 16 dp margin inside them. It shows exactly one of four states, checked in
 * priority order: a progress spinner, an error message with a tappable retry line, an empty-list
 * notice, or a lazy list of countries. All state and callbacks come in through the constructor.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.tornevio.map.model.MapCatalogCountry

// Class: CountriesScreenContent
internal class CountriesScreenContent(
    private val loading: Boolean,
    private val error: String?,
    private val onRetry: () -> Unit,
    private val countries: List<MapCatalogCountry>,
    private val onSelectCountry: (MapCatalogCountry) -> Unit,
) : @Composable() (PaddingValues) -> Unit {
    override fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Loading takes precedence over error. If both are set, only the spinner appears, and
            // the error is not shown until loading turns false.
            if (loading) {
                CircularProgressIndicator()
            } else if (error != null) {
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error
                )
                // Only this second line is clickable, so tapping the error message itself does
                // nothing.
                Text(
                    text = "Tap to retry",
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .clickable { onRetry() }
                )
            } else if (countries.isEmpty()) {
                Text("No countries available.")
            } else {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // The row builder countryItems receives the selection callback unchanged, so a
                    // tapped row hands its country straight to onSelectCountry.
                    countryItems(
                        countries = countries,
                        onSelectCountry = onSelectCountry
                    )
                }
            }
        }
    }
}
