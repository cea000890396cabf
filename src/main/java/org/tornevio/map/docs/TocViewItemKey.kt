package org.tornevio.map.docs

// Content type of a lazy list item: reads the item and yields no type.
internal class TocViewItemKey(
    private val classId: Int,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Each branch only indexes items, so an out-of-range index throws IndexOutOfBoundsException. The
     * result is always null.
     */
    override fun invoke(index: Int): Any? {
        when (classId) {
            2 -> @Suppress("UNCHECKED_CAST") run {
                items[index]
                return null
            }
            1 -> @Suppress("UNCHECKED_CAST") run {
                items[index]
                return null
            }
            else -> @Suppress("UNCHECKED_CAST") run {
                items[index]
                return null
            }
        }
    }
}
