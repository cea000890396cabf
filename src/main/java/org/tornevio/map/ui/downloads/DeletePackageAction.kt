/*
 * Deletes a package file from the app's private files directory once the delete dialog is
 * confirmed. On success it tells DownloadViewModel and pops the screen, and on failure it puts an
 * error message into downloadError. The dialog and error states are MutableStates that the caller
 * shares.
 */
package org.tornevio.map.ui.downloads

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import java.io.File

import org.tornevio.map.model.MapPackage
import org.tornevio.map.stripe.R

// Confirms deletion: removes the local package file and leaves the screen on success.
class DeletePackageAction(
  val context: Context,
  val mapPackage: MapPackage,
  val model: DownloadViewModel,
  val controller: NavHostController,
  val showDeleteDialog: MutableState<Any?>,
  val downloadError: MutableState<Any?>,
) : Function0<Unit> {
  override fun invoke() {
    // The dialog closes first, so it stays dismissed whether or not deletion succeeds.
    showDeleteDialog.value = false
    val fileName = mapPackage.fileName
    var deleted: Boolean
    try {
      // The file is found under filesDir by the package's fileName, the same name the model
      // receives on success.
      val file = File(context.filesDir, fileName)
      Log.d("Tornevio", "Trying to delete: " + file.absolutePath)
      // File.delete returns false rather than throwing when the file is missing or cannot be
      // removed. Both cases go to the error branch.
      deleted = file.delete()
      Log.d("Tornevio", "delete() returned: $deleted")
    } catch (e: Exception) {
      Log.e("Tornevio", "Exception during delete: $fileName", e)
      // A thrown exception, such as a SecurityException, is handled like a false return.
      deleted = false
    }
    if (deleted) {
      // The model is told only after the file is gone, and before the screen is left.
      model.onPackageDeleted(mapPackage.fileName)
      controller.popBackStack()
    } else {
      downloadError.value = context.getString(R.string.error_failed_delete_file)
      Log.e("Tornevio", "Failed to delete " + mapPackage.fileName)
    }
  }
}
