/*
 * Click handler that starts MAPActivity and passes the absolute paths of the chosen file and the
 * project directory as string extras.
 */
package org.tornevio.map

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.File

class FilePickerItemClickAction(
    private val context: Context,
    private val file: File,
    private val projectDir: File
) : () -> Unit {

    override fun invoke() {
        // If the context is not an Activity, the click does nothing and no intent is built.
        val activity = (context as? Activity) ?: return
        val intent = Intent(activity, MAPActivity::class.java).apply {
            putExtra("project_file", file.absolutePath)
            putExtra("project_directory", projectDir.absolutePath)
        }
        activity.startActivity(intent)
    }
}
