package org.tornevio.map.ui.downloads

/** Play Billing backend: carries the purchase token. */
data class Play(val purchaseToken: String) : PackageAuth()
