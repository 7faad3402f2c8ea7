package com.example.sondenit.data

/**
 * The *Seconds fields hold seconds; phaseDistribution holds milliseconds, the unit of the event timestamps.
 */
data class SessionStats(
    val durationSeconds: Long,
    val activeSeconds: Long,
    val pausedSeconds: Long,
    val soundEvents: Int,
    val classBreakdown: Map<SoundClass, Int>,
    val movementCount: Int,
    val disturbances: Int,
    val avgAmbientDb: Float,
    val phaseDistribution: Map<SleepPhase, Long>,
    val sleepScore: Int,
    val signals: List<DetectedSignal>,
)
