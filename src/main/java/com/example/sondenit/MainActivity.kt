/*
 * Hosts the app's Compose UI. MainActivity installs the theme and AppRoot, which switches between
 * the home, live-recording and session-detail screens held in a saveable Screen value. Session
 * data comes from a SessionRepository. Live recording values are read from RecordingController
 * flows, and the Recording screen drives its pause, resume and stop calls. Starting a recording
 * passes a microphone-permission gate: without the permission, the start is kept as pending and
 * carried out once the request is granted, and a denial replaces Home with a retry screen. The
 * session list is reloaded from the repository after each change and whenever recording turns
 * idle.
 */
package com.example.sondenit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.example.sondenit.R
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.service.RecordingController
import com.example.sondenit.service.RecordingState
import com.example.sondenit.ui.screens.DetailScreen
import com.example.sondenit.ui.screens.HomeScreen
import com.example.sondenit.ui.screens.RecordingScreen
import com.example.sondenit.ui.theme.SonDeNitTheme
import com.example.sondenit.ui.theme.MoonGlow
import com.example.sondenit.ui.theme.NightDeep
import com.example.sondenit.ui.theme.NightMid
import com.example.sondenit.ui.theme.OnNight
import com.example.sondenit.ui.theme.OnNightMuted

/**
 * Entry activity; all UI state lives in AppRoot, so the activity itself holds none.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SonDeNitTheme { AppRoot() } }
    }
}

/**
 * Only Detail carries data, its session id, which ScreenSaver writes after the "detail:" prefix.
 */
sealed class Screen {
    data object Home : Screen()
    data object Recording : Screen()
    data class Detail(val sessionId: String) : Screen()
}

// ── In-memory navigation between the top-level screens ──────────────────────
// Screen is saveable via rememberSaveable so the current screen survives
// configuration changes. The Saver encodes the sealed class variants as
// simple Strings:
//
//   Screen.Home           → "home"
//   Screen.Recording      → "rec"
//   Screen.Detail("abc")  → "detail:abc"
//
// Decode reverses the mapping; any unknown format falls back to Home.

private val ScreenSaver: Saver<Screen, String> = Saver(
    save = { screen ->
        when (screen) {
            Screen.Home -> "home"
            Screen.Recording -> "rec"
            is Screen.Detail -> "detail:${screen.sessionId}"
        }
    },
    restore = { value ->
        when {
            value == "home" -> Screen.Home
            value == "rec" -> Screen.Recording
            // Only the leading prefix is removed, so an id that itself contains colons round-trips
            // intact, e.g. "detail:a:b" restores Detail("a:b").
            value.startsWith("detail:") -> Screen.Detail(value.removePrefix("detail:"))
            else -> Screen.Home
        }
    },
)

/**
 * Root composable — the top-level UI host.
 *
 * Owns:
 *  - Screen navigation state (Home → Recording → Detail).
 *  - Runtime RECORD_AUDIO permission gate — requested before a recording starts.
 *  - POST_NOTIFICATIONS request (Android 13+) — its result is ignored.
 *  - A [LaunchedEffect] that keeps the session list fresh after a recording stops.
 */
