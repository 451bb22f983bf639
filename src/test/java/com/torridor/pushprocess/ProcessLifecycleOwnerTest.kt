/*
 * Verifies under Robolectric that after ProcessLifecycleOwner.install the application broadcasts a
 * process-state intent only when the first activity starts (state 0) and when the last one stops
 * (state 1), each tagged with this process's pid.
 */
package com.torridor.pushprocess

import android.app.Activity
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProcessLifecycleOwnerTest {
    @Test
    fun broadcastsOnFirstStartAndLastStop() {
        val app = RuntimeEnvironment.getApplication()
        ProcessLifecycleOwner.install(app)
        val sent = { shadowOf(app).broadcastIntents.filter { it.action == "PushPluginProcessStateChanged" } }
        // A broadcast lacking ProcessState reads as -1, so it fails the equality checks.
        val states = { sent().map { it.getIntExtra("ProcessState", -1) } }
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf(0), states())
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // The second activity is still started, so stopping the first must add no broadcast.
        first.stop()
        assertEquals(listOf(0), states())
        second.stop()
        assertEquals(listOf(0, 1), states())
        sent().forEach { assertEquals(Process.myPid(), it.getIntExtra("ProcessID", -1)) }
    }
}
