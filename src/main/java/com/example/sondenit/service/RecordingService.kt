package com.example.sondenit.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.IBinder
import com.example.sondenit.R
import com.example.sondenit.data.SessionEvent
import com.example.sondenit.service.SoundClassifier.SAMPLE_RATE
import kotlinx.coroutines.flow.update
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max

/**
 * Listens through the night in the foreground: publishes each frame's level, follows the room's
 * ambient level on quiet frames, and saves every sound that rises RISE_DB above it as a WAV chunk
 * of the active session. Screen on/off is logged too. While paused nothing is logged.
 */
class RecordingService : Service() {
    @Volatile
    private var running = false
    private var worker: Thread? = null

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (RecordingController.state.value != RecordingState.RECORDING) return
            val now = System.currentTimeMillis()
            RecordingController.log(
                if (intent.action == Intent.ACTION_SCREEN_ON) SessionEvent.ScreenOn(now) else SessionEvent.ScreenOff(now)
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_LOW)
        channel.description = getString(R.string.notif_channel_desc)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_text))
            .setSmallIcon(R.drawable.ic_moon)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_ON).apply { addAction(Intent.ACTION_SCREEN_OFF) })
        running = true
        worker = Thread(::listen, "listen").apply { start() }
    }

    override fun onDestroy() {
        running = false
        worker?.join()
        unregisterReceiver(screenReceiver)
        super.onDestroy()
    }

    private fun listen() {
        val bufferBytes = max(
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
            FRAME * 2,
        )
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferBytes,
        )
        val frame = ShortArray(FRAME)
        val sound = ShortArray(FRAME * MAX_SOUND_FRAMES)
        var soundLength = 0
        var soundStart = 0L
        var peak = 0f
        var ambient = Float.NaN
        record.startRecording()
        try {
            while (running) {
                val n = record.read(frame, 0, FRAME)
                if (n <= 0) break
                val db = SoundClassifier.levelDb(frame, 0, n)
                RecordingController.level.value = db
                RecordingController.waveform.update { (it + db).takeLast(WAVEFORM_FRAMES) }
                if (RecordingController.state.value != RecordingState.RECORDING) {
                    soundLength = 0
                    continue
                }
                if (ambient.isNaN()) ambient = db
                val loud = db > ambient + RISE_DB
                if (loud) {
                    if (soundLength == 0) {
                        soundStart = System.currentTimeMillis()
                        peak = db
                    }
                    frame.copyInto(sound, soundLength, 0, n)
                    soundLength += n
                    peak = max(peak, db)
                } else if (soundLength == 0) {
                    ambient += (db - ambient) * AMBIENT_WEIGHT
                }
                if (soundLength > 0 && (!loud || soundLength + FRAME > sound.size)) {
                    save(sound.copyOf(soundLength), soundStart, ambient, peak)
                    soundLength = 0
                }
            }
        } finally {
            record.stop()
            record.release()
        }
    }

    private fun save(samples: ShortArray, start: Long, ambient: Float, peak: Float) {
        val session = RecordingController.activeSession.value ?: return
        val repo = RecordingController.repo ?: return
        val name = "chunk_${RecordingController.chunkCount.value + 1}.wav"
        writeWav(repo.chunkFile(session.id, name), samples)
        RecordingController.log(
            SessionEvent.AudioChunk(start, ambient, peak, SoundClassifier.classify(samples, ambient), name)
        )
        RecordingController.chunkCount.update { it + 1 }
    }

    private fun writeWav(file: File, samples: ShortArray) {
        val dataBytes = samples.size * 2
        val wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(dataBytes)
        samples.forEach { wav.putShort(it) }
        file.writeBytes(wav.array())
    }

    private companion object {
        const val CHANNEL_ID = "night"
        const val NOTIFICATION_ID = 1
        /** 100 ms of samples. */
        const val FRAME = SAMPLE_RATE / 10
        const val MAX_SOUND_FRAMES = 100
        const val WAVEFORM_FRAMES = 60
        const val RISE_DB = 10f
        const val AMBIENT_WEIGHT = 0.05f
    }
}
