/*
 * Holds one static LinkedHashMap shared app-wide, keeping entries in insertion order.
 */
package org.tornevio.map.purchase;

import java.util.LinkedHashMap;

public abstract class ProductCatalog {
    public static final LinkedHashMap packagesById = new LinkedHashMap();
}
