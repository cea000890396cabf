/*
 * Holds per-product ownership states and purchase tokens for lookup by product id.
 */
package org.tornevio.map.purchase

data class PlayOwnershipSnapshot(
    val statusByProductId: Map<String, PlayOwnershipStatus> = emptyMap(),
    val purchaseTokensByProductId: Map<String, String> = emptyMap(),
    val isVerified: Boolean = true
) {
    fun statusFor(productId: String?): PlayOwnershipStatus {
        // Null, blank or unknown ids all read as NOT_OWNED.
        if (productId.isNullOrBlank()) return PlayOwnershipStatus.NOT_OWNED
        return statusByProductId[productId] ?: PlayOwnershipStatus.NOT_OWNED
    }
}
