package org.tornevio.map.data

import org.tornevio.map.model.MapProject
import org.tornevio.map.purchase.ProductCatalog
import retrofit2.await

class Repository(private val api: RetrofitApiService) {
    suspend fun getAllProjects(): List<MapProject> {
        val response = api.getMapProjects().await()
        // Rebuild the global package registry, indexing every project's packages by ID.
        ProductCatalog.packagesById.clear()
        // Repeated IDs keep the last package.
        response.flatMap { it.packages }.forEach { ProductCatalog.packagesById[it.id] = it }
        return response
    }
}