@Composable
fun AppRoot() {
    val ctx = LocalContext.current
    // Built from the application context so the repository does not hold the activity; plain
    // remember means a new instance is created when the activity is recreated.
    val repo = remember { SessionRepository(ctx.applicationContext) }

    // Session list: loaded once on first composition, refreshed after stopping.
    var sessions by remember { mutableStateOf(repo.listSessions()) }

    // Live recording state collected from the global RecordingController singleton.
    val activeEntry by RecordingController.activeSession.collectAsState()
    // collectAsState without an initial value reads these as StateFlows, and every emission
    // recomposes AppRoot, including the current screen branch.
    val recState by RecordingController.state.collectAsState()
    val level by RecordingController.level.collectAsState()
    val waveform by RecordingController.waveform.collectAsState()
    val events by RecordingController.recentEvents.collectAsState()
    val chunkCount by RecordingController.chunkCount.collectAsState()

    // Starts on Home and is restored through ScreenSaver after recreation.
    var screen by rememberSaveable(stateSaver = ScreenSaver) { mutableStateOf<Screen>(Screen.Home) }

    // Permission gate. RECORD_AUDIO is requested only when the user taps Start.
    var pendingStart by rememberSaveable { mutableStateOf(false) }
    // Saveable, like pendingStart, so a denial or a pending start survives recreation while the
    // system permission dialog is showing.
    var permissionDenied by rememberSaveable { mutableStateOf(false) }
    // Recomputed on every composition rather than stored, so a permission granted outside the app
    // is picked up on the next recomposition.
    val hasMic = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    // Result handler for the mic request; a pending start runs only on grant, while a denial
    // clears the pending flag so a later grant does not start recording unprompted.
    val audioPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            permissionDenied = false
            if (pendingStart) {
                pendingStart = false
                // The session list is reloaded right after starting so the new session is listed.
                startSession(repo, ctx, screen) { screen = it }
                sessions = repo.listSessions()
            }
        } else {
            pendingStart = false
            // With the mic still missing, this switches Home to PermissionDeniedScreen.
            permissionDenied = true
        }
    }

    // Notifications permission (Android 13+), requested alongside the mic;
    // the result is ignored.
    val notifPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Mount: if a live session exists in the repository, jump straight into it.
    LaunchedEffect(Unit) {
        // Runs once per composition, including after activity recreation; it refreshes the list
        // when the repository reports an open session.
        val open = repo.activeSession()
        if (open != null) {
            sessions = repo.listSessions()
            // An open session is resumed on screen only while the controller is not IDLE;
            // otherwise the user stays on Home.
            if (RecordingController.state.value != RecordingState.IDLE) screen = Screen.Recording
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(NightDeep),
        contentAlignment = Alignment.TopStart,
    ) {
        // s is the smart-cast screen, used by the Detail branch to read sessionId.
        when (val s = screen) {
            Screen.Home -> {
                // Both conditions are required: if the permission is later granted elsewhere,
                // hasMic turns true and normal Home shows even though permissionDenied is still
                // set.
                if (!hasMic && permissionDenied) {
                    // Retry does not set pendingStart, so granting here returns to Home and the
                    // user must tap Start again.
                    PermissionDeniedScreen(onRetry = {
                        permissionDenied = false
                        audioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    })
                } else {
                    // Without the mic, the start is deferred to the permission callback; with it,
                    // the session starts at once.
                    val startAction = {
                        if (!hasMic) {
                            pendingStart = true
                            audioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            // Notifications need a runtime request only on API 33 and above, so
                            // older versions skip it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        } else {
                            startSession(repo, ctx, screen) { screen = it }
                            sessions = repo.listSessions()
                        }
                    }
                    // activeEntry falls back to the repository's open session when the controller
                    // has not published one.
                    HomeScreen(
                        repo = repo,
                        sessions = sessions,
                        activeEntry = activeEntry ?: repo.activeSession(),
                        onStartRecording = startAction,
                        onOpenSession = { entry ->
                            screen = if (entry.endedAt == null) Screen.Recording else Screen.Detail(entry.id)
                        },
                        onRename = { entry, name ->
                            repo.rename(entry.id, name)
                            sessions = repo.listSessions()
                        },
                        onDeleteSession = { entry ->
                            repo.delete(entry.id)
                            sessions = repo.listSessions()
                        },
                    )
                }
            }

            // Sessions opened from Home with endedAt null also arrive here.
            Screen.Recording -> {
                val entry = activeEntry ?: repo.activeSession()
                // An open session with an IDLE controller does not stay here; it is sent back to
                // Home.
                if (entry == null || recState == RecordingState.IDLE) {
                    // Navigating inside an effect keeps the screen-state write out of the
                    // composition pass itself.
                    LaunchedEffect(Unit) {
                        sessions = repo.listSessions()
                        screen = Screen.Home
                    }
                } else {
                    // Stop only signals the controller; once the state becomes IDLE, the check
                    // above returns the UI to Home on a later composition.
                    RecordingScreen(
                        entry = entry,
                        state = recState,
                        level = level,
                        waveform = waveform,
                        recentEvents = events,
                        chunkCount = chunkCount,
                        onPause = { RecordingController.pause(ctx) },
                        onResume = { RecordingController.resume(ctx) },
                        onStop = { RecordingController.stop(ctx) },
                        onDone = {
                            screen = Screen.Home
                            sessions = repo.listSessions()
                        },
                    )
                }
            }

            is Screen.Detail -> {
                // Re-key on `sessions` so a rename is visible.
                val full = remember(s.sessionId, sessions) { repo.readSession(s.sessionId) }
                // A session that can no longer be read, for example after deletion, falls back to
                // Home.
                if (full == null) {
                    LaunchedEffect(Unit) { screen = Screen.Home }
                } else {
                    // Detail deletes switch to Home in the same step as the list refresh, so
                    // Detail does not reread the deleted id first.
                    DetailScreen(
                        repo = repo,
                        session = full,
                        onBack = {
                            screen = Screen.Home
                            sessions = repo.listSessions()
                        },
                        onRename = { entry, name ->
                            repo.rename(entry.id, name)
                            sessions = repo.listSessions()
                        },
                        onDeleteSession = { entry ->
                            repo.delete(entry.id)
                            sessions = repo.listSessions()
                            screen = Screen.Home
                        },
                    )
                }
            }
        }
    }

    // Whenever recording stops, refresh the list so the saved session appears immediately.
    LaunchedEffect(recState) {
        // Keyed on recState, this also runs on first composition, so an idle start reloads the
        // list once more after the initial load.
        if (recState == RecordingState.IDLE) sessions = repo.listSessions()
    }
}

/**
 * Kick off a new session and navigate to Recording.
 */
private fun startSession(
    repo: SessionRepository,
    ctx: Context,
    currentScreen: Screen,
    setScreen: (Screen) -> Unit,
) {
    // The controller receives the repository it uses to create the session, then the screen moves
    // to Recording; callers refresh the list afterwards.
    RecordingController.startSession(ctx, repo)
    setScreen(Screen.Recording)
}

/**
 * Full-screen explanation shown when RECORD_AUDIO is denied, with a button
 * that requests the permission again.
 */
@Composable
private fun PermissionDeniedScreen(onRetry: () -> Unit) {
    // Vertical gradient backdrop with the content centred.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(NightDeep, NightMid, NightDeep))),
        contentAlignment = Alignment.Center,
    ) {
        // Icon, title, message and button are stacked top to bottom inside 32 dp padding.
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Filled.Mic,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MoonGlow,
            )
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(R.string.perm_title),
                color = OnNight,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.perm_message),
                color = OnNightMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(20.dp))
            // A full-width 56 dp button that hands control back to AppRoot's retry lambda, which
            // requests RECORD_AUDIO again.
            Button(
                onClick = onRetry,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MoonGlow,
                    contentColor = NightDeep,
                ),
            ) {
                // The label comes from string resources, like the title and message above.
                Text(stringResource(R.string.perm_grant), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
