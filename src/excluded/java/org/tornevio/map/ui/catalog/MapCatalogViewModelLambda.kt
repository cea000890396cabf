/*
 * Returns one of several fixed values, chosen by the classId given at construction, each time it
 * is invoked.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.internal.NavBackStackEntryImpl
import okhttp3.OkHttpClient
import org.tornevio.map.App
import org.tornevio.map.purchase.StripeAccessCodeStore

// Class: MapCatalogViewModelLambda
class MapCatalogViewModelLambda(private val classId: Int) : () -> Any? {
    /**
     * Ids 0, 3, 4 and 6 build a new object on every call, and any id outside 0 to 6 yields a new
     * mutable state holding false.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> StripeAccessCodeStore(App.instance)
        // Ids 1 and 5 throw on every call instead of returning a value.
        1 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
        2 -> null
        3 -> SavedStateViewModelFactory()
        // The resulting factory has a single initializer, which creates the saved-state view model
        // from a handle taken from the creation extras.
        4 -> viewModelFactory {
            addInitializer(NavBackStackEntryImpl.SavedStateViewModel::class) {
                NavBackStackEntryImpl.SavedStateViewModel(createSavedStateHandle())
            }
        }
        5 -> throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present")
        6 -> OkHttpClient.Builder().build()
        else -> mutableStateOf(false)
    }
}
