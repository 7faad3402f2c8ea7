/*
 * Runs plain JVM tests of SessionStatsComputer.compute over hand-built event lists. They cover how
 * pauses are closed, how time buckets turn into sleep phases and a score, the cap on the noise
 * penalty, the count thresholds for each detected signal, and snore timing.
 */
package com.example.sondenit.data

import com.example.sondenit.data.SessionEvent.AudioChunk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionStatsComputerTest {
    /**
     * The ambient level is fixed at 30 dB, so rise is how far the chunk peaks above ambient.
     */
    private fun chunk(at: Long, rise: Float, sound: SoundClass = SoundClass.NOISE) = AudioChunk(at, 30f, 30f + rise, sound, "c.wav")

    @Test
    fun pausesCloseOnResumeAndOnSessionEndButNotWhenNeverClosed() {
        // The first pause runs from 100_000 to 200_000 and the second, closed by SessionEnd, from
        // 400_000 to 500_000: 100 s + 100 s = 200 s paused, which leaves 300 s active of the 500
        // s.
        val closed = SessionStatsComputer.compute(
            listOf(
                SessionEvent.SessionStart(0), SessionEvent.Pause(100_000), SessionEvent.Resume(200_000),
                SessionEvent.Pause(400_000), SessionEvent.SessionEnd(500_000),
            )
        )
        assertEquals(200L, closed.pausedSeconds)
        assertEquals(300L, closed.activeSeconds)

        // With no SessionEnd, the duration runs to fallbackEnd, and the pause that never closed
        // adds no paused time.
        val open = SessionStatsComputer.compute(listOf(SessionEvent.SessionStart(0), SessionEvent.Pause(100_000)), fallbackEnd = 1_000_000)
        assertEquals(0L, open.pausedSeconds)
        assertEquals(1_000L, open.durationSeconds)
    }

    @Test
    fun phasesComeFromBucketIntensityPausedBucketsAreAwakeAndTheScoreFollows() {
        val stats = SessionStatsComputer.compute(
            listOf(
                SessionEvent.SessionStart(0),
                chunk(100_000, 0f), // bucket 0: intensity 1, LIGHT
                chunk(400_000, 20f), // bucket 1: intensity 2, REM; bucket 2 stays DEEP
                SessionEvent.ScreenOn(1_000_000), SessionEvent.ScreenOff(1_100_000), // bucket 3: 4, AWAKE
                SessionEvent.Pause(1_250_000), SessionEvent.Resume(1_260_000), // bucket 4: paused, 200_000 long
                SessionEvent.SessionEnd(1_400_000),
            )
        )
        // Buckets 0 to 3 are 300_000 ms each. AWAKE's 500_000 is bucket 3's 300_000 plus the
        // paused bucket 4's 200_000.
        assertEquals(
            mapOf(SleepPhase.LIGHT to 300_000L, SleepPhase.REM to 300_000L, SleepPhase.DEEP to 300_000L, SleepPhase.AWAKE to 500_000L),
            stats.phaseDistribution,
        )
        // rest 600_000 of 1_390_000 active is 43; one loud chunk and one screen bucket cost 4 + 4 + 2.
        assertEquals(63, stats.sleepScore)
        assertEquals(2, stats.disturbances)
    }

    @Test
    fun thePenaltyIsCappedAt60() {
        // All 20 chunks fall in the first 20 seconds, so they share bucket 0; every other bucket
        // is quiet.
        val loud = (1..20).map { chunk(it * 1_000L, 20f) }
        val stats = SessionStatsComputer.compute(listOf(SessionEvent.SessionStart(0)) + loud + SessionEvent.SessionEnd(3_600_000))
        // 11 of 12 buckets DEEP is 91; 20 loud chunks would cost 80.
        assertEquals(61, stats.sleepScore)
    }

    @Test
    fun signalsAppearAtTheirThresholds() {
        // Builds n quiet chunks (rise 5) per class, one minute apart, and sorts them into time
        // order.
        fun signals(vararg counts: Pair<SoundClass, Int>) = SessionStatsComputer.compute(
            counts.flatMap { (sound, n) -> List(n) { chunk(it * 60_000L, 5f, sound) } }.sortedBy { it.timestamp }
        ).signals.toSet()

        // These counts are the minimum for each signal. One chunk fewer of speech, movement or
        // snore must give no signals.
        assertEquals(
            setOf(DetectedSignal.SPEECH, DetectedSignal.COUGH, DetectedSignal.MOVEMENT, DetectedSignal.SNORE),
            signals(SoundClass.SPEECH to 2, SoundClass.COUGH to 1, SoundClass.MOVEMENT to 3, SoundClass.SNORE to 3),
        )
        assertEquals(emptySet<DetectedSignal>(), signals(SoundClass.SPEECH to 1, SoundClass.MOVEMENT to 2, SoundClass.SNORE to 2))
    }

    @Test
    fun irregularSnoreIntervalsSignalIrregularBreathing() {
        // There are no session events here, only snores: one series evenly spaced a minute apart,
        // and one with gaps of 10 s, 190 s, 10 s and 390 s.
        fun snores(vararg at: Long) = SessionStatsComputer.compute(at.map { chunk(it, 5f, SoundClass.SNORE) }).signals
        assertTrue(DetectedSignal.IRREGULAR_BREATHING !in snores(0, 60_000, 120_000, 180_000, 240_000))
        assertTrue(DetectedSignal.IRREGULAR_BREATHING in snores(0, 10_000, 200_000, 210_000, 600_000))
    }

    @Test
    fun noEventsGiveEmptyStats() {
        // Without events, only fallbackEnd is known, yet every figure stays at zero.
        val stats = SessionStatsComputer.compute(emptyList(), fallbackEnd = 5_000)
        assertEquals(0L, stats.durationSeconds)
        assertEquals(0, stats.sleepScore)
        assertTrue(stats.phaseDistribution.isEmpty())
    }
}
