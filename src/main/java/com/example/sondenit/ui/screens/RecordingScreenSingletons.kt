/*
 * Keeps the stop-confirmation dialog texts and a back icon as composable lambdas allocated once,
 * so repeated recompositions hand the same references to their slots. The confirm and cancel
 * labels take RowScope to fit button content, while the title, message and icon take no receiver.
 */
package com.example.sondenit.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.sondenit.R
import com.example.sondenit.ui.theme.OnNight

// Composable lambdas used by RecordingScreen that capture nothing, kept as
// shared single instances.
internal object RecordingScreenSingletons {

    /**
     * The confirming label uses the error color, flagging stopping as the destructive choice.
     */
    val confirmStopYesText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm_stop_yes),
            color = MaterialTheme.colorScheme.error)
    }

    val confirmStopCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    val confirmStopTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.confirm_stop_title))
    }

    val confirmStopMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.confirm_stop_message))
    }

    /**
     * Uses the same arrow, description and tint as DetailScreenSingletons.backIcon.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back_home),
            tint = OnNight,
        )
    }
}
