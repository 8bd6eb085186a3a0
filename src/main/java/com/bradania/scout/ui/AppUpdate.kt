/*
 * Provides two Compose screens for app updates, both reading strings from LocalTexts and
 * delegating every action to an AppUpdateModel. AppUpdateBlock fills the whole screen with a
 * message and a single update button, while AppUpdateNotice shows a dismissable dialog only while
 * the model holds a notice.
 */
package com.bradania.scout.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Full-screen update page with no back or dismiss action; the only way to act on it is the update
 * button.
 */
@Composable
internal fun AppUpdateBlock(updates: AppUpdateModel) {
    val t = LocalTexts.current
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Read here, outside the scrolling Box, because verticalScroll hands its child an
            // unbounded height, so maxHeight would not be usable inside it.
            val viewportMinimumHeight = maxHeight
            // At least as tall as the viewport so the content stays centered while still scrolling when it overflows.
            Box(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = viewportMinimumHeight)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // widthIn comes before fillMaxWidth, so filling is capped at 480dp; the padding
                // then sits inside that cap, leaving at most 416dp for content.
                Column(
                    modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth()
                        .padding(horizontal = 32.dp, vertical = 48.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Null content description marks the icon as decorative; the heading text
                    // below carries the meaning.
                    Icon(
                        ScoutIcons.download, null, Modifier.size(44.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Heading semantics let accessibility services jump straight to this title.
                    Text(
                        t.updateRequiredTitle,
                        style = MaterialTheme.typography.headlineSmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.semantics { heading() },
                    )
                    Text(
                        updates.message(t),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Calls update() with no argument, unlike the dialog, which passes its notice.
                    Button(onClick = { updates.update() }, modifier = Modifier.padding(top = 8.dp)) {
                        Text(t.updateAction)
                    }
                }
            }
        }
    }
}

@Composable
internal fun AppUpdateNotice(updates: AppUpdateModel) {
    val t = LocalTexts.current
    // Draws nothing when notice is null, so whether the dialog shows follows the model's notice on
    // each recomposition.
    val notice = updates.notice ?: return
    // Back, outside taps and the later button all call dismissNotice. Confirm dismisses first,
    // then passes the local notice, so update receives it whatever dismissNotice does to the
    // model's field.
    AlertDialog(
        onDismissRequest = updates::dismissNotice,
        title = { Text(t.updateAvailableTitle) },
        text = { Text(t.updateAvailableBody(notice.version.orEmpty())) },
        confirmButton = {
            TextButton(onClick = {
                updates.dismissNotice()
                updates.update(notice)
            }) { Text(t.updateAction) }
        },
        dismissButton = {
            TextButton(onClick = updates::dismissNotice) { Text(t.updateLater) }
        },
    )
}
