package com.example.sondenit.data

enum class DetectedSignal { SPEECH, COUGH, MOVEMENT, SNORE, IRREGULAR_BREATHING }
