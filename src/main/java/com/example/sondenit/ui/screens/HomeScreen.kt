package com.example.sondenit.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.sondenit.R
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.data.SleepSession
import com.example.sondenit.ui.theme.MoonGlow
import com.example.sondenit.ui.theme.NightDeep
import com.example.sondenit.ui.theme.OnNight
import com.example.sondenit.ui.theme.OnNightMuted

@Composable
fun HomeScreen(
    repo: SessionRepository,
    sessions: List<SleepSession>,
    activeEntry: SleepSession?,
    onStartRecording: () -> Unit,
    onOpenSession: (SleepSession) -> Unit,
    onRename: (SleepSession, String) -> Unit,
    onDeleteSession: (SleepSession) -> Unit,
) {
    val renaming = remember { mutableStateOf<String?>(null) }
    var deleting by remember { mutableStateOf<SleepSession?>(null) }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = HomeScreenSingletons.homeHeader)
        item {
            Button(
                onClick = { if (activeEntry != null) onOpenSession(activeEntry) else onStartRecording() },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MoonGlow, contentColor = NightDeep),
            ) {
                Text(
                    stringResource(if (activeEntry != null) R.string.continue_sleep else R.string.start_sleep),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        if (sessions.isEmpty()) {
            item(content = HomeScreenSingletons.emptyState)
        } else {
            item(content = HomeScreenSingletons.pastSessionsLabel)
            items(sessions.size, key = { sessions[it].id }) { i ->
                SessionItemContent(sessions, i, activeEntry, onOpenSession, renaming, repo)
            }
        }
    }

    sessions.firstOrNull { it.id == renaming.value }?.let { s ->
        RenameDialog(
            session = s,
            title = HomeScreenSingletons.renameDialogTitle,
            saveText = HomeScreenSingletons.renameSaveText,
            onDismiss = { renaming.value = null },
            onSave = { onRename(s, it) },
        ) {
            Row {
                TextButton(onClick = { renaming.value = null; deleting = s }, content = HomeScreenSingletons.deleteText)
                TextButton(onClick = { renaming.value = null }, content = HomeScreenSingletons.dismissCancelText)
            }
        }
    }
    deleting?.let { s ->
        ConfirmDialog(
            title = HomeScreenSingletons.dialogDeleteTitle,
            text = HomeScreenSingletons.dialogDeleteMessage,
            yesText = HomeScreenSingletons.deleteYesText,
            cancelText = HomeScreenSingletons.cancelText,
            onDismiss = { deleting = null },
            onConfirm = { onDeleteSession(s) },
        )
    }
}

@Composable
internal fun Header() {
    Column(
        Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Image(painterResource(R.drawable.ic_moon), contentDescription = null, modifier = Modifier.size(64.dp))
        Text(
            stringResource(R.string.home_title),
            color = OnNight,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            stringResource(R.string.home_subtitle),
            color = OnNightMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
internal fun EmptyState() {
    Text(
        stringResource(R.string.no_sessions),
        color = OnNightMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
    )
}

/**
 * Save is offered only for a name that is not blank.
 */
@Composable
internal fun RenameDialog(
    session: SleepSession,
    title: @Composable () -> Unit,
    saveText: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    dismissButton: @Composable () -> Unit,
) {
    var name by remember(session.id) { mutableStateOf(session.displayName) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = { OutlinedTextField(name, { name = it }, singleLine = true) },
        confirmButton = {
            TextButton(
                onClick = { onSave(name.trim()); onDismiss() },
                enabled = name.isNotBlank(),
                content = saveText,
            )
        },
        dismissButton = dismissButton,
    )
}

@Composable
internal fun ConfirmDialog(
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    yesText: @Composable RowScope.() -> Unit,
    cancelText: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = text,
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }, content = yesText) },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelText) },
    )
}
