/*
 * Builds MapCatalogViewModel for ViewModelProvider from a repository and an optional billing
 * provider.
 */
package org.tornevio.map.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.tornevio.map.data.MapCatalogRepository

// Class: MapCatalogViewModelFactory
//   Functions:
//      create (<T extends ViewModel>Class<T>)
class MapCatalogViewModelFactory(
    private val repository: MapCatalogRepository,
    private val billingInfoProvider: BillingSdkInfoProvider?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for any supertype of MapCatalogViewModel, and
        // the unchecked cast holds for every class this branch admits.
        if (modelClass.isAssignableFrom(MapCatalogViewModel::class.java)) {
            return MapCatalogViewModel(repository, billingInfoProvider) as T
        }
        // Any other requested class fails here instead of yielding null.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
