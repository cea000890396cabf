/*
 * Converts PriceEntry to and from a JSON object with the keys currency, price_minor and
 * product_id, using a Moshi adapter for each value type. Reading accepts the keys in any order and
 * skips unknown ones. It then builds the object directly, or through a cached reflective
 * constructor when product_id was absent. Writing emits all three keys in a fixed order.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PriceEntryJsonAdapter(moshi: Moshi) : JsonAdapter<PriceEntry>() {
  /**
   * Each index matches a branch in fromJson: 0 is currency, 1 is price_minor and 2 is product_id.
   * Any other name selects -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("currency", "price_minor",
      "product_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "price_minor")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "product_id")

  /**
   * fromJson fills this on first use. It is volatile so other threads see the cached constructor,
   * and two threads racing only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PriceEntry>? = null

  override fun fromJson(reader: JsonReader): PriceEntry {
    var currency: String? = null
    var price_minor: Int? = null
    var product_id: String? = null
    // Bit 2 stays set while product_id has not been seen, and no other bit ever changes, so after
    // the loop this is either -1 or 0xfffffffb.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for currency or price_minor fails here. A key that appears twice keeps
        // its last value.
        0 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)

        1 -> price_minor = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price_minor",
            "price_minor", reader)

        2 -> {
          product_id = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null is told apart
          // from a missing key.
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"currency":"EUR","price_minor":199,"product_id":null} cleared bit 2 and takes this
    // branch with product_id null. The same object without product_id leaves -1 and takes the else
    // branch. In both branches a missing currency or price_minor throws.
    if (mask0 == 0xfffffffb.toInt()) {
      return PriceEntry(
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
        price_minor = price_minor ?: throw Util.missingProperty("price_minor", "price_minor",
            reader),
        product_id = product_id
      )
    } else {
      // Kotlin's default-arguments constructor takes the real arguments, then a bitmask whose set
      // bits ask for a parameter's declared default, then a marker. Passing mask0 lets PriceEntry
      // supply product_id.
      val localConstructorRef = constructorRef
          ?: PriceEntry::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructorRef.newInstance(
          currency ?: throw Util.missingProperty("currency", "currency", reader),
          price_minor ?: throw Util.missingProperty("price_minor", "price_minor", reader),
          product_id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PriceEntry?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The keys are written in the same order whatever was present when the value was read.
    writer.beginObject()
    writer.name("currency")
    stringAdapter.toJson(writer, value.currency)
    writer.name("price_minor")
    intAdapter.toJson(writer, value.price_minor)
    writer.name("product_id")
    nullableStringAdapter.toJson(writer, value.product_id)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("PriceEntry").append(')') }
}
