package com.cynonex.app

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    @Test fun start() {
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        compose.onNodeWithText(text(R.string.top_title)).assertExists()
        compose.onNodeWithText(text(R.string.badge_free)).assertExists()
        Tab.entries.forEach { compose.onNodeWithText(text(it.title)).assertExists() }
        val nm = compose.activity.getSystemService(NotificationManager::class.java)!!
        assertEquals(setOf("warn", "report"), nm.notificationChannels.map { it.id }.toSet())
        assertEquals(1, WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("guard").get().size)
    }
}
