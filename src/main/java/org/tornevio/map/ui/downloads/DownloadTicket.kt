/*
 * Holds a download's address and file name, both optional, for JSON.
 */
package org.tornevio.map.ui.downloads

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadTicket(
    val Url: String?,
    val FileName: String?
)

val DownloadTicket.url: String? get() = Url
