/*
 * Holds map catalog state for the UI as read-only StateFlows backed by private mutable ones. On
 * creation it starts a single load in viewModelScope. That load fetches the catalog, fills in each
 * preset's readable size, publishes the countries, and then asks the repository for the Stripe
 * ownership statuses of that same catalog. loading is true only while this load runs, and error
 * receives the failure message if any step throws.
 */
package org.tornevio.map.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.tornevio.map.App
import org.tornevio.map.data.MapCatalogRepository
import org.tornevio.map.model.MapCatalogCountry
import org.tornevio.map.model.MapCatalogProject
import org.tornevio.map.model.toReadableSize
import org.tornevio.map.purchase.StripeAccessCodeStore
import retrofit2.await

// Class: MapCatalogViewModel
//   Functions:
//      mapCatalogForUi (List<MapCatalogCountry>)
//      findProject (Int)
class MapCatalogViewModel(
    private val repository: MapCatalogRepository,
    billingInfoProvider: BillingSdkInfoProvider?
) : ViewModel() {
    private val _countries = MutableStateFlow<List<MapCatalogCountry>>(emptyList())
    val countries: StateFlow<List<MapCatalogCountry>> = _countries

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val ownedPlayTokens = MutableStateFlow<Map<String, String>>(emptyMap())
    private val playOwnershipStatuses = MutableStateFlow<Map<Int, PresetOwnershipStatus>>(emptyMap())

    private val _stripePresetOwnershipStatuses = MutableStateFlow<Map<Int, PresetOwnershipStatus>>(emptyMap())
    val stripePresetOwnershipStatuses: StateFlow<Map<Int, PresetOwnershipStatus>> = _stripePresetOwnershipStatuses

    /**
     * The store is built on first access, which happens inside the init load, and it uses the
     * application instance.
     */
    val stripeAccessCodeStore by lazy { StripeAccessCodeStore(App.instance) }

    /**
     * Runs once, when the view model is created.
     */
    init {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                val catalog = mapCatalogForUi(repository.api.getMapCatalogV2().await())
                _countries.value = catalog
                // Ownership is looked up only after the countries are published. If this call
                // throws, the list stays set while error is also set, and the content view, which
                // checks error before the list, then shows the error instead.
                _stripePresetOwnershipStatuses.value = repository.getStripePresetOwnershipStatuses(
                    catalog,
                    stripeAccessCodeStore
                )
            } catch (e: Exception) {
                // e.message can be null. In that case error stays null even though the load
                // failed.
                _error.value = e.message
            } finally {
                _loading.value = false
            }
        }
    }

    // Fills in each preset's readable size; missing or non-positive sizes become an empty string.
    private fun mapCatalogForUi(countries: List<MapCatalogCountry>): List<MapCatalogCountry> =
        countries.map { country ->
            country.copy(
                projects = country.projects.map { project ->
                    project.copy(
                        presets = project.presets.map { preset ->
                            preset.copy(readableSize = preset.presetSize?.takeIf { it > 0 }
                                ?.let { it.toReadableSize() } ?: "")
                        }
                    )
                }
            )
        }

    /**
     * Scans projects across all countries in order and returns the first one with a matching id.
     * It returns null if none matches or if the catalog has not loaded yet, since the list starts
     * empty.
     */
    fun findProject(projectId: Int): MapCatalogProject? =
        _countries.value.flatMap { it.projects }.find { it.projectId == projectId }
}
