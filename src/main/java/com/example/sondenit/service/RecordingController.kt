package com.example.sondenit.service

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.example.sondenit.data.SessionEvent
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.data.SleepSession
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The night being recorded, shared by the UI and RecordingService.
 */
object RecordingController {
    val activeSession = MutableStateFlow<SleepSession?>(null)
    val state = MutableStateFlow(RecordingState.IDLE)
    val level = MutableStateFlow(0f)
    /** The levels of the latest frames, oldest first. */
    val waveform = MutableStateFlow<List<Float>>(emptyList())
    val recentEvents = MutableStateFlow<List<SessionEvent>>(emptyList())
    val chunkCount = MutableStateFlow(0)

    internal var repo: SessionRepository? = null
        private set

    fun startSession(ctx: Context, repo: SessionRepository) {
        val session = repo.createSession(System.currentTimeMillis())
        this.repo = repo
        activeSession.value = session
        recentEvents.value = emptyList()
        chunkCount.value = 0
        log(SessionEvent.SessionStart(session.startedAt))
        state.value = RecordingState.RECORDING
        ContextCompat.startForegroundService(ctx, Intent(ctx, RecordingService::class.java))
    }

    fun pause(ctx: Context) {
        log(SessionEvent.Pause(System.currentTimeMillis()))
        state.value = RecordingState.PAUSED
    }

    fun resume(ctx: Context) {
        log(SessionEvent.Resume(System.currentTimeMillis()))
        state.value = RecordingState.RECORDING
    }

    fun stop(ctx: Context) {
        val session = activeSession.value ?: return
        val now = System.currentTimeMillis()
        log(SessionEvent.SessionEnd(now))
        repo?.endSession(session.id, now)
        ctx.stopService(Intent(ctx, RecordingService::class.java))
        state.value = RecordingState.IDLE
        activeSession.value = null
    }

    /**
     * Stores the event in the active session and keeps the latest ones for the Recording screen.
     */
    @Synchronized
    internal fun log(event: SessionEvent) {
        val session = activeSession.value ?: return
        repo?.appendEvent(session.id, event)
        recentEvents.value = (recentEvents.value + event).takeLast(RECENT_EVENTS)
    }

    private const val RECENT_EVENTS = 20
}
