package com.example.sondenit.data

import org.json.JSONException
import org.json.JSONObject

/**
 * One moment of a night, stored as one JSON line in the session's event log.
 */
sealed class SessionEvent {
    abstract val timestamp: Long

    data class SessionStart(override val timestamp: Long) : SessionEvent()
    data class SessionEnd(override val timestamp: Long) : SessionEvent()
    data class Pause(override val timestamp: Long) : SessionEvent()
    data class Resume(override val timestamp: Long) : SessionEvent()
    data class ScreenOn(override val timestamp: Long) : SessionEvent()
    data class ScreenOff(override val timestamp: Long) : SessionEvent()

    /**
     * A sound cut from the night; file is the name of its WAV inside the session's folder.
     */
    data class AudioChunk(
        override val timestamp: Long,
        val ambientDb: Float,
        val peakDb: Float,
        val classification: SoundClass,
        val file: String,
    ) : SessionEvent()

    fun toJson(): JSONObject = JSONObject().also { json ->
        json.put("type", javaClass.simpleName)
        json.put("timestamp", timestamp)
        if (this is AudioChunk) {
            json.put("ambientDb", ambientDb.toDouble())
            json.put("peakDb", peakDb.toDouble())
            json.put("classification", classification.name)
            json.put("file", file)
        }
    }

    companion object {
        /**
         * This throws if the type is unknown or a field of its kind is missing.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SessionEvent {
            val t = json.getLong("timestamp")
            return when (val type = json.getString("type")) {
                "SessionStart" -> SessionStart(t)
                "SessionEnd" -> SessionEnd(t)
                "Pause" -> Pause(t)
                "Resume" -> Resume(t)
                "ScreenOn" -> ScreenOn(t)
                "ScreenOff" -> ScreenOff(t)
                "AudioChunk" -> AudioChunk(
                    timestamp = t,
                    ambientDb = json.getDouble("ambientDb").toFloat(),
                    peakDb = json.getDouble("peakDb").toFloat(),
                    classification = SoundClass.valueOf(json.getString("classification")),
                    file = json.getString("file"),
                )
                else -> throw JSONException("unknown event type $type")
            }
        }
    }
}
