/*
 * Holds fixed UI pieces as composable lambdas, each created once because it lives in an object: a
 * lazy-list header, rename and delete dialog titles, the delete message, button labels and three
 * icons. Every lambda reads its text through stringResource each time it composes, so text follows
 * the current locale even though the lambda instance never changes. Callers pass these values into
 * slots whose receiver types match, and no call order is needed.
 */
package com.example.sondenit.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.sondenit.R
import com.example.sondenit.ui.theme.OnNight

// Composable lambdas used by DetailScreen that capture nothing, kept as
// shared single instances.
internal object DetailScreenSingletons {

    /**
     * The LazyItemScope receiver makes this fit a lazy list item block. The 20dp and 8dp spacers
     * add space above and below the heading, which is inset 20dp on both sides.
     */
    val timelineHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
        Text(
            stringResource(R.string.timeline),
            color = OnNight,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 20.dp),
        )
        Spacer(Modifier.height(8.dp))
    }

    val renameDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.rename_dialog_title))
    }

    val renameSaveText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.rename_save))
    }

    val renameCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Drawn in the theme's error color to mark the confirming button of a destructive action,
     * unlike the plain cancel label.
     */
    val deleteYesText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.delete_yes),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val deleteCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    val deleteDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_dialog_title))
    }

    val deleteDialogMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_dialog_message))
    }

    /**
     * Has no receiver, which is the shape of an icon-button content slot. The auto-mirrored arrow
     * flips in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back_home),
            tint = OnNight,
        )
    }

    val editIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Edit,
            contentDescription = stringResource(R.string.rename),
            tint = OnNight,
        )
    }

    /**
     * Tinted with the error color, while the back and edit icons use OnNight.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Delete,
            contentDescription = stringResource(R.string.delete),
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
