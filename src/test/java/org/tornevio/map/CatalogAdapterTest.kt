/*
 * Feeds hand-written catalog JSON to Moshi's List<MapProject> adapter and compares the messages of
 * the JsonDataExceptions thrown.
 */
package org.tornevio.map

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.tornevio.map.model.MapProject

/** The generated-style adapters reject a catalog whose package lacks a required field, with or without a price. */
class CatalogAdapterTest {
    private val adapter = Moshi.Builder().build()
        .adapter<List<MapProject>>(Types.newParameterizedType(List::class.java, MapProject::class.java))

    /**
     * Wraps the package JSON in a one-project catalog. The message is cut before " at ", so the
     * assertions do not depend on the JSON path.
     */
    private fun error(pkg: String) = assertThrows(JsonDataException::class.java) {
        adapter.fromJson("""[{"id":1,"name":"P","version":1,"fileName":"p.tornevio","packages":[$pkg]}]""")
    }.message!!.substringBefore(" at ")

    @Test
    fun packageMissingRequiredFieldIsRejected() {
        // The first package lacks fileName. The second has fileName and a price but lacks maps.
        assertEquals("Required value 'fileName' missing",
            error("""{"id":5,"name":"A","isOpen":true,"maps":[]}"""))
        assertEquals("Required value 'maps' missing",
            error("""{"id":5,"name":"A","isOpen":true,"fileName":"a","price":{}}"""))
        // An explicit null for a non-null field gives a different message from a missing field.
        assertEquals("Non-null value 'name' was null",
            error("""{"id":5,"name":null}"""))
    }
}
