package com.example.sondenit.ui.screens

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.sondenit.R
import com.example.sondenit.data.DetectedSignal
import com.example.sondenit.data.SessionEvent
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.data.SessionStatsComputer
import com.example.sondenit.data.SleepPhase
import com.example.sondenit.data.SleepSession
import com.example.sondenit.ui.components.EventRow
import com.example.sondenit.ui.components.durationText
import com.example.sondenit.ui.theme.MoonGlow
import com.example.sondenit.ui.theme.NightSurface
import com.example.sondenit.ui.theme.OnNight
import com.example.sondenit.ui.theme.OnNightMuted

@Composable
fun DetailScreen(
    repo: SessionRepository,
    session: SleepSession,
    onBack: () -> Unit,
    onRename: (SleepSession, String) -> Unit,
    onDeleteSession: (SleepSession) -> Unit,
) {
    val events = remember(session.id) { repo.readEvents(session.id) }
    val stats = remember(session.id) { SessionStatsComputer.compute(events, fallbackEnd = session.endedAt) }
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var playing by remember { mutableStateOf<SessionEvent.AudioChunk?>(null) }
    val player = remember { MediaPlayer().apply { setOnCompletionListener { playing = null } } }
    DisposableEffect(player) { onDispose { player.release() } }

    fun toggle(chunk: SessionEvent.AudioChunk) {
        player.reset()
        if (playing == chunk) {
            playing = null
            return
        }
        player.setDataSource(repo.chunkFile(session.id, chunk.file).path)
        player.prepare()
        player.start()
        playing = chunk
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = DetailScreenSingletons.backIcon)
                Text(
                    session.displayName,
                    color = OnNight,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = { renaming = true }, content = DetailScreenSingletons.editIcon)
                IconButton(onClick = { deleting = true }, content = DetailScreenSingletons.deleteIcon)
            }
        }
        item {
            Section(R.string.session_summary) {
                val quality = when {
                    stats.sleepScore >= 70 -> R.string.quality_good
                    stats.sleepScore >= 40 -> R.string.quality_fair
                    else -> R.string.quality_poor
                }
                StatLine(stringResource(R.string.quality), "${stats.sleepScore} · ${stringResource(quality)}")
                StatLine(stringResource(R.string.hours_slept), durationText(stats.activeSeconds * 1000))
                StatLine(stringResource(R.string.ambient_avg), "%.1f dB".format(stats.avgAmbientDb))
                StatLine(stringResource(R.string.noise_events), "${stats.soundEvents}")
                StatLine(stringResource(R.string.interruptions), "${stats.disturbances}")
                StatLine(stringResource(R.string.screen_events), "${stats.movementCount}")
            }
        }
        item {
            Section(R.string.phases) {
                for (phase in SleepPhase.entries) {
                    val label = when (phase) {
                        SleepPhase.AWAKE -> R.string.phase_awake
                        SleepPhase.LIGHT -> R.string.phase_light
                        SleepPhase.DEEP -> R.string.phase_deep
                        SleepPhase.REM -> R.string.phase_rem
                    }
                    StatLine(stringResource(label), durationText(stats.phaseDistribution[phase] ?: 0L))
                }
            }
        }
        item {
            Section(R.string.signals) {
                if (stats.signals.isEmpty()) Text(stringResource(R.string.no_signals), color = OnNightMuted)
                for (signal in stats.signals) {
                    val label = when (signal) {
                        DetectedSignal.SPEECH -> R.string.signal_speech
                        DetectedSignal.COUGH -> R.string.signal_cough
                        DetectedSignal.MOVEMENT -> R.string.signal_movement
                        DetectedSignal.SNORE -> R.string.signal_snore
                        DetectedSignal.IRREGULAR_BREATHING -> R.string.signal_breathing
                    }
                    Text(stringResource(label), color = MoonGlow)
                }
            }
        }
        item(content = DetailScreenSingletons.timelineHeader)
        items(events) { e ->
            Column(Modifier.padding(horizontal = 20.dp)) {
                EventRow(e) {
                    if (e is SessionEvent.AudioChunk) {
                        TextButton(onClick = { toggle(e) }) {
                            Text(stringResource(if (playing == e) R.string.stop_chunk else R.string.play_chunk))
                        }
                    }
                }
            }
        }
    }

    if (renaming) {
        RenameDialog(
            session = session,
            title = DetailScreenSingletons.renameDialogTitle,
            saveText = DetailScreenSingletons.renameSaveText,
            onDismiss = { renaming = false },
            onSave = { onRename(session, it) },
        ) {
            TextButton(onClick = { renaming = false }, content = DetailScreenSingletons.renameCancelText)
        }
    }
    if (deleting) {
        ConfirmDialog(
            title = DetailScreenSingletons.deleteDialogTitle,
            text = DetailScreenSingletons.deleteDialogMessage,
            yesText = DetailScreenSingletons.deleteYesText,
            cancelText = DetailScreenSingletons.deleteCancelText,
            onDismiss = { deleting = false },
            onConfirm = { onDeleteSession(session) },
        )
    }
}

@Composable
private fun Section(title: Int, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(NightSurface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(stringResource(title), color = OnNight, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

@Composable
private fun StatLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = OnNightMuted, modifier = Modifier.weight(1f))
        Text(value, color = OnNight)
    }
}
