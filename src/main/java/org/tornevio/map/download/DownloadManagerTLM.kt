/*
 * Downloads a URL into the app's private files directory on a background IO coroutine. It streams
 * the body to a ".tmp" sibling, syncs that file to storage, then moves it over the final name.
 * Progress and one completion result reach the caller's callbacks on the main thread. A timestamp
 * held by the object limits progress calls to about one per 200 ms, and every download shares it.
 * Each failure path reports false with a message.
 */
package org.tornevio.map.download

import android.content.Context
import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

object DownloadManagerTLM {

    /**
     * SupervisorJob keeps one failed download from cancelling others launched in this scope, and
     * Dispatchers.IO suits the blocking network call and file writes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * One client is reused for every download.
     */
    private val client = OkHttpClient()

    fun download(
        context: Context,
        finalFileName: String,
        downloadUrl: String,
        onDone: (success: Boolean, error: String?) -> Unit,
        onProgress: (downloaded: Long, total: Long?) -> Unit
        ) {
        scope.launch {

        val tmpFile   = File(context.filesDir, "$finalFileName.tmp")
        val finalFile = File(context.filesDir, finalFileName)

        try {
            val request = Request.Builder().url(downloadUrl).build()
            // execute() blocks this IO thread until the response arrives, and network errors are
            // thrown into the catch below.
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                Log.e("TornevioMap", "Download failed with HTTP ${response.code}")
                withContext(Dispatchers.Main) {
                    onDone(false, "Nedladdning misslyckades (${response.code})")
                }
                return@launch
            }

            val body = response.body
            if (body == null) {
                Log.e("TornevioMap", "Empty response body")
                withContext(Dispatchers.Main) {
                    onDone(false, "Empty response body")
                }
                return@launch
            }

            // OkHttp reports -1 for an unknown length, for example a chunked response. takeIf
            // turns that, and 0, into null, so onProgress then receives a null total.
            val contentLength = body.contentLength().takeIf { it > 0 }
            var downloadedBytes = 0L

            // Stream to temp file
            body.source().use { source ->
                tmpFile.sink().buffer().use { sink ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = source.read(buffer)
                        if (read == -1) break
                        sink.write(buffer, 0, read)
                        downloadedBytes += read

                        // throttle UI progress updates (max ~1 per 200ms)
                        val now = System.currentTimeMillis()
                        // For example, with the last tick at 1000 ms, a read at 1150 ms sends
                        // nothing and one at 1200 ms fires. withContext suspends the read loop
                        // until the main-thread callback returns.
                        if (now - lastUpdate >= 200) {
                            lastUpdate = now
                            withContext(Dispatchers.Main) {
                                onProgress(downloadedBytes, contentLength)
                            }
                        }
                    }
                }
            }

            // ensure a final tick so UI shows 100%
            withContext(Dispatchers.Main) {
                // Sent unconditionally because the last chunks may have fallen inside a 200 ms
                // window that was skipped.
                onProgress(downloadedBytes, contentLength)
            }

            // Flush file to disk
            flushToDisk(tmpFile)

            // Atomic move, replacing any existing file
            val moveSucceeded = tryMoveFile(tmpFile, finalFile)
            if (!moveSucceeded) {
                Log.e("TornevioMap", "Rename/move failed: ${tmpFile.absolutePath} → ${finalFile.absolutePath}")
                // Only the temp file is removed here, and onDone below reports the failure.
                tmpFile.delete() // clean up
            }

            withContext(Dispatchers.Main) {
                onDone(moveSucceeded, if (moveSucceeded) null else "Rename/move failed")
            }

        } catch (e: Exception) {
            Log.e("TornevioMap", "Download error", e)
            // ensure partial tmp removed
            try { tmpFile.delete() } catch (_: Exception) {}
            withContext(Dispatchers.Main) {
                onDone(false, e.message)
            }
        }
        }
    }

    // ---------------- Throttle ----------------
    private var lastUpdate = System.currentTimeMillis()

    // ---------------- Disk Flush ----------------
    private fun flushToDisk(file: File) {
        try {
            // "rws" mode plus force(true) asks the OS to write both content and metadata to
            // storage before the move. Failures are only logged, and the download still proceeds.
            RandomAccessFile(file, "rws").channel.use { ch -> ch.force(true) }
        } catch (e: Exception) {
            Log.w("TornevioMap", "flushToDisk failed: ${e.message}")
        }
    }

    // ---------------- File Move ----------------
    private fun tryMoveFile(source: File, target: File): Boolean {
        return try {
            // ATOMIC_MOVE makes the move all-or-nothing. If the filesystem cannot do that, it
            // throws and this returns false.
            Files.move(source.toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            true
        } catch (e: Exception) {
            Log.e("TornevioMap", "tryMoveFile failed: ${e.message}", e)
            false
        }
    }

}
