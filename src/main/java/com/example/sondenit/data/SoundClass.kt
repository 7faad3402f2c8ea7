/*
 * Classifications an audio chunk can carry; SessionStatsComputer counts them for signals.
 */
package com.example.sondenit.data

enum class SoundClass { SPEECH, COUGH, MOVEMENT, SNORE, NOISE, UNKNOWN }
