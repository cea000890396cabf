/*
 * Reads stored package versions from a private preferences file, using keys built from the package
 * id.
 */
package org.tornevio.map.data

import android.content.Context
import android.content.SharedPreferences

class InstalledPackageStore(context: Context) {
    val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        "installed_package_versions",
        Context.MODE_PRIVATE
    )

    fun getVersion(packageId: Int): Int? {
        // The -1 default marks an absent key, so a stored negative value also comes back as null.
        val version = prefs.getInt("package_version_$packageId", -1)
        return version.takeIf { it >= 0 }
    }

    companion object {
        /**
         * This key has its own prefix, so pending keys never collide with package_version_ keys in
         * the same file.
         */
        @JvmStatic
        fun pendingKey(packageId: Int): String = "pending_version_$packageId"
    }
}
