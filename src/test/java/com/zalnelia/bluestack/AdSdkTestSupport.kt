package com.zalnelia.bluestack

import android.app.Activity
import android.os.Looper
import com.zalnelia.bluestack.tasks.EventsSenderTask
import com.zalnelia.bluestack.tasks.RequestsSenderTask
import com.zalnelia.bluestack.util.AdSharedPreferences
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits up to eight seconds for the condition while the main looper runs; its clock follows the
 * wall clock, which the media-player stand-in plays on. Fails with what was heard so far.
 */
fun waitOnMainLooper(heard: Any, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 8000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    assertTrue("still waiting, heard: $heard", condition())
}

/** A field of the SDK's object, as the SDK holds it. */
fun Any?.field(name: String): Any? = this?.let { it.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(it) }

/** Starts the ad SDK for the app 1234 of the config stand-in, then an activity for its ads. */
fun adSdkActivity(): Activity {
    val context = RuntimeEnvironment.getApplication()
    MobileAds.initialize(context, "1234")
    waitOnMainLooper("the SDK's start") { MobileAds.isInitialized() }
    AdSharedPreferences(context).setAppId("1234")
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

/**
 * Waits for the SDK's event and ad-request tracking tasks that are still running. Robolectric's
 * reset between tests would catch one that is saving what it tracks: it then waits for ever and
 * keeps its sender's lock from the later tests.
 */
fun awaitTrackingTasks() = Thread.getAllStackTraces().keys.filter { it is EventsSenderTask || it is RequestsSenderTask }.forEach { it.join(5000) }
