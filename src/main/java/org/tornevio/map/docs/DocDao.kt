/*
 * Declares the two read queries that Room implements for the documentation viewer: the page titles
 * for one language, and the ordered rows of one page.
 */
package org.tornevio.map.docs

import androidx.room.Dao
import androidx.room.Query

/**
 * Reads the shipped documentation tables: page_lang (one title per page and language) and doc_row
 * (the rows of each page, in id order).
 */
@Dao
interface DocDao {
    @Query("SELECT pageLangId, title FROM page_lang WHERE lang = :lang ORDER BY pageLangId")
    suspend fun tableOfContents(lang: String): List<TocEntry>

    @Query("SELECT contentType, contentText FROM doc_row WHERE pageLangId = :pageLangId ORDER BY id")
    suspend fun page(pageLangId: Int): List<DocRow>
}
