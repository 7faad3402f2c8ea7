package com.example.sondenit.data

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.UUID

/**
 * Each session lives in its own folder under filesDir/sessions: session.json, events.jsonl (one
 * event a line, appended as it happens) and the WAV chunks.
 */
class SessionRepository(context: Context) {
    private val root = File(context.filesDir, "sessions")

    private fun dir(id: String) = File(root, id)

    private fun write(session: SleepSession) {
        dir(session.id).mkdirs()
        File(dir(session.id), "session.json").writeText(session.toJson().toString())
    }

    fun readSession(id: String): SleepSession? {
        val file = File(dir(id), "session.json")
        return if (file.isFile) SleepSession.fromJson(JSONObject(file.readText())) else null
    }

    /**
     * Newest first.
     */
    fun listSessions(): List<SleepSession> =
        root.list().orEmpty().mapNotNull { readSession(it) }.sortedByDescending { it.startedAt }

    fun activeSession(): SleepSession? = listSessions().firstOrNull { it.isActive }

    /**
     * The default name is the start's date and time in the device's locale.
     */
    fun createSession(startedAt: Long): SleepSession {
        val name = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(startedAt))
        return SleepSession(UUID.randomUUID().toString(), name, startedAt, null, System.currentTimeMillis())
            .also { write(it) }
    }

    fun rename(id: String, name: String) {
        readSession(id)?.let { write(it.copy(displayName = name)) }
    }

    fun endSession(id: String, endedAt: Long) {
        readSession(id)?.let { write(it.copy(endedAt = endedAt)) }
    }

    fun delete(id: String) {
        dir(id).deleteRecursively()
    }

    fun appendEvent(id: String, event: SessionEvent) {
        File(dir(id), "events.jsonl").appendText(event.toJson().toString() + "\n")
    }

    fun readEvents(id: String): List<SessionEvent> {
        val file = File(dir(id), "events.jsonl")
        if (!file.isFile) return emptyList()
        // A chunk is logged when its sound ends but stamped with its start, so lines can be out of order.
        return file.readLines().filter { it.isNotBlank() }.map { SessionEvent.fromJson(JSONObject(it)) }
            .sortedBy { it.timestamp }
    }

    /**
     * The file of a chunk, by the name its AudioChunk event holds.
     */
    fun chunkFile(id: String, name: String) = File(dir(id), name)

    fun readStats(id: String): SessionStats? {
        val session = readSession(id) ?: return null
        return SessionStatsComputer.compute(readEvents(id), fallbackEnd = session.endedAt)
    }
}
