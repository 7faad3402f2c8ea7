package com.example.sondenit.service

import com.example.sondenit.data.SoundClass
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Plain rules on a sound's length, zero-crossing rate (about twice its pitch for a tone, near half
 * the sample rate for broadband noise) and loudness above the room's ambient level.
 */
object SoundClassifier {
    const val SAMPLE_RATE = 16_000

    /**
     * 20·log10 of the RMS of samples[from until from + n]; silence is 0.
     */
    fun levelDb(samples: ShortArray, from: Int = 0, n: Int = samples.size): Float {
        var sum = 0.0
        for (i in from until from + n) sum += samples[i].toDouble() * samples[i]
        return (20 * log10(max(sqrt(sum / max(n, 1)), 1.0))).toFloat()
    }

    fun classify(samples: ShortArray, ambientDb: Float): SoundClass {
        val seconds = samples.size.toFloat() / SAMPLE_RATE
        if (seconds < 0.15f) return SoundClass.UNKNOWN
        var crossings = 0
        for (i in 1 until samples.size) if ((samples[i - 1] < 0) != (samples[i] < 0)) crossings++
        val crossingRate = crossings / seconds
        val rise = levelDb(samples) - ambientDb
        return when {
            seconds < 0.6f && rise >= 25f -> SoundClass.COUGH
            crossingRate > 5000f -> SoundClass.MOVEMENT
            seconds >= 1f && crossingRate < 600f -> SoundClass.SNORE
            seconds >= 0.6f && crossingRate >= 600f -> SoundClass.SPEECH
            else -> SoundClass.NOISE
        }
    }
}
