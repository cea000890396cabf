/*
 * Holds one documentation row: its content type and text.
 */
package org.tornevio.map.docs

data class DocRow(
    val contentType: String,
    val contentText: String
)
