package online.talvero.readyapp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/** What a host app calls from Application.onCreate: drives the gate from the activity lifecycle. */
object ReadyAppRuntime {
    private val starter = ReadyAppStarter()
    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    @Volatile
    var coordinator: ReadyAppCoordinator? = null
        private set

    fun install(application: Application, config: ReadyAppConfig): ReadyAppCoordinator {
        val installed = ReadyAppCoordinator(application, config)
        coordinator = installed
        installed.restoreLocalState()
        callbacks?.let(application::unregisterActivityLifecycleCallbacks)
        callbacks = object : Application.ActivityLifecycleCallbacks {
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                val snapshot = if (started++ == 0) {
                    Handler(Looper.getMainLooper()).post(starter)
                    installed.gate.onForeground()
                } else installed.gate.checkpoint()
                // The trial check stays in force: any state but DEMO and LICENSED opens the expired screen.
                if (snapshot.state != ReadyAppState.DEMO && snapshot.state != ReadyAppState.LICENSED && activity !is DemoExpiredActivity) {
                    activity.startActivity(Intent(activity, DemoExpiredActivity::class.java))
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) installed.gate.onBackground()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }.also(application::registerActivityLifecycleCallbacks)
        return installed
    }

    /** Refreshes the licence off the main thread; a failure there leaves the app running. */
    @JvmStatic
    fun refreshLicenseInBackground() {
        val current = coordinator ?: return
        Thread { runCatching { current.refresh() } }.start()
    }
}
