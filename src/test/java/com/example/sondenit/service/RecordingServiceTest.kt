/*
 * Drives the real RecordingService under Robolectric with a fake microphone. ShadowAudioRecord
 * reads frames that the test queues, and falls back to a quiet hum whenever none are waiting. The
 * session is started through RecordingController, and the service is built from the intent that
 * the controller started. Two loud bursts must become two classified chunks with audio. Screen
 * changes must be logged, nothing may be logged while paused, and stopping must end the session
 * and the service.
 */
package com.example.sondenit.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.sondenit.R
import com.example.sondenit.data.SessionEvent
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.data.SoundClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class RecordingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Filled by the test thread and drained by the service's reader, one frame per read.
     */
    private val microphone = LinkedBlockingQueue<ShortArray>()

    /** 100 ms of a 100 Hz tone, or of noise. */
    private fun frame(amplitude: Int, noise: Boolean = false) = Random(amplitude).let { r ->
        ShortArray(1600) { i -> (if (noise) r.nextInt(-amplitude, amplitude) else (amplitude * sin(2 * PI * 100 * i / 16000)).toInt()).toShort() }
    }

    /** The room when nothing else is heard. */
    private val hum = frame(30)

    /**
     * Queues whole frames: 10 frames are one second of audio.
     */
    private fun play(count: Int, frame: ShortArray) = repeat(count) { microphone.put(frame) }

    /** Waits until the service has read every frame given so far. */
    private fun heard() {
        // Polls until the reader has taken every queued frame, giving up after 10 s. The extra 50
        // ms lets the last frame be processed.
        val until = System.currentTimeMillis() + 10_000
        while (microphone.isNotEmpty() && System.currentTimeMillis() < until) Thread.sleep(5)
        Thread.sleep(50)
    }

    @Test
    fun listensCutsClassifiedChunksLogsTheScreenAndStops() {
        // Each read takes the next queued frame, or hum if none arrives within 2 ms, and copies
        // its first size samples.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                (microphone.poll(2, TimeUnit.MILLISECONDS) ?: hum).copyInto(audioData, offset, 0, size)
                return size
            }
        })
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val repo = SessionRepository(app)
        RecordingController.startSession(app, repo)
        // Creates the service from the controller's start intent and delivers the start command
        // with startId 1.
        val service = Robolectric.buildService(RecordingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The foreground notification title shows the service went to the foreground.
        assertEquals(app.getString(R.string.notif_title), shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        // One second of 100 Hz tone and 0.3 s of noise, each surrounded by hum, must give two
        // chunks, expected as a snore and then a cough.
        play(10, hum); play(10, frame(3000)); play(5, hum); play(3, frame(3000, noise = true)); play(5, hum)
        heard()
        assertEquals(2, RecordingController.chunkCount.value)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Running the main looper delivers both screen broadcasts to the service.
        shadowOf(Looper.getMainLooper()).idle()

        // While paused, a loud second and a screen-off must produce neither a chunk nor an event.
        RecordingController.pause(app)
        play(10, frame(3000)); play(5, hum)
        heard()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        val session = RecordingController.activeSession.value!!
        RecordingController.stop(app)
        assertEquals(RecordingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()

        val events = repo.readEvents(session.id)
        assertEquals(
            listOf("SessionStart", "AudioChunk", "AudioChunk", "ScreenOff", "ScreenOn", "Pause", "SessionEnd"),
            events.map { it.javaClass.simpleName },
        )
        val chunks = events.filterIsInstance<SessionEvent.AudioChunk>()
        assertEquals(listOf(SoundClass.SNORE, SoundClass.COUGH), chunks.map { it.classification })
        // Every chunk must peak more than 10 dB above ambient and its file must be longer than a
        // 44-byte WAV header, which means it holds samples.
        assertTrue(chunks.all { it.peakDb > it.ambientDb + 10 && repo.chunkFile(session.id, it.file).length() > 44 })
        assertNotNull(repo.readSession(session.id)?.endedAt)
        assertEquals(RecordingState.IDLE, RecordingController.state.value)
    }
}
