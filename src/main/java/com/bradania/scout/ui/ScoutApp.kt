/*
 * Renders Scout's whole window in Compose from a ScoutModel, which holds the state. The
 * composables here read the model's properties and start its actions through model.launch with
 * suspend helpers such as readRecord and markRecordLater. ScoutApp chooses between the update
 * block and the normal screen. On the normal screen it layers the optional sheets, the survey and
 * the update notice over the base content. It also restarts the startup refresh whenever the
 * window's focus changes. Welcome, Home and Ready choose the base content from flags and the load
 * phase. Card, Centered, Message, Point and Sheet are the shared layout pieces.
 */
package com.bradania.scout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bradania.scout.core.ReaderApp
import com.bradania.scout.core.ScoutRecord
import com.bradania.scout.core.SurveyAnswer
import com.bradania.scout.core.Triage
import com.bradania.scout.ui.ScoutModel.Phase
import kotlinx.coroutines.launch

/**
 * The main screen: the welcome or the day's papers, the Later, About and no-reader sheets over
 * it, the survey and the update notice. A required update replaces all of it.
 */
@Composable
fun ScoutApp(model: ScoutModel) {
    // Everything below reads its strings through LocalTexts.current, inside the ScoutLocals built
    // from model.texts.
    ScoutLocals(model.texts) {
        // Runs whether or not a stored required update blocks, so its check can lift the block.
        val focused = LocalWindowInfo.current.isWindowFocused
        // launched is remembered across recompositions and effect restarts, and the same state
        // object is handed to every startupRefresh call.
        val launched = remember { mutableStateOf(false) }
        // This scope belongs to the composition, not to the effect. It survives the effect's
        // restarts and is cancelled only when ScoutApp leaves the composition.
        val scope = rememberCoroutineScope()
        // The effect is keyed on focus. It runs at first composition and again each time the
        // window gains or loses focus, and languagesChanged runs every time.
        LaunchedEffect(focused) {
            model.languagesChanged()
            // Not in the effect's own scope: a focus change would cancel a running refresh.
            scope.launch { startupRefresh(model, focused, launched) }
        }
        // While the update blocks, none of the normal screen, sheets, survey or notice is
        // composed. The effect above still runs.
        if (model.updates.blocks) {
            AppUpdateBlock(model.updates)
        } else {
            Box(Modifier.fillMaxSize()) {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Welcome shows until the model says it has been finished; after that, Home
                    // shows.
                    if (model.showsWelcome) Welcome(model) else Home(model)
                }
                val t = LocalTexts.current
                // Drawn innermost last, the order in which closeTopSheet closes them.
                if (model.showsAbout) Sheet(t.aboutTitle, model) { AboutSheet(model) }
                if (model.showsLater) Sheet(t.laterTitle, model) { LaterSheet(model) }
                // missingHandoff holds the record whose read could not be handed to a reader app,
                // and its sheet names that record.
                model.missingHandoff?.let { record ->
                    Sheet(t.handoffMissingTitle, model) { NoReaderSheet(model, record) }
                }
                // Survey is an AlertDialog, so it opens in its own dialog window rather than
                // inside this Box.
                if (model.showsSurvey) Survey(model)
                // The notice is composed last in the Box, so it draws above any open sheet.
                AppUpdateNotice(model.updates)
            }
        }
    }
}

@Composable
private fun Welcome(model: ScoutModel) {
    val t = LocalTexts.current
    // The switch's state is local and starts from model.shareUsage. It reaches the model only
    // through finishWelcome when Start is pressed.
    var share by remember { mutableStateOf(model.shareUsage) }
    Centered {
        Icon(ScoutIcons.compass, null, Modifier.size(56.dp), tint = MaterialTheme.colorScheme.primary)
        Text(
            t.welcomeTitle,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.semantics { heading() },
        )
        Point(ScoutIcons.calendar, t.welcomePointDaily)
        Point(ScoutIcons.tray, t.welcomePointSort)
        Point(ScoutIcons.openApp, t.welcomePointRead)
        ShareSwitch(share) { share = it }
        // finishWelcome runs before the refresh is launched, so the refresh starts after the
        // welcome is marked finished.
        Button(onClick = {
            model.finishWelcome(share)
            model.launch { welcomeRefresh(this) }
        }) { Text(t.welcomeStart) }
    }
}

