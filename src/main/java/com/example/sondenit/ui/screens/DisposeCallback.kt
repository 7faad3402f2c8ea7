package com.example.sondenit.ui.screens

import androidx.compose.runtime.DisposableEffectResult

// Runs the given block when the effect leaves the composition.
private class DisposeCallback(
    private val block: () -> Unit
) : DisposableEffectResult {
    /**
     * Compose calls this once, when the effect leaves composition or its keys change.
     */
    override fun dispose() = block()
}
