/*
 * Runs package downloads as an Android foreground service and keeps one shared notification in
 * step with them. Start, pause and cancel intents reach onStartCommand, which hands the work to
 * the downloader. A collector started in onCreate watches the whole download list, shows the first
 * active entry, and stops the service once nothing is Downloading or Idle. The downloader and
 * notification fields are lateinit and are set in onCreate, which Android runs before
 * onStartCommand.
 */
package org.tornevio.map.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.tornevio.map.docs.DocRepository

class DownloadService : Service() {

    /**
     * With SupervisorJob, a failing pause or cancel coroutine does not cancel the collector or the
     * other children. onDestroy cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val binder = DownloadBinder()
    private lateinit var downloader: TornevioDownloader
    private lateinit var notificationHelper: DocRepository
    private lateinit var notificationManager: NotificationManagerCompat

    override fun onCreate() {
        super.onCreate()
        downloader = DownloadComponents.downloader(applicationContext)
        notificationHelper = DocRepository(this)
        notificationManager = NotificationManagerCompat.from(this)

        // Start foreground immediately with a placeholder notification
        startForeground(
            SERVICE_NOTIFICATION_ID, notificationHelper.foreground(null),
        )

        scope.launch {
            // collectLatest drops work on an older list when a newer one arrives. For example,
            // [Done, Downloading] shows the second entry and keeps the service running. An empty
            // or all-finished list shows foreground(null) and calls stopSelf.
            downloader.observeDownloads().collectLatest { downloads ->
                // Update notification to show the first download that is running or waiting, if any
                val activeDownload = downloads.firstOrNull {
                    it.status == DownloadStatus.Downloading
                        || it.status == DownloadStatus.Idle
                }
                notificationManager.notify(SERVICE_NOTIFICATION_ID, notificationHelper.foreground(activeDownload))

                // Check if all downloads are finished to stop the service
                if (downloads.any {
                        it.status == DownloadStatus.Downloading
                            || it.status == DownloadStatus.Idle
                    }
                ) {
                    // Ongoing downloads, keep service alive
                } else {
                    // All downloads are finished - no ongoing downloads, stop the service
                    stopSelf()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    class DownloadBinder : Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        /**
         * With START_STICKY, a restart after the process is killed delivers a null intent. A null
         * intent or action is ignored, and the restart is not asked for again.
         */
        if (intent == null || intent.action == null) return START_NOT_STICKY

        val packageId = intent.getStringExtra(EXTRA_PACKAGE_ID)

        when (intent.action) {
            ACTION_START -> {
                if (packageId != null) {
                    val jobs = downloader.jobs
                    // Only one running job per package
                    if (!jobs.containsKey(packageId)) {
                        // The job is launched in the downloader's scope rather than the service
                        // scope, so scope.cancel in onDestroy does not stop it. Progress callbacks
                        // reuse the service notification id, so they replace the foreground
                        // notification.
                        val job = downloader.scope.launch {
                            downloader.runDownload(packageId) { entity ->
                                notificationManager.notify(SERVICE_NOTIFICATION_ID, notificationHelper.foreground(entity))
                            }
                        }
                        // While this entry is present, further ACTION_START intents for the same
                        // package do nothing.
                        jobs[packageId] = job
                        // Forget the job once it ends so the package can be started again
                        job.invokeOnCompletion { downloader.jobs.remove(packageId) }
                    }
                }
            }
            ACTION_PAUSE -> {
                if (packageId != null) {
                    scope.launch {
                        downloader.pause(packageId)
                    }
                }
            }
            ACTION_CANCEL -> {
                if (packageId != null) {
                    scope.launch {
                        downloader.cancelAndDelete(packageId)
                    }
                }
            }
        }

        /**
         * START_STICKY asks the system to recreate the service if it is killed while downloads
         * remain.
         */
        return START_STICKY
    }

    companion object {
        /**
         * startForeground and every notify call share this id, so each update replaces the single
         * foreground notification.
         */
        private const val SERVICE_NOTIFICATION_ID = 4354
        const val ACTION_START = "org.tornevio.map.download.action.START"
        const val ACTION_PAUSE = "org.tornevio.map.download.action.PAUSE"
        const val ACTION_CANCEL = "org.tornevio.map.download.action.CANCEL"
        const val EXTRA_PACKAGE_ID = "extra_package_id"

        /** Starts the service in the foreground with [ACTION_START] for [packageId]. */
        fun start(packageId: String, context: Context) {
            // Android requires a service started this way to call startForeground promptly, which
            // is why onCreate does so before anything else.
            ContextCompat.startForegroundService(
                context,
                Intent(context, DownloadService::class.java).setAction(ACTION_START).putExtra(EXTRA_PACKAGE_ID, packageId),
            )
        }
    }
}
