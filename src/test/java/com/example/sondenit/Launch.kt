package com.example.sondenit

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the Android host's part under Robolectric, launching MainActivity and printing
 * what the screen shows. Run by `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println(rule.onRoot().printToString())
    }
}
