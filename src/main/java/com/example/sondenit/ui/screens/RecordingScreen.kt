/*
 * Shows a session while it is being recorded: the status, the elapsed time, a live level bar, a
 * waveform of recent levels, the chunk count and the recent events, plus Pause or Resume and Stop
 * controls. All of these values come in as parameters and every action goes out through callbacks,
 * so the screen keeps only one piece of its own state, the flag for the stop confirmation. Stop
 * does not act at once. It raises that flag, which shows a dialog, and only the dialog's confirm
 * button calls onStop.
 */
package com.example.sondenit.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.sondenit.R
import com.example.sondenit.data.SessionEvent
import com.example.sondenit.data.SleepSession
import com.example.sondenit.service.RecordingState
import com.example.sondenit.ui.components.EventRow
import com.example.sondenit.ui.components.durationText
import com.example.sondenit.ui.theme.DangerRed
import com.example.sondenit.ui.theme.Lavender
import com.example.sondenit.ui.theme.MoonGlow
import com.example.sondenit.ui.theme.NightDeep
import com.example.sondenit.ui.theme.NightSurface
import com.example.sondenit.ui.theme.OnNight
import com.example.sondenit.ui.theme.OnNightMuted

/** Levels are 20·log10 of a 16-bit RMS, so full scale is about 90 dB. */
private const val FULL_SCALE_DB = 90f

/**
 * Stateless about recording: each update to level, waveform, recentEvents or chunkCount recomposes
 * the screen with the new values, and the screen holds no copy of them.
 */
@Composable
fun RecordingScreen(
    entry: SleepSession,
    state: RecordingState,
    level: Float,
    waveform: List<Float>,
    recentEvents: List<SessionEvent>,
    chunkCount: Int,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onStop: () -> Unit,
    onDone: () -> Unit,
) {
    // Survives recomposition but not leaving the screen; it is true only between a Stop tap and
    // the dialog closing.
    var confirmStop by remember { mutableStateOf(false) }
    // Only PAUSED counts as paused; every other state shows Listening and offers Pause.
    val paused = state == RecordingState.PAUSED

    Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Back only calls onDone; it does not stop or pause the recording.
        IconButton(onClick = onDone, content = RecordingScreenSingletons.backIcon)
        Text(
            stringResource(R.string.session_in_progress),
            color = OnNight,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        // The status text and its colour both come from the same paused flag, so they change
        // together.
        Text(stringResource(if (paused) R.string.paused else R.string.listening), color = if (paused) OnNightMuted else MoonGlow)
        // Each level update recomposes this screen, which keeps elapsed current without a timer.
        Text("${stringResource(R.string.elapsed)}: ${durationText(System.currentTimeMillis() - entry.startedAt)}", color = OnNight)
        // A level is turned into a 0..1 fraction of the 90 dB full scale. For example, 45 dB fills
        // half the bar, negative levels show empty, and anything above 90 dB shows full.
        LinearProgressIndicator(
            progress = { (level / FULL_SCALE_DB).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            color = MoonGlow,
            trackColor = NightSurface,
        )
        // Draws one vertical bar per waveform value, side by side across the full width, each
        // centred on the canvas's middle line.
        Canvas(Modifier.fillMaxWidth().height(64.dp)) {
            // maxOf(..., 1) prevents division by zero when waveform is empty; in that case the
            // loop below draws nothing.
            val step = size.width / maxOf(waveform.size, 1)
            // For example, at width 300 px with 100 values, step is 3. Bar 0 sits at x = 1.5 with
            // a stroke of 1.8 px. A 45 dB value on the 64 dp canvas gets half = 64 × 0.5 / 2, so
            // it spans from a quarter to three quarters of the height.
            waveform.forEachIndexed { i, db ->
                val half = size.height * (db / FULL_SCALE_DB).coerceIn(0.02f, 1f) / 2
                // Places the bar at the centre of its slot, not at the slot's left edge.
                val x = i * step + step / 2
                // A stroke of 60% of the slot leaves a 40% gap between neighbouring bars.
                drawLine(Lavender, Offset(x, size.height / 2 - half), Offset(x, size.height / 2 + half), strokeWidth = step * 0.6f)
            }
        }
        // chunkCount is formatted into the string resource, so its wording and position come from
        // the resource.
        Text(stringResource(R.string.recording_chunk, chunkCount), color = OnNight)
        Text(stringResource(R.string.recent_events), color = OnNightMuted, fontWeight = FontWeight.SemiBold)
        // weight(1f) gives the list all the height left over, which keeps the buttons pinned to
        // the bottom of the column.
        LazyColumn(Modifier.weight(1f)) {
            // asReversed shows the last element of recentEvents first.
            items(recentEvents.asReversed()) { EventRow(it) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // One button serves as both Pause and Resume; its callback and label both follow
            // paused.
            Button(
                onClick = if (paused) onResume else onPause,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = MoonGlow, contentColor = NightDeep),
            ) {
                Text(stringResource(if (paused) R.string.resume else R.string.pause))
            }
            // Only raises the flag; onStop is reached through the dialog below.
            Button(
                onClick = { confirmStop = true },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = DangerRed, contentColor = NightDeep),
            ) {
                Text(stringResource(R.string.stop))
            }
        }
    }

    // Drawn outside the Column, so the dialog overlays the whole screen. Dismissing it clears the
    // flag and keeps recording, while confirming hands off to onStop.
    if (confirmStop) {
        ConfirmDialog(
            title = RecordingScreenSingletons.confirmStopTitle,
            text = RecordingScreenSingletons.confirmStopMessage,
            yesText = RecordingScreenSingletons.confirmStopYesText,
            cancelText = RecordingScreenSingletons.confirmStopCancelText,
            onDismiss = { confirmStop = false },
            onConfirm = onStop,
        )
    }
}
