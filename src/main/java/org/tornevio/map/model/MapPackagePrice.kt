package org.tornevio.map.model

/**
 * Returns the [PriceEntry] under key 'stripe', falling back to 'stripe_test'.
 */
fun MapPackage.getBackendPrice(): PriceEntry? {
  // A "stripe" entry wins when both keys exist. If neither exists, this returns null.
  return price["stripe"] ?: price["stripe_test"]
}

/**
 * Returns a formatted display price string (e.g. "$9.99", "99 kr") if a price exists,
 * or null if there is no backend price.
 */
fun MapPackage.getDisplayPriceText(): String? {
  val entry = getBackendPrice() ?: return null
  // USD and EUR divide as Double, so 999 gives "$9.99" but 1000 gives "$10.0". SEK uses integer
  // division, so 9950 gives "99 kr".
  return when (entry.currency) {
      "USD" -> "$${entry.price_minor / 100.0}"
      "EUR" -> "€${entry.price_minor / 100.0}"
      "SEK" -> "${entry.price_minor / 100} kr"
      else -> "${entry.price_minor / 100.0} ${entry.currency}"
  }
}
