/*
 * Sleep stages that SessionStatsComputer assigns to each 5-minute bucket.
 */
package com.example.sondenit.data

enum class SleepPhase { AWAKE, LIGHT, DEEP, REM }
