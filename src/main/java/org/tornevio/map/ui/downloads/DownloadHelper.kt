/*
 * Fetches download tickets from the offline-maps API and starts project file downloads from them.
 * requestPackageTicket picks an endpoint and credential from the PackageAuth variant and hands the
 * request to fetchTicket, which runs it on the IO dispatcher and returns a Result holding a
 * DownloadTicket with a non-blank url. downloadProjectWithProgress fetches a project ticket in a
 * new IO coroutine and passes its url, with both callbacks, to DownloadManagerTLM.download. On the
 * project path every failure is reported by calling onDone(false, message) on the main dispatcher.
 * All requests share the one client from RetrofitApiService.
 */
package org.tornevio.map.ui.downloads

import android.content.Context
import android.util.Log
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.tornevio.map.data.RetrofitApiService
import org.tornevio.map.stripe.R
import org.tornevio.map.download.DownloadManagerTLM

const val BASE_URL = "https://api.offlinemaps.example/"
/**
 * Shared by fetchTicket and downloadProjectWithProgressBody, so both use the same client
 * configuration.
 */
val client = RetrofitApiService.httpClient

 /**
  * Builds a GET or POST request, executes it blocking on the IO dispatcher and returns the parsed
  * ticket or a failure.
  */
 suspend fun fetchTicket(
        url: String,
        authHeader: String?,
        postBodyJson: String?
    ): Result<DownloadTicket> = withContext(Dispatchers.IO) {
        try {
            val requestBuilder = Request.Builder().url(url)

            // A null or blank header is omitted rather than sent empty.
            if (!authHeader.isNullOrBlank()) {
                requestBuilder.addHeader("Authorization", authHeader)
            }

            // A null body leaves the builder's default GET; any non-null string, even empty, makes
            // it a JSON POST.
            if (postBodyJson != null) {
                val body = postBodyJson.toRequestBody("application/json".toMediaType())
                requestBuilder.post(body)
            }

            val response = client.newCall(requestBuilder.build()).execute()
            // Any non-2xx status becomes a failure carrying the code, for example "HTTP 403".
            if (!response.isSuccessful) {
                response.close()
                Log.e("OfflineMaps", "Ticket request failed ${response.code} for $url")
                return@withContext Result.failure(Exception("HTTP ${response.code}"))
            }

            val bodyString = response.body?.string()
            if (bodyString.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Empty response body"))
            }

            val adapter = Moshi.Builder().build().adapter(DownloadTicket::class.java)
            val ticket = adapter.fromJson(bodyString)
            // A ticket that parses but has a null or blank url is rejected, so callers of a
            // success can rely on a usable url.
            if (ticket == null || ticket.url.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Invalid ticket JSON"))
            }

            Result.success(ticket)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

suspend fun requestPackageTicket(
    packageId: Int,
    auth: PackageAuth
): Result<DownloadTicket> {

    // Removes the trailing slash so each path joins with exactly one slash: package 7 with Open
    // auth becomes the root plus "/request_open_package/7".
    val API_ROOT = BASE_URL.trimEnd('/')
    return when (auth) {

        PackageAuth.Open -> {
            val url = "$API_ROOT/request_open_package/$packageId"
            fetchTicket(url, null, null)
        }

        is PackageAuth.Stripe -> {
            val url = "$API_ROOT/request_package_stripe/$packageId"
            fetchTicket(
                url = url,
                authHeader = "Bearer ${auth.accessCode}",
                postBodyJson = null
            )
        }

        is PackageAuth.Play -> {
            val url = "$API_ROOT/request_package_play/$packageId"
            fetchTicket(
                url = url,
                authHeader = null,
                postBodyJson = JSONObject().put("purchaseToken", auth.purchaseToken).toString()
            )
        }
    }
}
/** Requests the project's ticket and downloads the file it names as [fileName] into filesDir. */
fun downloadProjectWithProgress(
    context: Context,
    projectId: Int,
    fileName: String,
    onProgress: (Long, Long?) -> Unit,
    onDone: (Boolean, String?) -> Unit
) {
    val request = Request.Builder().url("${BASE_URL}request_project/$projectId").build()
    // The coroutine is launched on a new scope and not tied to any caller lifecycle, so this
    // function returns at once.
    CoroutineScope(Dispatchers.IO).launch {
        downloadProjectWithProgressBody(request, projectId, fileName, context, onProgress, onDone)
    }
}

suspend fun downloadProjectWithProgressBody(
    request: Request,
    projectId: Int,
    outputName: String,
    context : Context,
    onProgress: (Long, Long?) -> Unit,
    onDone: (Boolean, String?) -> Unit
) {
    try {
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            Log.e("OfflineMaps", "Project ticket failed HTTP ${response.code} projectId=$projectId")
            withContext(Dispatchers.Main) {
                onDone(false, context.getString(R.string.error_fetch_failed) + " (HTTP ${response.code})")
            }
            return
        }

        // A missing body reports the empty-response message; an empty string goes on to parsing
        // and fails there.
        val ticketBodyString = response.body?.string()
            ?: return withContext(Dispatchers.Main) { onDone(false, context.getString(R.string.error_empty_response)) }

        val adapter = Moshi.Builder().build().adapter(DownloadTicket::class.java)
        val ticket = adapter.fromJson(ticketBodyString)
        val downloadUrl = ticket?.url

        // A null ticket or a null or empty url reports the missing-url message.
        if (downloadUrl.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                onDone(false, context.getString(R.string.error_missing_url))
            }
            return
        }

        // Starts the file download on the download manager's own scope
        DownloadManagerTLM.download(
            context,
            outputName,
            downloadUrl,
            onDone,
            onProgress
        )

    } catch (e: Exception) {
        // Exceptions such as malformed ticket JSON or network errors are logged and reported with
        // the generic download-failed message.
        Log.e("OfflineMaps", "Error download project", e)
        withContext(Dispatchers.Main) {
            onDone(false, context.getString(R.string.error_download_failed))
        }
    }
}
