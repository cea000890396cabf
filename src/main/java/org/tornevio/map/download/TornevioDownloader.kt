/*
 * Runs resumable HTTP downloads of packages into app-private storage and keeps each one's progress
 * in a database row through the DAO. enqueue writes a row that points at a ".part" file and starts
 * DownloadService. runDownload streams the response into that file, resuming with a Range header
 * where bytes already exist, then renames it to the target name, marks it Completed and asks
 * MAPActivity to re-render on the main thread. pause and cancelAndDelete cancel any job stored in
 * jobs under the package id, then update or remove the row. observeDownloads exposes every row as
 * a Flow.
 */
package org.tornevio.map.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import org.tornevio.map.MAPActivity

class TornevioDownloader(
    internal val context: Context,
    private val dao: DownloadDao_Impl,
    private val client: OkHttpClient,
) {
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling its siblings.
     */
    internal val scope = CoroutineScope(SupervisorJob())
    internal val jobs = ConcurrentHashMap<String, Job>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun observeDownloads(): Flow<List<DownloadEntity>> {
        return dao.observeAll()
    }

    suspend fun enqueue(packageId: Int, targetFileName: String, url: String) {
        val id = packageId.toString()
        val existing = File(context.filesDir, "$targetFileName.part")
        // The resume offset comes from the partial file left by an earlier attempt. For example,
        // 4096 bytes on disk gives a starting downloadedBytes of 4096.
        val downloadedBytes = if (existing.exists()) existing.length() else 0L
        val entity = DownloadEntity(
            packageId = id,
            url = url,
            totalBytes = null,
            downloadedBytes = downloadedBytes,
            tempFilePath = existing.absolutePath,
            fileName = targetFileName,
            status = DownloadStatus.Idle,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis()
        )
        dao.upsert(entity)
        DownloadService.start(id, context)
    }

    internal suspend fun runDownload(packageId: String, onProgress: (DownloadEntity) -> Unit) {
        val entity = dao.findById(packageId)
        if (entity == null) {
            Log.w("TornevioDownloader", "No entity for $packageId")
            return
        }
        val file = File(entity.tempFilePath)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }

        var totalBytes = entity.totalBytes
        // The offset is taken from the file on disk rather than from the stored downloadedBytes,
        // because the file is what gets appended to.
        var bytesRead = file.length()

        dao.updateProgress(packageId, bytesRead, totalBytes, DownloadStatus.Downloading, System.currentTimeMillis())
        dao.findById(packageId)?.let(onProgress)

        fun execRequest(): Response {
            val builder = Request.Builder().url(entity.url)
            // "bytes=N-" asks for everything from offset N to the end.
            if (bytesRead > 0) builder.addHeader("Range", "bytes=$bytesRead-")
            return client.newCall(builder.build()).execute()
        }

        // A dropped connection or an unreachable server fails the download like an HTTP error.
        try {
            var response = execRequest()
            // A 200 reply to a ranged request carries the whole file, so the partial data is
            // discarded and the request is sent again without Range. With bytesRead reset to 0,
            // this loop runs at most once.
            while (response.code == 200 && bytesRead > 0) {
                Log.w("TornevioDownloader", "Server ignored range for $packageId, restarting from scratch")
                bytesRead = 0
                file.delete()
                dao.updateProgress(packageId, 0, null, DownloadStatus.Downloading, System.currentTimeMillis())
                dao.findById(packageId)?.let(onProgress)
                response.close()
                response = execRequest()
            }

            // Any other status, such as 416, fails the download and leaves the partial file in
            // place.
            if (response.code !in listOf(200, 206)) {
                response.close()
                handleFailure(packageId, IOException("HTTP ${response.code}"))
                return
            }

            val body = response.body ?: run {
                handleFailure(packageId, IOException("Empty body"))
                return
            }

            // For "bytes 1000-4999/5000", the text after '/' gives a total of 5000. A "*" total
            // gives null, meaning unknown.
            if (response.code == 206) {
                totalBytes = response.header("Content-Range")
                    ?.substringAfter('/')
                    ?.toLongOrNull()
            } else if (body.contentLength() > 0L) {
                totalBytes = bytesRead + body.contentLength()
            }

            val source = body.source()
            source.use { s ->
                val sink: BufferedSink = file.sink(append = bytesRead > 0).buffer()
                sink.use { out ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var lastEmit = System.currentTimeMillis()
                    while (true) {
                        val read = s.read(buffer)
                        if (read == -1) break
                        out.write(buffer, 0, read)
                        bytesRead += read

                        val now = System.currentTimeMillis()
                        // The row and the callback are updated at most about every 500 ms. The
                        // exact final count is written on completion.
                        if (now - lastEmit > 500) {
                            dao.updateProgress(packageId, bytesRead, totalBytes, DownloadStatus.Downloading, now)
                            dao.findById(packageId)?.let(onProgress)
                            lastEmit = now
                        }
                    }
                }
            }
        } catch (e: IOException) {
            handleFailure(packageId, e)
            return
        }

        // Any earlier file with the target name is replaced. renameTo reports failure by returning
        // false instead of throwing.
        val finalFile = File(context.filesDir, entity.fileName)
        if (finalFile.exists()) {
            finalFile.delete()
        }
        val renamed = file.renameTo(finalFile)
        if (!renamed) {
            handleFailure(packageId, IOException("Failed to move file"))
            return
        }

        dao.updateProgress(packageId, bytesRead, totalBytes, DownloadStatus.Completed, System.currentTimeMillis())
        dao.findById(packageId)?.let(onProgress)

        // The map reload runs on the main looper. The first catch covers MAPActivity.instance not
        // being set yet.
        mainHandler.post {
            try {
                MAPActivity.instance.onNativeRenderMap()
            } catch (e: UninitializedPropertyAccessException) {
                Log.w("TornevioDownloader", "MAPActivity not ready for reload")
            } catch (e: Exception) {
                Log.w("TornevioDownloader", "Failed to trigger map reload", e)
            }
        }
    }

    /**
     * The stored byte count and total are kept and the ".part" file stays, so a later enqueue
     * picks up from its length.
     */
    suspend fun pause(packageId: String) {
        jobs[packageId]?.cancel()
        val downloaded = dao.findById(packageId)?.downloadedBytes ?: 0L
        dao.updateProgress(
            packageId,
            downloaded,
            dao.findById(packageId)?.totalBytes,
            DownloadStatus.Paused,
            System.currentTimeMillis()
        )
    }

    /**
     * Only the temporary file is removed before the row is deleted; a finished file under fileName
     * is not touched.
     */
    suspend fun cancelAndDelete(packageId: String) {
        jobs[packageId]?.cancel()
        dao.findById(packageId)?.let { e ->
            val file = File(e.tempFilePath)
            file.delete()
        }
        dao.delete(packageId)
    }

    /**
     * Only the status changes to Failed. The counts are re-read from the row, so they may trail
     * the bytes actually written by up to one throttle interval.
     */
    private suspend fun handleFailure(packageId: String, e: IOException) {
        Log.e("TornevioDownloader", "Download failed for $packageId", e)
        val currentBytes = dao.findById(packageId)?.downloadedBytes ?: 0L
        val total = dao.findById(packageId)?.totalBytes
        dao.updateProgress(packageId, currentBytes, total, DownloadStatus.Failed, System.currentTimeMillis())
    }
}
