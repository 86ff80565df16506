package online.talvero.readyapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubs.AndroidKeyStoreStub

@RunWith(RobolectricTestRunner::class)
class ReadyAppRuntimeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = ReadyAppConfig("demo.product", "https://shop.example/buy", demoLimitMillis = minutes(60))

    private fun minutes(count: Long) = count * 60_000L
    private fun advance(count: Long) = ShadowSystemClock.advanceBy(Duration.ofMinutes(count))
    private fun openActivity() = Robolectric.buildActivity(Activity::class.java).setup()
    private fun expiredScreenStartedBy(activity: Activity) =
        shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == DemoExpiredActivity::class.java.name }

    @Before fun device() = AndroidKeyStoreStub.install()
    @After fun cleanUp() = AndroidKeyStoreStub.uninstall()

    @Test
    fun foregroundTimeAddsUpAcrossRestartsThenTheExpiredScreenOpens() {
        val first = ReadyAppRuntime.install(app, config)
        val activity = openActivity()
        advance(20); activity.stop()
        advance(30); activity.restart()
        advance(10); activity.stop()
        val used = first.gate.snapshot().usedMillis
        assertEquals(30, used / minutes(1))

        val restarted = ReadyAppRuntime.install(app, config)
        assertEquals(used, restarted.gate.snapshot().usedMillis)
        val host = openActivity()
        advance(29)
        assertNull(expiredScreenStartedBy(openActivity().get()))
        advance(1)
        val blocked = openActivity().get()
        assertEquals(ReadyAppState.DEMO_EXPIRED, restarted.gate.snapshot().state)
        val intent = expiredScreenStartedBy(blocked)!!
        host.stop()

        val screen = Robolectric.buildActivity(DemoExpiredActivity::class.java, intent).setup().get()
        val buttons = (screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
        (buttons.getChildAt(1) as Button).performClick()
        val purchase = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/buy", purchase.action to purchase.dataString)
        (buttons.getChildAt(2) as Button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anEditedRecordLoadsAsExpired() {
        ReadyAppRuntime.install(app, config)
        openActivity().apply { advance(5) }.stop()
        val prefs = app.getSharedPreferences("mn_demo_${"demo.product".hashCode()}", Context.MODE_PRIVATE)
        prefs.edit().putString("record", "DEMO|0|0").commit()

        val restarted = ReadyAppRuntime.install(app, config)
        assertEquals(ReadyAppState.DEMO_EXPIRED, restarted.gate.snapshot().state)
        assertTrue(expiredScreenStartedBy(openActivity().get()) != null)
    }

    @Test
    fun warningMinutesNearTheEnd() {
        val gate = ReadyAppRuntime.install(app, config).gate
        openActivity()
        advance(49)
        assertNull(gate.snapshot().warningMinutes)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
        assertEquals(10, gate.snapshot().warningMinutes)
        advance(9)
        assertEquals(1, gate.snapshot().warningMinutes)
        advance(1)
        val expired = gate.snapshot()
        assertEquals(Triple(ReadyAppState.DEMO_EXPIRED, 0L, null), Triple(expired.state, expired.remainingMillis, expired.warningMinutes))
    }
}
