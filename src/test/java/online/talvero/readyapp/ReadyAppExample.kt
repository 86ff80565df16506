package online.talvero.readyapp

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubs.AndroidKeyStoreStub
import stubs.LicenseServerStub

/** Plays the host app and the device under Robolectric; run it with the README's command. */
@RunWith(RobolectricTestRunner::class)
class ReadyAppExample {
    @Test
    fun run() {
        AndroidKeyStoreStub.install()
        LicenseServerStub().use { server ->
            val config = ReadyAppConfig("example.product", "https://shop.example/buy", apiBaseUrl = server.baseUrl, demoLimitMillis = 5 * 60_000L)
            val coordinator = ReadyAppRuntime.install(RuntimeEnvironment.getApplication(), config)
            println("installed: ${coordinator.gate.snapshot()}")
            val host = Robolectric.buildActivity(Activity::class.java).setup()
            repeat(5) {
                ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
                val next = Robolectric.buildActivity(Activity::class.java).setup().get()
                println("after ${it + 1} min: ${coordinator.gate.snapshot()}")
                shadowOf(next).nextStartedActivity?.let { opened ->
                    val screen = Robolectric.buildActivity(DemoExpiredActivity::class.java, opened).setup().get()
                    val content = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
                    println("opened: ${screen.javaClass.simpleName}: " + (0 until content.childCount).map { (content.getChildAt(it) as TextView).text })
                }
            }
            host.stop()
            val result = runCatching { coordinator.activate("MADE-UP-KEY-0000") }
            println("activate: " + result.fold({ "$it" }, { e -> if (e is ReadyAppApiException) "${e.status} ${e.code}: ${e.message}" else "$e" }))
        }
        AndroidKeyStoreStub.uninstall()
    }
}
