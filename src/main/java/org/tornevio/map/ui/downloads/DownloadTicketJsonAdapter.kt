/*
 * Reads and writes DownloadTicket as a JSON object with the keys Url and FileName, sharing one
 * nullable string adapter for both values. Reading never fails on missing keys, explicit nulls or
 * unknown keys; the matching field simply stays null.
 */
package org.tornevio.map.ui.downloads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DownloadTicketJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadTicket>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Url", "FileName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "Url")

  override fun fromJson(reader: JsonReader): DownloadTicket {
    var Url: String? = null
    var FileName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value. No presence mask is kept because the
        // constructor always receives both arguments.
        0 -> Url = nullableStringAdapter.fromJson(reader)
        1 -> FileName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DownloadTicket(
      Url = Url,
      FileName = FileName
    )
  }

  override fun toJson(writer: JsonWriter, value: DownloadTicket?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Url")
    nullableStringAdapter.toJson(writer, value.Url)
    writer.name("FileName")
    nullableStringAdapter.toJson(writer, value.FileName)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("DownloadTicket").append(')') }
}
