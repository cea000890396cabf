/*
 * Pairs a pageLangId with a title, using data-class value equality and copy.
 */
package org.tornevio.map.docs

data class TocEntry(val pageLangId: Int, val title: String)