@Composable
private fun Home(model: ScoutModel) {
    val t = LocalTexts.current
    // This shows a spinner while loading. With no catalogue it shows a message and offers a sample
    // run. With no identifiers it shows a message only. Otherwise it shows the day's papers.
    when (model.phase) {
        Phase.LOADING -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        Phase.NO_CATALOGUE -> Centered {
            Message(ScoutIcons.books, t.emptyNoCatalogueTitle, t.emptyNoCatalogueBody)
            // The sample run is started through the model, off the click handler.
            Button(onClick = { model.launch { startNoCatalogueSample(this) } }) { Text(t.sampleTry) }
        }
        Phase.NO_IDENTIFIERS -> Centered { Message(ScoutIcons.number, t.emptyNoDoiTitle, t.emptyNoDoiBody) }
        Phase.READY -> Ready(model)
    }
}

@Composable
private fun Ready(model: ScoutModel) {
    val t = LocalTexts.current
    // The whole day scrolls as one column, so a long list of cards never clips.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    t.todayTitle,
                    style = MaterialTheme.typography.headlineMedium,
                    modifier = Modifier.semantics { heading() },
                )
                Text(
                    model.dayLine(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            TextButton(onClick = { model.showsLater = true }) {
                Icon(ScoutIcons.tray, null, Modifier.padding(end = 6.dp).size(18.dp))
                // The label carries the count of records kept for later, for example Later (1) in
                // English after one paper is put aside.
                Text(t.laterButton(model.laterRecords.size))
            }
            IconButton(onClick = { model.showsAbout = true }) { Icon(ScoutIcons.info, t.aboutTitle) }
        }
        if (model.showsSampleNote) {
            Card {
                Text(t.sampleNote, style = MaterialTheme.typography.bodyMedium)
                // The note can be shown without the button when the model does not allow ending
                // the sample.
                if (model.canEndSample) {
                    TextButton(onClick = { model.launch { endReadySample(this) } }) { Text(t.sampleEnd) }
                }
            }
        }
        val today = model.todayRecords
        // isEmpty is tested first, so an empty day shows only the "none" message and the "done"
        // message never appears. When papers remain to sort, neither message shows.
        when {
            today.isEmpty() -> Card { Message(ScoutIcons.calendar, t.todayNoneTitle, t.todayNoneBody) }
            model.isTodayDone() -> Card { Message(ScoutIcons.done, t.todayDoneTitle, t.todayDoneBody) }
        }
        // Sorted records keep their card, showing their sorted row instead of the actions, so they
        // can be undone in place.
        today.forEach { record ->
            Card {
                Paper(model, record)
                val sorted = record.triage
                /**
                 * A null triage means the paper is unsorted, which offers Read, Later and Dismiss.
                 */
                if (sorted == null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { model.launch { readRecord(this, record) } }) { Text(t.actionRead) }
                        OutlinedButton(onClick = { model.launch { markRecordLater(this, record) } }) {
                            Text(t.actionLater)
                        }
                        TextButton(onClick = { model.launch { dismissRecord(this, record) } }) { Text(t.actionDismiss) }
                    }
                } else {
                    SortedRow(model, record, sorted)
                }
            }
        }
    }
}

/** A sorted paper's row: how it was sorted, and Undo. */
@Composable
private fun SortedRow(model: ScoutModel, record: ScoutRecord, triage: Triage) {
    val t = LocalTexts.current
    // The when covers every Triage value, so adding a new value without an entry here stops the
    // build.
    val (icon, label) = when (triage) {
        Triage.READ -> ScoutIcons.book to t.sortedRead
        Triage.LATER -> ScoutIcons.clock to t.sortedLater
        Triage.DISMISSED -> ScoutIcons.close to t.sortedDismissed
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.padding(end = 8.dp).size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        TextButton(onClick = { model.launch { unsortRecord(this, record) } }) { Text(t.actionUndo) }
    }
}

