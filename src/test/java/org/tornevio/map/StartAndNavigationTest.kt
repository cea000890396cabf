package org.tornevio.map

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartAndNavigationTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServer()).around(compose)

    private fun answerLocation(result: Int, toast: String) {
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun disclosureShowsOnceThenPermissionIsAskedDirectly() {
        assertEquals(POST_NOTIFICATIONS, shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Location Access", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(compose.activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("location_disclosure_shown", false))
        answerLocation(PERMISSION_DENIED, "Location permission denied")

        compose.activityRule.scenario.recreate()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        answerLocation(PERMISSION_GRANTED, "Location permission granted")

        shadowOf(compose.activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        compose.activityRule.scenario.recreate()
        assertTrue(ShadowToast.showedToast("Location permission already granted"))
    }

    @Test
    fun newUserWalksWelcomeDocsMapListDownloadsAndBack() {
        compose.tap("Open Map", "Getting started")
        compose.tap("Getting started", "Tornevio shows offline maps")
        compose.tap("Back", "Downloading maps")
        compose.tap("Back", "No projects downloaded yet")
        compose.tap("Handle Downloads", "Demo North")
        compose.tap("Back", "No projects downloaded yet")
    }

    @Test
    fun licenceDialogClosesWithOkAndPrivacyPolicyOpensThePage() {
        compose.tap("License Information", "Apache License 2.0")
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(5000) { compose.onAllNodes(hasText("Apache License 2.0", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Privacy Policy").performClick()
        assertEquals("https://vendor.example/privacy_en.html", shadowOf(compose.activity).nextStartedActivity.dataString)
    }
}
