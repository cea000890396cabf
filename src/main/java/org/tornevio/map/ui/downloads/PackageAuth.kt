package org.tornevio.map.ui.downloads

/** How a package download is authorised. */
sealed class PackageAuth {
    /** Open backend: no purchase token. */
    data object Open : PackageAuth()
    /** Play Billing backend: carries the purchase token. */
    data class Play(val purchaseToken: String) : PackageAuth()
    /** Stripe backend: carries an access code. */
    data class Stripe(val accessCode: String) : PackageAuth()
}
