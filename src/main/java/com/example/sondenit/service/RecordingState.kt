package com.example.sondenit.service

enum class RecordingState { IDLE, RECORDING, PAUSED }
