/*
 * Renders one sleep session as a row in a lazy list. It takes the item at index i, derives its
 * duration and a remembered quality score, and gives SessionRow two remembered click callbacks:
 * one opens the session, the other writes its id into the shared renaming state.
 */
package com.example.sondenit.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.data.SleepSession
import com.example.sondenit.ui.components.SessionRow

@Composable
internal fun LazyItemScope.SessionItemContent(
    items: List<SleepSession>,
    i: Int,
    activeSession: SleepSession?,
    onOpenSession: (SleepSession) -> Unit,
    renaming: MutableState<String?>,
    repo: SessionRepository,
) {
    val s = items[i]
    // Null while the session is still running; otherwise end minus start, so a start of 1000 and
    // an end of 4000 give 3000.
    val durationMs = s.endedAt?.let { it - s.startedAt }
    // Stats are only read for finished sessions.
    // Keyed on endedAt too, so stats are read once a running session finishes.
    val quality = remember(s.id, s.endedAt) {
        if (s.endedAt != null) repo.readStats(s.id)?.sleepScore else null
    }
    SessionRow(
        s,
        durationMs,
        quality,
        activeSession?.id == s.id,
        remember(onOpenSession, s) { { onOpenSession(s) } },
        remember(renaming, s) { { renaming.value = s.id } },
    )
}
