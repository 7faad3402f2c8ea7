/*
 * Classifies generated clips against a 20 dB ambient. Only the duration, frequency, amplitude and
 * the tone-or-noise choice vary, and each combination must land in its expected SoundClass.
 */
package com.example.sondenit.service

import com.example.sondenit.data.SoundClass
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

class SoundClassifierTest {
    /**
     * Generates seconds × SAMPLE_RATE samples of a sine wave at the given frequency and peak
     * amplitude.
     */
    private fun tone(seconds: Double, hz: Double, amplitude: Int) =
        ShortArray((seconds * SoundClassifier.SAMPLE_RATE).toInt()) { (amplitude * sin(2 * PI * hz * it / SoundClassifier.SAMPLE_RATE)).toInt().toShort() }

    /**
     * The fixed seed 7 makes the noise the same on every run.
     */
    private fun noise(seconds: Double, amplitude: Int) =
        Random(7).let { r -> ShortArray((seconds * SoundClassifier.SAMPLE_RATE).toInt()) { r.nextInt(-amplitude, amplitude).toShort() } }

    @Test
    fun eachClassFromItsOwnSamples() {
        val ambient = 20f
        // The same 100 Hz tone gives UNKNOWN at 0.1 s but SNORE at 1.5 s.
        assertEquals(SoundClass.UNKNOWN, SoundClassifier.classify(tone(0.1, 100.0, 3000), ambient))
        assertEquals(SoundClass.COUGH, SoundClassifier.classify(noise(0.3, 3000), ambient))
        assertEquals(SoundClass.MOVEMENT, SoundClassifier.classify(noise(1.0, 200), ambient))
        assertEquals(SoundClass.SNORE, SoundClassifier.classify(tone(1.5, 100.0, 3000), ambient))
        assertEquals(SoundClass.SPEECH, SoundClassifier.classify(tone(1.0, 500.0, 3000), ambient))
        assertEquals(SoundClass.NOISE, SoundClassifier.classify(tone(0.4, 500.0, 200), ambient))
    }
}
