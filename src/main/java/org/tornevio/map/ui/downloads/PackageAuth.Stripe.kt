package org.tornevio.map.ui.downloads

/** Stripe backend: carries an access code. */
data class Stripe(val accessCode: String) : PackageAuth()
