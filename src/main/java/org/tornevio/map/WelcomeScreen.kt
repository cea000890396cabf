/*
 * Centres the app name and fades in the buttons from WelcomeScreenButtons through
 * AnimatedVisibility once showContent turns true. Of this screen's code, only
 * WelcomeScreenLaunchEffect receives showContent. The buttons and the license dialog share
 * infoVisible: the dialog shows while it is true, and dismissing the dialog sets it back to false.
 */
package org.tornevio.map

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import org.tornevio.map.stripe.R

@Composable
fun WelcomeScreen(onContinue: () -> Unit) {
    val context = LocalContext.current
    val showContent = remember { mutableStateOf(false) }
    val infoVisible = remember { mutableStateOf(false) }
    // Keyed on Unit, so the effect starts once when the screen enters composition, and
    // recomposition does not restart it.
    LaunchedEffect(Unit) { WelcomeScreenLaunchEffect(showContent)(this) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        AnimatedVisibility(showContent.value) { WelcomeScreenButtons(onContinue, context, infoVisible)(this) }
    }
    if (infoVisible.value) {
        AlertDialog(
            onDismissRequest = { infoVisible.value = false },
            confirmButton = { WelcomeScreenDialogContent(0, infoVisible)() },
            title = { Text("License Information") },
            text = { Text("This app uses AndroidX, Jetpack Compose, Retrofit, OkHttp and Moshi, licensed under the Apache License 2.0.") }
        )
    }
}
