/*
 * Runs end-to-end UI tests of MainActivity under Robolectric, using the Compose test rule. Past
 * nights are seeded by writing straight through a SessionRepository on the application context,
 * and then relaunch recreates the activity so that it reads them. Microphone permission is either
 * granted up front through the shadow application or answered after the app asks, by feeding a
 * result back for the request the activity started. RecordingController is used statically and its
 * state outlives each test, so every test ends by stopping it.
 */
package com.example.sondenit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.sondenit.data.SessionEvent
import com.example.sondenit.data.SessionRepository
import com.example.sondenit.data.SleepSession
import com.example.sondenit.data.SoundClass
import com.example.sondenit.service.RecordingController
import com.example.sondenit.service.RecordingService
import com.example.sondenit.service.RecordingState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The h1200dp qualifier gives a 1200dp tall screen, so lower parts such as the detail figures lie
 * inside the viewport where assertIsDisplayed can see them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AppTest {
    /**
     * Launches MainActivity before each test; rule.activity and rule.activityRule refer to that
     * launch.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The same application context the activity uses, so sessions written through repo are found
     * by the app after a relaunch.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo = SessionRepository(app)

    /**
     * Runs after every test, including ones that never start recording, so the next test begins
     * from an idle controller.
     */
    @After
    fun endTheNight() = RecordingController.stop(app)

    private fun str(id: Int) = app.getString(id)
    /**
     * onNodeWithText needs exactly one matching node, so tap and shown fail on an absent or
     * repeated text.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun shown(text: String) = rule.onNodeWithText(text).assertIsDisplayed()

    /** A finished night of an hour, stored as the recording would, then read by a relaunch. */
    private fun night(name: String, start: Long, vararg events: SessionEvent): SleepSession {
        // Events are stored in order: SessionStart, then the extra events given, then SessionEnd
        // exactly 3_600_000 ms (one hour) after start.
        val s = repo.createSession(start)
        (listOf(SessionEvent.SessionStart(start)) + events + SessionEvent.SessionEnd(start + 3_600_000)).forEach { repo.appendEvent(s.id, it) }
        // Marking the session ended keeps it from being taken as the active session, which would
        // reopen the recording screen.
        repo.endSession(s.id, start + 3_600_000)
        repo.rename(s.id, name)
        return s
    }

    /**
     * Recreating the activity is the only way these tests make the app reload what repo wrote.
     */
    private fun relaunch() = rule.activityRule.scenario.recreate()

    /** Answers the permission dialog that the app opened, as the system would; returns what it asked for. */
    private fun answer(result: Int): List<String> {
        // Robolectric records the permission request as an activity started for a result; this
        // takes the latest one and reads which permissions it named.
        val request = shadowOf(rule.activity).nextStartedActivityForResult.intent
        val asked = request.getStringArrayExtra(NAMES)!!
        // Gives the same result for every permission asked, in the same order as the request.
        val reply = Intent().putExtra(NAMES, asked).putExtra(RESULTS, IntArray(asked.size) { result })
        // The result is delivered on the UI thread, as the system would deliver it.
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(request, Activity.RESULT_OK, reply) }
        return asked.toList()
    }

    /**
     * Granting before the relaunch means the Start tap records straight away without a permission
     * request.
     */
    private fun startWithMic() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        relaunch()
        tap(str(R.string.start_sleep))
    }

    @Test
    fun homeShowsHeaderAndEmptyStateThenNightsNewestFirst() {
        shown(str(R.string.home_subtitle))
        shown(str(R.string.no_sessions))
        night("Monday", T0)
        night("Tuesday", T0 + DAY)
        relaunch()
        shown(str(R.string.past_sessions))
        val top = { name: String -> rule.onNodeWithText(name).getUnclippedBoundsInRoot().top }
        assertTrue(top("Tuesday") < top("Monday"))
    }

    @Test
    fun startAsksForTheMicAndRecordsOnGrant() {
        tap(str(R.string.start_sleep))
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), answer(PackageManager.PERMISSION_GRANTED))
        shown(str(R.string.listening))
        assertEquals(RecordingState.RECORDING, RecordingController.state.value)
        assertEquals(RecordingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(listOf(SessionEvent.SessionStart::class), repo.readEvents(repo.activeSession()!!.id).map { it::class })
    }

    @Test
    fun refusingTheMicShowsThePermissionScreenWhoseButtonAsksAgain() {
        // A denial must not start recording; it shows the permission screen instead.
        tap(str(R.string.start_sleep))
        answer(PackageManager.PERMISSION_DENIED)
        shown(str(R.string.perm_title))
        tap(str(R.string.perm_grant))
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), answer(PackageManager.PERMISSION_GRANTED))
        // A grant through the retry button only returns Home.
        shown(str(R.string.no_sessions))
        assertNull(repo.activeSession())
    }

    @Test
    fun pauseResumeAndStopBringTheNightHome() {
        startWithMic()
        tap(str(R.string.pause))
        shown(str(R.string.paused))
        tap(str(R.string.resume))
        shown(str(R.string.listening))
        tap(str(R.string.stop))
        tap(str(R.string.confirm_stop_yes))
        shown(str(R.string.start_sleep))
        shown(str(R.string.past_sessions))
        val night = repo.listSessions().single()
        assertNotNull(night.endedAt)
        assertEquals(
            listOf("SessionStart", "Pause", "Resume", "SessionEnd"),
            repo.readEvents(night.id).map { it.javaClass.simpleName },
        )
        // nextStoppedService checks that stopping the night also stopped the service, not only the
        // UI state.
        assertEquals(RecordingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun detailShowsTheComputedNightAndPlaysItsSound() {
        // The chunk at T0 + 60_000 has an ambient of 30 dB and a peak of 60 dB, so its rise is 30
        // dB, and it is classed as a cough.
        val night = night("Monday", T0, SessionEvent.AudioChunk(T0 + 60_000, 30f, 60f, SoundClass.COUGH, "chunk_1.wav"))
        // A 44-byte file is the size of a WAV header with no samples; it only needs to exist for
        // playback.
        val wav = repo.chunkFile(night.id, "chunk_1.wav").apply { writeBytes(ByteArray(44)) }
        // Registers the file with the shadow player as 500 ms long with no preparation delay, so
        // playback ends on its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.path), ShadowMediaPlayer.MediaInfo(500, 0))
        relaunch()
        tap("Monday")
        // An hour slept; one loud chunk in the first of 12 buckets: REM 5 min, DEEP 55 min, score capped at 100.
        shown("100 · ${str(R.string.quality_good)}")
        shown("1 h 0 min")
        shown("55 min")
        shown(str(R.string.signal_cough))
        shown(str(R.string.event_session_end))
        tap(str(R.string.play_chunk))
        shown(str(R.string.stop_chunk))
        // Advancing the main looper past 500 ms completes playback, and the button must return to
        // Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501))
        shown(str(R.string.play_chunk))
    }

    @Test
    fun renameFromHomeAndFromDetailSavesNoBlankName() {
        val night = night("Monday", T0)
        relaunch()
        rule.onNodeWithContentDescription(str(R.string.rename)).performClick()
        // hasSetTextAction finds the rename dialog's text field without relying on its label.
        rule.onNode(hasSetTextAction()).performTextReplacement("  ")
        rule.onNodeWithText(str(R.string.rename_save)).assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("Tuesday")
        tap(str(R.string.rename_save))
        tap("Tuesday")
        rule.onNodeWithContentDescription(str(R.string.rename)).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Wednesday")
        tap(str(R.string.rename_save))
        shown("Wednesday")
        assertEquals("Wednesday", repo.readSession(night.id)?.displayName)
    }

    @Test
    fun deleteFromHomeAndFromDetailRemovesTheNightAndItsFiles() {
        val monday = night("Monday", T0)
        val tuesday = night("Tuesday", T0 + DAY)
        relaunch()
        // Rows are listed newest first, so index 1 is Monday's row. Its rename control opens the
        // dialog that also offers Delete.
        rule.onAllNodesWithContentDescription(str(R.string.rename))[1].performClick()
        tap(str(R.string.delete))
        tap(str(R.string.delete_yes))
        rule.onNodeWithText("Monday").assertDoesNotExist()
        tap("Tuesday")
        rule.onNodeWithContentDescription(str(R.string.delete)).performClick()
        tap(str(R.string.delete_yes))
        shown(str(R.string.no_sessions))
        assertFalse(repo.chunkFile(monday.id, "").exists() || repo.chunkFile(tuesday.id, "").exists())
    }

    @Test
    fun detailSurvivesRecreationAndARunningNightReopensRecording() {
        night("Monday", T0)
        relaunch()
        tap("Monday")
        relaunch()
        shown(str(R.string.session_summary))
        rule.onNodeWithContentDescription(str(R.string.back_home)).performClick()
        startWithMic()
        rule.onNodeWithContentDescription(str(R.string.back_home)).performClick()
        shown(str(R.string.continue_sleep))
        relaunch()
        shown(str(R.string.listening))
    }

    /**
     * T0 is a fixed start time in epoch milliseconds and DAY is 24 hours in ms. NAMES and RESULTS
     * are the extra keys Android's permission request uses for the asked names and their grant
     * results.
     */
    private companion object {
        const val T0 = 1_780_000_000_000L
        const val DAY = 86_400_000L
        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
