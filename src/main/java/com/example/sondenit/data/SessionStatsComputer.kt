/*
 * Reduces a list of session events into one SessionStats. It takes the first event's timestamp as
 * the start and picks an end, sums the paused intervals, then splits the span into 5-minute
 * buckets. Each bucket's event-weighted intensity and its pause marks decide a sleep phase for
 * that bucket. Phase durations, loud chunks and screen-on buckets feed a 0–100 score, while class
 * counts and snore spacing yield the detected signals. compute is the single entry point and holds
 * no state between calls.
 */
package com.example.sondenit.data

import kotlin.math.sqrt

object SessionStatsComputer {

    fun compute(events: List<SessionEvent>, fallbackEnd: Long? = null): SessionStats {
        if (events.isEmpty()) return empty()

        val startedAt = events.first().timestamp
        // The end is the last SessionEnd if there is one, else fallbackEnd, else the last event's
        // timestamp.
        val end = events.lastOrNull { it is SessionEvent.SessionEnd }?.timestamp
            ?: fallbackEnd
            ?: events.last().timestamp
        val total = (end - startedAt).coerceAtLeast(0L)

        // Sum paused intervals
        var pausedStart: Long? = null
        var paused = 0L
        // A second Pause overwrites the open start, so only the later one counts; a pause never
        // closed by Resume or SessionEnd adds nothing.
        for (e in events) {
            when (e) {
                is SessionEvent.Pause -> pausedStart = e.timestamp
                is SessionEvent.Resume -> {
                    pausedStart?.let { paused += (e.timestamp - it).coerceAtLeast(0L) }
                    pausedStart = null
                }
                is SessionEvent.SessionEnd -> {
                    pausedStart?.let { paused += (e.timestamp - it).coerceAtLeast(0L) }
                    pausedStart = null
                }
                else -> {}
            }
        }
        val active = (total - paused).coerceAtLeast(0L)

        val chunks = events.filterIsInstance<SessionEvent.AudioChunk>()
        val classCounts = chunks.groupingBy { it.classification }.eachCount()
        val screenOnCount = events.count { it is SessionEvent.ScreenOn }
        val avgAmbient = if (chunks.isEmpty()) 0f else chunks.map { it.ambientDb }.average().toFloat()

        // Sleep score + staging: per-5-min intensity, paused = awake, screen-on = awake bump
        val bucketCount = ((total + 299_999) / 300_000).toInt().coerceAtLeast(1)
        // Rounds total up to whole 5-minute buckets with at least one, e.g. total 610,000 ms gives
        // 909,999 / 300,000 = 3 buckets.
        val intensity = FloatArray(bucketCount)
        val pausedBucket = BooleanArray(bucketCount)

        for (e in events) {
            // Clamping puts events before the start into bucket 0 and events after the end into
            // the last bucket.
            val elapsed = (e.timestamp - startedAt).coerceIn(0L, total)
            val idx = (elapsed / 300_000L).toInt().coerceIn(0, bucketCount - 1)
            when (e) {
                is SessionEvent.AudioChunk -> {
                    // Loudness above ambient adds weight, e.g. peak 50 dB over ambient 30 dB gives
                    // snr 20 and adds 2 to the bucket.
                    val snr = (e.peakDb - e.ambientDb).coerceAtLeast(0f)
                    intensity[idx] += 1f + (snr / 20f)
                }
                is SessionEvent.ScreenOn, is SessionEvent.ScreenOff -> intensity[idx] += 2f
                is SessionEvent.Pause, is SessionEvent.Resume -> intensity[idx] += 1f
                else -> {}
            }
        }

        // Buckets touched by a paused interval get marked as paused
        var pStart: Long? = null
        for (e in events) {
            when (e) {
                is SessionEvent.Pause -> pStart = e.timestamp
                is SessionEvent.Resume -> {
                    pStart?.let { ps ->
                        val from = ((ps - startedAt) / 300_000L).toInt().coerceIn(0, bucketCount - 1)
                        val to = ((e.timestamp - startedAt) / 300_000L).toInt().coerceIn(0, bucketCount - 1)
                        // Marks every bucket from pause start through resume inclusive; a pause
                        // closed only by SessionEnd is not marked here.
                        for (i in from..to) pausedBucket[i] = true
                    }
                    pStart = null
                }
                else -> {}
            }
        }

        val phaseDurations = mutableMapOf<SleepPhase, Long>().withDefault { 0L }
        for (i in 0 until bucketCount) {
            // The last bucket gets only the remainder, e.g. total 610,000 ms leaves 10,000 ms for
            // bucket 2, so the durations sum to total.
            val dur = if (i == bucketCount - 1) total - i * 300_000L else 300_000L
            if (pausedBucket[i]) { phaseDurations[SleepPhase.AWAKE] = phaseDurations.getValue(SleepPhase.AWAKE) + dur; continue }
            val v = intensity[i]
            // Thresholds apply from highest down, e.g. intensity 2.5 is REM and 0.5 is DEEP.
            val phase = when {
                v >= 4f -> SleepPhase.AWAKE
                v >= 2f -> SleepPhase.REM
                v >= 0.6f -> SleepPhase.LIGHT
                else -> SleepPhase.DEEP
            }
            phaseDurations[phase] = phaseDurations.getValue(phase) + dur
        }

        val wakingChunkCount = chunks.count { (it.peakDb - it.ambientDb) >= 12f }
        // Collected as a set, so several ScreenOn events in one 5-minute bucket count once.
        val screenWakeBuckets = events.filterIsInstance<SessionEvent.ScreenOn>()
            .mapTo(mutableSetOf()) { ((it.timestamp - startedAt) / 300_000L).toInt() }
        val totalSig = wakingChunkCount + screenWakeBuckets.size
        val restMs = phaseDurations.getValue(SleepPhase.DEEP) + phaseDurations.getValue(SleepPhase.REM)
        // The rest fraction divides by active time, although the phase durations add up to the
        // full total.
        val restFraction = if (active > 0) restMs.toFloat() / active else 0f
        // The penalty is capped at 60, e.g. rest 0.5, 3 loud chunks and 2 screen buckets give 50 -
        // min(5*4 + 2*2, 60) + 30 = 56.
        val score = ((restFraction * 100f).toInt() - minOf(totalSig * 4 + screenWakeBuckets.size * 2, 60) + 30)
            .coerceIn(0, 100)

        // Detected signals
        val signals = mutableListOf<DetectedSignal>()
        if ((classCounts[SoundClass.SPEECH] ?: 0) >= 2) signals.add(DetectedSignal.SPEECH)
        if ((classCounts[SoundClass.COUGH] ?: 0) >= 1) signals.add(DetectedSignal.COUGH)
        if ((classCounts[SoundClass.MOVEMENT] ?: 0) >= 3) signals.add(DetectedSignal.MOVEMENT)
        if ((classCounts[SoundClass.SNORE] ?: 0) >= 3) signals.add(DetectedSignal.SNORE)

        // Simple regularity heuristic: snore inter-arrival CV
        val snoreChunks = chunks.filter { it.classification == SoundClass.SNORE }
        // Needs at least 5 snore chunks (4 gaps); a coefficient of variation above 0.6 counts as
        // irregular.
        if (snoreChunks.size >= 5) {
            val intervals = snoreChunks.zipWithNext { a, b -> (b.timestamp - a.timestamp).toDouble() }
            val mean = intervals.average()
            val variance = intervals.map { (it - mean).let { d -> d * d } }.average()
            val sd = sqrt(variance)
            val cv = if (mean > 0) sd / mean else 0.0
            if (cv > 0.6) signals.add(DetectedSignal.IRREGULAR_BREATHING)
        }

        // Millisecond totals are truncated to whole seconds by integer division.
        return SessionStats(
            durationSeconds = total / 1000,
            activeSeconds = active / 1000,
            pausedSeconds = paused / 1000,
            soundEvents = chunks.size,
            classBreakdown = classCounts,
            movementCount = screenOnCount,
            disturbances = totalSig.coerceAtMost(999),
            avgAmbientDb = avgAmbient,
            phaseDistribution = phaseDurations,
            sleepScore = score,
            signals = signals,
        )
    }

    /**
     * Result for an empty event list, with every count and score at zero.
     */
    private fun empty() = SessionStats(
        durationSeconds = 0,
        activeSeconds = 0,
        pausedSeconds = 0,
        soundEvents = 0,
        classBreakdown = emptyMap(),
        movementCount = 0,
        disturbances = 0,
        avgAmbientDb = 0f,
        phaseDistribution = emptyMap(),
        sleepScore = 0,
        signals = emptyList(),
    )
}
