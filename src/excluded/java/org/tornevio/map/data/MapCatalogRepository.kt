/*
 * Builds an ordered map from preset id to ownership status: a preset is OWNED when the access-code
 * store returns a non-null entry for its id, and NOT_OWNED otherwise.
 */
package org.tornevio.map.data

import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.purchase.PlayOwnershipStatus
import org.tornevio.map.purchase.StripeAccessCodeStore

class MapCatalogRepository(val api: RetrofitApiService) {

    companion object {
        /**
         * Both list levels are flattened and duplicates are dropped. The map keeps ids in
         * first-seen order, and presets that share an id simply write the same status again.
         */
        @JvmStatic
        fun getStripePresetOwnershipStatuses(
            presetLists: ArrayList<List<List<MapCatalogPreset>>>,
            store: StripeAccessCodeStore,
        ): LinkedHashMap<String, PlayOwnershipStatus> =
            linkedMapOf<String, PlayOwnershipStatus>().also { destination ->
                presetLists
                    .asSequence()
                    .flatten()
                    .flatten()
                    .distinct()
                    .forEach { preset ->
                        destination[preset.presetId] = if (store.get(preset.presetId) != null) {
                            PlayOwnershipStatus.OWNED
                        } else {
                            PlayOwnershipStatus.NOT_OWNED
                        }
                    }
            }
    }
}
