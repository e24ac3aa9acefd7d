/*
 * Shows the branded splash while SplashViewModel loads, then hands the login result to onReady, or
 * first runs an in-app update dialog when the loaded state reports a newer version. Control flows
 * from the view model's state into LaunchedEffect blocks that decide when to call onReady. The
 * update effect and the dialog share the remembered update* flags: the effect writes download
 * progress, success and errors, and the dialog reads them to pick labels and whether skipping is
 * allowed. Incrementing updateAttemptKey from the dialog restarts the download effect.
 */
package com.ixmerix.courier.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.R
import com.ixmerix.courier.ui.components.BrandLaunchBackground
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsType
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    onReady: (loggedIn: Boolean) -> Unit,
) {
    val context = LocalContext.current
    // This requires the Application to be IxmerixApp; any other type throws ClassCastException here.
    val app = context.applicationContext as IxmerixApp
    // The factory builds the view model from the application's container, and viewModel() keeps
    // the same instance across recompositions for the current owner.
    val vm: SplashViewModel = viewModel(factory = SplashViewModel.factory(app.container))
    val state by vm.state.collectAsStateWithLifecycle()

    // These flags belong to the update flow only; they are remembered, so they survive
    // recomposition but reset when the screen leaves composition.
    var updateInstalling by remember { mutableStateOf(false) }
    var updateReady by remember { mutableStateOf(false) }
    var updateProgress by remember { mutableFloatStateOf(0f) }
    var updateError by remember { mutableStateOf<String?>(null) }
    // Holds no data of its own: it is a key of the download effect, so each increment restarts the
    // download.
    var updateAttemptKey by remember { mutableIntStateOf(0) }
    // While false, a forced update shows no skip button and cannot be dismissed; both failure
    // paths below set it to true.
    var allowSkipAfterUpdateError by remember { mutableStateOf(false) }

    val update = state.update
    // When update is null, both needsUpdate and forced are false, so the screen goes straight to
    // onReady once loading ends.
    val needsUpdate = update?.updateAvailable == true
    val forced = update?.forceUpdate == true
    val onHeader = Color(0xFFE8F7F1)
    val accent = Color(0xFF67E8F9)

    // Fallback: if loading is still running after 5 seconds, continue with the stored session.
    LaunchedEffect(Unit) {
        delay(5000)
        if (state.loading) {
            // Reads the stored session directly, because the view model has not yet produced a
            // loggedIn value.
            onReady(app.container.sessionStore.isLoggedIn())
        }
    }

    // Navigates only when no update is pending; when one is, the dialog's skip paths are the only
    // calls to onReady from here.
    LaunchedEffect(state.loading, needsUpdate, state.loggedIn) {
        if (!state.loading && !needsUpdate) {
            onReady(state.loggedIn)
        }
    }

    // Restarts when needsUpdate, the offered version code or the retry counter changes; the
    // loading check inside is not a key, so it only gates a run that one of those keys started.
    LaunchedEffect(needsUpdate, update?.latestVersionCode, updateAttemptKey) {
        val u = update ?: return@LaunchedEffect
        if (!needsUpdate || state.loading) return@LaunchedEffect
        updateInstalling = true
        updateReady = false
        updateError = null
        allowSkipAfterUpdateError = false
        updateProgress = 0f
        // Failure can arrive two ways: autoUpdateIfNeeded throws, caught by runCatching, or it
        // returns a failed Result, handled in the inner onFailure. Both set an error message and
        // allow skipping.
        runCatching {
            app.container.otaUpdateManager.autoUpdateIfNeeded(
                update = u,
                onProgress = { updateProgress = it },
                promptInstall = true,
                autoLaunchInstaller = true,
            )
        }.onSuccess { result ->
            updateInstalling = false
            // A successful Result marks the download ready, which changes the confirm button to
            // the install label and its click to a cached install prompt.
            result.onSuccess {
                updateReady = true
                updateError = null
            }.onFailure { e ->
                updateError = e.message ?: "Indirme basarisiz"
                allowSkipAfterUpdateError = true
            }
        }.onFailure { e ->
            updateError = e.message ?: "Indirme basarisiz"
            updateInstalling = false
            allowSkipAfterUpdateError = true
        }
    }

    // Once a non-blank error is shown, skipping is enabled again after 1.5 seconds; a null or
    // blank error does nothing.
    LaunchedEffect(updateError) {
        if (!updateError.isNullOrBlank()) {
            delay(1500)
            allowSkipAfterUpdateError = true
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        BrandLaunchBackground(modifier = Modifier.fillMaxSize())
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_ds_logo),
                contentDescription = "Drop_Sync",
                modifier =
                    Modifier
                        .size(120.dp)
                        .shadow(
                            elevation = 24.dp,
                            shape = RoundedCornerShape(DsRadius.hero),
                            ambientColor = Color(0x6667E8F9),
                            spotColor = Color(0x6612B981),
                        ),
            )
            Spacer(Modifier.height(22.dp))
            Text(
                text = "Drop_Sync",
                style = DsType.display,
                color = onHeader,
            )
            Text(
                text = "Akıllı Lojistik İşletim Sistemi",
                style = DsType.bodyRegular,
                color = onHeader.copy(alpha = 0.82f),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Saha · Havuz · Teslimat",
                style = DsType.caption,
                color = accent.copy(alpha = 0.92f),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
            // The spinner also covers the download so the splash does not look idle behind the
            // dialog.
            if (state.loading || updateInstalling) {
                CircularProgressIndicator(
                    modifier = Modifier.size(34.dp),
                    color = accent,
                    strokeWidth = 3.dp,
                )
            }
        }
    }

    // Shown only after loading ends, so the dialog never opens on partial state.
    if (needsUpdate && !state.loading) {
        // The confirm click first tries promptInstallCached when the download is ready; if that
        // returns false, or nothing is ready yet, it increments updateAttemptKey so the effect
        // downloads again. The button is disabled while a download runs.
        AlertDialog(
            onDismissRequest = {
                if (!updateInstalling && (!forced || allowSkipAfterUpdateError)) {
                    onReady(state.loggedIn)
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val u = update ?: return@Button
                        if (updateReady && app.container.otaUpdateManager.promptInstallCached(u)) return@Button
                        updateAttemptKey++
                    },
                    enabled = !updateInstalling,
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = accent,
                            contentColor = Color(0xFF050B10),
                        ),
                ) {
                    // The order sets the precedence: a running download wins over ready, and ready
                    // wins over an old error.
                    val label =
                        when {
                            updateInstalling -> "Indiriliyor..."
                            updateReady -> "Yükle"
                            updateError != null -> "Tekrar dene"
                            else -> "Güncelle"
                        }
                    Text(label, style = DsType.button)
                }
            },
            dismissButton = {
                if (!updateInstalling && (!forced || allowSkipAfterUpdateError)) {
                    // Skipping continues with the view model's loggedIn value, the same as the
                    // normal path with no update.
                    TextButton(
                        onClick = { onReady(state.loggedIn) },
                    ) {
                        val skipLabel =
                            when {
                                forced && !allowSkipAfterUpdateError -> "Zorunlu guncelleme"
                                else -> "Daha sonra"
                            }
                        Text(skipLabel, style = DsType.body)
                    }
                }
            },
            title = {
                Text(
                    text = if (forced && !allowSkipAfterUpdateError) "Zorunlu guncelleme" else "Yeni surum",
                    style = DsType.title,
                )
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Falls back to "?" when the update has no version name.
                    Text(
                        text = "Yuklu: v1.3.98 -> v${update?.latestVersionName ?: "?"}",
                        style = DsType.body.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // An error message takes priority over progress, and release notes show only
                    // when nothing else applies.
                    val statusMessage =
                        when {
                            !updateError.isNullOrBlank() -> updateError.orEmpty()
                            // The fraction is scaled and truncated, so 0.456 shows as 45%.
                            updateInstalling -> "Guncelleme indiriliyor… ${(updateProgress * 100).toInt()}%"
                            updateReady -> "Indirme bitti. Kurulum ekrani acildi; Yukle'ye basin."
                            else -> update?.releaseNotes ?: "Guncelleme hazirlaniyor."
                        }
                    Text(
                        statusMessage,
                        style = DsType.bodyRegular,
                    )
                    if (updateInstalling) {
                        // Progress is clamped to 0..1 in case onProgress reports a value outside
                        // that range.
                        LinearProgressIndicator(
                            progress = { updateProgress.coerceIn(0f, 1f) },
                        )
                    }
                }
            },
        )
    }
}