/** A paper's title, byline and "why" line. */
@Composable
private fun Paper(model: ScoutModel, record: ScoutRecord) {
    // The translated title is shown when the model has one, and the candidate's own title
    // otherwise.
    Text(model.translatedTitle(record) ?: record.candidate.title, style = MaterialTheme.typography.titleMedium)
    val byline = model.byline(record)
    // An empty byline shows no line at all, rather than a blank Text.
    if (byline.isNotEmpty()) {
        Text(byline, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // A null "why" leaves out the whole row, icon included.
    model.why(record)?.let { why ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                ScoutIcons.why,
                null,
                Modifier.padding(end = 6.dp).size(16.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(why, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun LaterSheet(model: ScoutModel) {
    val t = LocalTexts.current
    val later = model.laterRecords
    // An empty list shows only this message, since the forEach below draws nothing.
    if (later.isEmpty()) Message(ScoutIcons.trayFull, t.laterEmptyTitle, t.laterEmptyBody)
    later.forEach { record ->
        Card {
            Paper(model, record)
            /**
             * Later records offer only Read and Dismiss, since they are already kept for later.
             */
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { model.launch { readRecord(this, record) } }) { Text(t.actionRead) }
                TextButton(onClick = { model.launch { dismissRecord(this, record) } }) { Text(t.actionDismiss) }
            }
        }
    }
}

@Composable
private fun AboutSheet(model: ScoutModel) {
    val t = LocalTexts.current
    val client = model.platform.client
    Text(t.aboutWhat, style = MaterialTheme.typography.bodyMedium)
    Text(t.aboutPrivacyTitle, style = MaterialTheme.typography.titleSmall, modifier = Modifier.semantics { heading() })
    Text(t.aboutPrivacy, style = MaterialTheme.typography.bodyMedium)
    // Unlike the welcome's switch, this one writes through to the model at once with every toggle.
    ShareSwitch(model.shareUsage, model::changeShareUsage)
    // This line shows the client's version followed by its build in parentheses.
    Text(
        "${t.aboutVersion} ${client.version} (${client.build})",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun NoReaderSheet(model: ScoutModel, record: ScoutRecord) {
    val t = LocalTexts.current
    val platform = model.platform
    Text(record.candidate.title, style = MaterialTheme.typography.titleSmall)
    Text(t.handoffMissingBody, style = MaterialTheme.typography.bodyMedium)
    Point(ScoutIcons.clock, t.handoffMissingKept)
    // Each reader app gets a button that opens its page through platform.openUrl, labelled by the
    // platform in the current texts.
    ReaderApp.entries.forEach { app ->
        OutlinedButton(onClick = { platform.openUrl(platform.readerPage(app)) }) {
            Icon(ScoutIcons.download, null, Modifier.padding(end = 8.dp).size(18.dp))
            Text(platform.readerPageLabel(app, t))
        }
    }
}

@Composable
private fun Survey(model: ScoutModel) {
    val t = LocalTexts.current
    // Dismissing the dialog, whether by tapping outside or pressing Close, answers null. Picking
    // an entry passes that SurveyAnswer. There is no confirm button.
    AlertDialog(
        onDismissRequest = { model.answerSurvey(null) },
        title = { Text(t.surveyQuestion) },
        text = {
            Column {
                SurveyAnswer.entries.forEach { answer ->
                    TextButton(onClick = { model.answerSurvey(answer) }) { Text(t.surveyAnswer(answer)) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = { model.answerSurvey(null) }) { Text(t.commonClose) } },
    )
}

/** A sheet over the screen; a tap beside it or its close button closes the sheets. */
@Composable
private fun Sheet(title: String, model: ScoutModel, content: @Composable ColumnScope.() -> Unit) {
    // The dimmed backdrop fills the window and closes all sheets on tap, with no ripple or
    // indication. The sheet sits on it, anchored to the bottom centre.
    Box(
        Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(interactionSource = null, indication = null) { closeSheetsOf(model) },
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The sheet's width is capped at 640 dp and its height at 680 dp, and only its top corners
        // are rounded.
        Surface(
            Modifier.widthIn(max = 640.dp).fillMaxWidth().heightIn(max = 680.dp),
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        title,
                        Modifier.weight(1f).semantics { heading() },
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The close button closes every sheet through closeSheetsOf, not just this
                    // one.
                    IconButton(onClick = { closeSheetsOf(model) }) {
                        Icon(ScoutIcons.close, LocalTexts.current.commonClose)
                    }
                }
                // The content sits inside the column's own scroll, so a tall sheet scrolls within
                // its 680 dp cap.
                content()
            }
        }
    }
}

@Composable
private fun ShareSwitch(on: Boolean, change: (Boolean) -> Unit) {
    // The row's width is capped at 480 dp, so on a wide window the label stays next to its switch.
    Row(Modifier.widthIn(max = 480.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(LocalTexts.current.aboutShare, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(on, change)
    }
}

@Composable
private fun Card(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

@Composable
private fun Centered(content: @Composable ColumnScope.() -> Unit) {
    // CenterVertically spacing centres content that is shorter than the screen; taller content
    // scrolls from the top.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

@Composable
private fun Message(icon: ImageVector, title: String, body: String) {
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon, null, Modifier.size(40.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.semantics { heading() },
        )
        Text(
            body,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun Point(icon: ImageVector, text: String) {
    // The row's width is capped at 480 dp, like ShareSwitch, so the welcome's points and switch
    // line up.
    Row(Modifier.widthIn(max = 480.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.padding(end = 12.dp).size(22.dp), tint = MaterialTheme.colorScheme.primary)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}
