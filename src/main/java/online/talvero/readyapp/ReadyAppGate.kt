/*
 * Counts demo usage in milliseconds of SystemClock.elapsedRealtime across foreground periods and
 * persists the record through SignedDemoStore. onForeground starts a timer in DEMO, checkpoint
 * folds the running interval into usedMillis, and onBackground checkpoints and then stops the
 * timer. markLicensed and markRevoked stop the timer and persist the new state. Every method
 * synchronizes on the instance, so the timer field and record change together.
 */
package online.talvero.readyapp

import android.content.Context
import android.os.SystemClock

/** Runtime state machine. Call [onForeground] and [onBackground] from host lifecycle observers. */
class ReadyAppGate(context: Context, private val config: ReadyAppConfig) {
    private val store = SignedDemoStore(context, config.productId)
    private var record = store.load()
    /**
     * Null means no running interval, so checkpoint adds nothing.
     */
    private var foregroundStartedAt: Long? = null

    @Synchronized
    fun onForeground(): ReadyAppSnapshot {
        val currentBoot = store.currentBootCount()
        val reboot = record.bootCount != currentBoot
        // When the boot count differs, only bootCount is replaced and saved, and usedMillis
        // carries over.
        if (reboot) record = record.copy(bootCount = currentBoot).also(store::save)
        // The timer starts only once per foreground period, so a repeated onForeground call cannot
        // reset the start and drop counted time.
        if (record.state == ReadyAppState.DEMO && foregroundStartedAt == null) {
            foregroundStartedAt = SystemClock.elapsedRealtime()
        }
        return snapshot()
    }

    @Synchronized
    fun onBackground(): ReadyAppSnapshot {
        val snapshot = checkpoint()
        foregroundStartedAt = null
        return snapshot
    }

    @Synchronized
    fun checkpoint(): ReadyAppSnapshot {
        val now = SystemClock.elapsedRealtime()
        val start = foregroundStartedAt
        if (record.state == ReadyAppState.DEMO && start != null) {
            // Example: usedMillis 120000, start 10000, now 70000 gives 180000. The start then
            // moves to 70000, so the next checkpoint does not count that minute again.
            record = record.copy(usedMillis = record.usedMillis + (now - start).coerceAtLeast(0L))
            foregroundStartedAt = now
            // After this switch the state is no longer DEMO, so later checkpoints stop adding
            // time.
            if (record.usedMillis >= config.demoLimitMillis) record = record.copy(state = ReadyAppState.DEMO_EXPIRED)
            store.save(record)
        }
        return snapshot()
    }

    @Synchronized
    fun markLicensed() { foregroundStartedAt = null; record = record.copy(state = ReadyAppState.LICENSED); store.save(record) }

    @Synchronized
    fun markRevoked() { foregroundStartedAt = null; record = record.copy(state = ReadyAppState.LICENSE_REVOKED); store.save(record) }

    @Synchronized
    fun snapshot(): ReadyAppSnapshot {
        // Running time not yet folded into usedMillis.
        val live = foregroundStartedAt?.let { (SystemClock.elapsedRealtime() - it).coerceAtLeast(0L) } ?: 0L
        val remaining = if (record.state == ReadyAppState.LICENSED) Long.MAX_VALUE
        else DemoClock.remaining(record.usedMillis, live, config.demoLimitMillis)
        // Reports expiry as soon as remaining reaches zero, before any checkpoint persists
        // DEMO_EXPIRED.
        val state = if (record.state == ReadyAppState.DEMO && remaining == 0L) ReadyAppState.DEMO_EXPIRED else record.state
        return ReadyAppSnapshot(state, record.usedMillis + live, remaining, if (state == ReadyAppState.DEMO) DemoClock.warningMinutes(remaining) else null)
    }
}
