/*
 * Builds the app's Compose UI edge to edge inside a safe-drawing inset box, and routes between
 * welcome, documentation, file picker, downloads and two manage screens through one NavHost. A
 * Retrofit service, a repository and a downloader are built inside the composition and handed to a
 * DownloadViewModelFactory, so every download-related route shares one view model. After setting
 * content, onCreate asks for notification permission on API 33 and above, then for fine location,
 * showing a one-time disclosure dialog before the first location request. Permission results come
 * back through two launchers held as fields.
 */
package org.tornevio.map

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.squareup.moshi.Moshi
import org.tornevio.map.data.Repository
import org.tornevio.map.docs.DocumentationScreen
import org.tornevio.map.data.RetrofitApiService
import org.tornevio.map.download.DownloadComponents
import org.tornevio.map.stripe.R
import org.tornevio.map.ui.downloads.BillingInfoProvider
import org.tornevio.map.ui.downloads.DownloadScreen
import org.tornevio.map.ui.downloads.DownloadViewModel
import org.tornevio.map.ui.downloads.DownloadViewModelFactory
import org.tornevio.map.ui.downloads.PackageManageScreen
import org.tornevio.map.ui.downloads.ProjectManageScreen
import org.tornevio.map.ui.theme.TornevioTheme
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class MainActivity : ComponentActivity() {
    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. Only the fine-location entry of the returned map decides
     * which toast appears.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        when {
            // An absent key is treated as false, so any result map without a fine-location grant
            // falls to the denied branch.
            permissions[android.Manifest.permission.ACCESS_FINE_LOCATION] ?: false -> {
                Toast.makeText(this, getString(R.string.toast_location_permissions_granted), Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(this, getString(R.string.toast_location_permissions_denied), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only a denial produces feedback, and only on API 33 and above, the only case in which
     * onCreate launches this request.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(this, R.string.toast_notification_permission_denied, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        // Native code is loaded once per process; a failure is only logged.
        init {
            try {
                // The name "main" is resolved by the runtime to libmain.so for the device's ABI.
                // Only UnsatisfiedLinkError is caught, so other throwables from loading still
                // propagate.
                System.loadLibrary("main")
                Log.i("JNI", "libmain.so loaded successfully")
            } catch (e: UnsatisfiedLinkError) {
                Log.e("JNI", "Failed to load libmain.so: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context outlives this activity, so the downloader and the view model
        // factory can hold it without being tied to one activity instance.
        val appContext = applicationContext!!
        // A new provider is created on every onCreate, but the factory runs only when the view
        // model does not exist yet. After recreation, the existing view model keeps the provider
        // it was first built with.
        val billingInfoProvider = BillingInfoProvider()
        // Drawing behind the system bars is turned off here, and the safeDrawing padding on the
        // Box is what keeps content clear of bars and cutouts.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            TornevioTheme(false) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                ) {
                    val navController = rememberNavController()
                    val filesDir = this@MainActivity.filesDir

                    // remember keeps one service across recompositions, but the composition
                    // restarts when the activity is recreated, so a new Retrofit instance is built
                    // then.
                    val apiService = remember {
                        Retrofit.Builder()
                            .baseUrl("https://api.maps.example/")
                            .client(RetrofitApiService.httpClient)
                            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
                            .build()
                            .create(RetrofitApiService::class.java)
                    }

                    val repository = remember { Repository(apiService) }
                    val downloader = remember { DownloadComponents.downloader(appContext) }

                    // Called outside the NavHost, so it is scoped to the activity, not to a
                    // back-stack entry. Both the downloads and manage_package destinations receive
                    // the same instance.
                    val downloadViewModel: DownloadViewModel = viewModel(
                        factory = DownloadViewModelFactory(
                            appContext = appContext,
                            repository = repository,
                            downloader = downloader,
                            billingInfoProvider = billingInfoProvider
                        )
                    )

                    // The app starts on "welcome", whose continue action pushes "docs". The file
                    // picker's docs action pops the back stack instead of pushing a new entry.
                    NavHost(navController = navController, startDestination = "welcome") {
                        composable("welcome") {
                            WelcomeScreen(
                                onContinue = { navController.navigate("docs") }
                            )
                        }
                        composable("docs") {
                            DocumentationScreen(navController)
                        }
                        composable("filepicker") {
                            FilePickerScreen(
                                rootDirectory = filesDir!!,
                                onOpenDocs = { navController.popBackStack() },
                                onOpenDownloads = { navController.navigate("downloads") }
                            )
                        }
                        composable("downloads") {
                            DownloadScreen(downloadViewModel = downloadViewModel, navController)
                        }
                        // A missing argument becomes "", and a non-numeric one fails toIntOrNull.
                        // Both map to -1. For example, "manage_package/abc" logs the error and the
                        // destination renders nothing. A literal id of -1 is rejected the same
                        // way.
                        composable("manage_package/{id}") { backStackEntry ->
                            val packageId = backStackEntry.arguments?.getString("id") ?: ""
                            val id = packageId.toIntOrNull() ?: -1
                            if (id == -1) {
                                Log.e("Tornevio", "Invalid package ID")
                                return@composable
                            }
                            PackageManageScreen(
                                navController = navController,
                                packageId = id,
                                model = downloadViewModel
                            )
                        }
                        // Only id is validated. name and fileName fall back to empty strings and
                        // are passed through as they are. For example, "manage_project/a/b/7"
                        // yields name "a", fileName "b" and id 7.
                        composable("manage_project/{name}/{fileName}/{id}") { backStackEntry ->
                            val name = backStackEntry.arguments?.getString("name") ?: ""
                            val fileName = backStackEntry.arguments?.getString("fileName") ?: ""
                            val id = backStackEntry.arguments?.getString("id")?.toIntOrNull() ?: -1
                            if (id == -1) {
                                Log.e("Tornevio", this@MainActivity.getString(R.string.log_invalid_project_id))
                                return@composable
                            }

                            ProjectManageScreen(
                                name = name,
                                fileName = fileName,
                                id = id,
                                navController = navController
                            )
                        }
                    }
                }
            }
        }
        // The flag is read once per onCreate and is written only by the dialog's Continue button.
        val sharedPreferences = getSharedPreferences("app_preferences", MODE_PRIVATE)
        val locationDisclosureShown = sharedPreferences.getBoolean("location_disclosure_shown", false)
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // With location already granted, the disclosure flag is neither read nor changed, and
            // only this toast is shown.
            Toast.makeText(this, getString(R.string.toast_location_permissions_already), Toast.LENGTH_SHORT).show()
        } else {
            // The location disclosure is shown once before the first permission request.
            if (!locationDisclosureShown) {
                // Skips showing a dialog on an activity that is already closing.
                if (!isFinishing) {
                    // Continue saves the flag before launching the request, so the dialog never
                    // returns even if the user then denies. Cancel leaves the flag false, so the
                    // dialog appears again on the next onCreate, including after a configuration
                    // change recreates the activity.
                    AlertDialog.Builder(this)
                        .setTitle("Location Access")
                        .setMessage(
                            "TornevioMap uses your precise location to show your position on the map.\n" +
                                    "Location data is stored only on your device for up to 7 days and is never sent to any server. " +
                                    "You can remove this data at any time by clearing the app's data."
                        )
                        .setPositiveButton("Continue") { dialog, _ ->
                            sharedPreferences.edit().putBoolean("location_disclosure_shown", true).apply()
                            dialog.dismiss()
                            requestPermissionLauncher.launch(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION))
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            } else {
                // Once the disclosure has been accepted, each onCreate without the permission
                // requests it directly, and the outcome arrives in requestPermissionLauncher's
                // callback.
                requestPermissionLauncher.launch(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION))
            }
        }
    }
}
