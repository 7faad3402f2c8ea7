/*
 * Bundles list items and dialog texts as composable lambdas created once in an object, so every
 * use passes the same instance and Compose sees an unchanged parameter. The LazyItemScope lambdas
 * go into lazy list items, the RowScope ones into button content, and the ones with no receiver
 * into dialog title or text slots. Strings come from stringResource at composition time and are
 * never captured.
 */
package com.example.sondenit.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.sondenit.R
import com.example.sondenit.ui.theme.OnNightMuted

// Composable lambdas used by HomeScreen that capture nothing, kept as
// shared single instances.
internal object HomeScreenSingletons {

    /**
     * Only forwards to Header(), giving it the item-scope shape a lazy list expects.
     */
    val homeHeader: @Composable LazyItemScope.() -> Unit = {
        Header()
    }

    val emptyState: @Composable LazyItemScope.() -> Unit = {
        EmptyState()
    }

    /**
     * The muted theme color and uneven padding (4dp start, 8dp top, 4dp bottom) set this apart as
     * a section label rather than a heading.
     */
    val pastSessionsLabel: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.past_sessions),
            color = OnNightMuted,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(start = 4.dp, top = 8.dp, bottom = 4.dp),
        )
    }

    val deleteYesText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete_yes))
    }

    val cancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    val dialogDeleteTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_dialog_title))
    }

    val dialogDeleteMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_dialog_message))
    }

    val renameSaveText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.rename_save))
    }

    /**
     * Unlike deleteYesText, this label carries the error color.
     */
    val deleteText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.delete),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val dismissCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    val renameDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.rename_dialog_title))
    }
}
