/*
 * Checks on Robolectric that sessions, events, names and chunk files written by one
 * SessionRepository are read back by a fresh one on the same context. It also checks that
 * SleepSession and each SessionEvent type convert to JSON and back without loss.
 */
package com.example.sondenit.data

import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun sessionsAndEventsOutliveTheRepository() {
        // Creates two sessions: older is ended with events, and newer is left open with one chunk
        // file.
        val first = SessionRepository(context)
        val older = first.createSession(1_000)
        val newer = first.createSession(2_000)
        val events = listOf(SessionEvent.SessionStart(1_000), SessionEvent.SessionEnd(9_000))
        events.forEach { first.appendEvent(older.id, it) }
        first.endSession(older.id, 9_000)
        first.chunkFile(newer.id, "chunk_1.wav").writeBytes(ByteArray(44))

        val again = SessionRepository(context)
        // A new instance must list newest first by start time and must report the unended session
        // as active.
        assertEquals(listOf(newer.id, older.id), again.listSessions().map { it.id })
        assertEquals(newer.id, again.activeSession()?.id)
        assertEquals(events, again.readEvents(older.id))
        // The session ran from 1_000 ms to 9_000 ms, which gives 8 seconds.
        assertEquals(8L, again.readStats(older.id)?.durationSeconds)

        again.rename(older.id, "Monday")
        assertEquals("Monday", SessionRepository(context).readSession(older.id)?.displayName)
        again.delete(newer.id)
        // Deleting removes the session's whole chunk directory, not only its record.
        assertFalse(again.chunkFile(newer.id, "chunk_1.wav").parentFile!!.exists())
        assertNull(again.readSession(newer.id))
        assertNull(again.activeSession())
    }

    @Test
    fun sessionsAndEventsRoundTripThroughJson() {
        // Covers both a null endedAt and a set one.
        for (session in listOf(SleepSession("a", "Night", 1, null, 2), SleepSession("b", "Night", 1, 5, 2))) {
            assertEquals(session, SleepSession.fromJson(JSONObject(session.toJson().toString())))
        }
        val events = listOf(
            SessionEvent.SessionStart(1), SessionEvent.SessionEnd(2), SessionEvent.Pause(3), SessionEvent.Resume(4),
            SessionEvent.ScreenOn(5), SessionEvent.ScreenOff(6), SessionEvent.AudioChunk(7, 21.5f, 40.25f, SoundClass.SNORE, "chunk_1.wav"),
        )
        for (event in events) assertEquals(event, SessionEvent.fromJson(JSONObject(event.toJson().toString())))
    }
}
