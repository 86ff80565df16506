package online.talvero.readyapp

object DemoClock {
    private const val WARNING_MILLIS = 10L * 60L * 1000L

    fun remaining(usedMillis: Long, liveMillis: Long, limitMillis: Long): Long = (limitMillis - usedMillis - liveMillis).coerceAtLeast(0L)

    /** Null while more than ten minutes remain, else the minutes left, rounded up. */
    fun warningMinutes(remainingMillis: Long): Int? =
        if (remainingMillis > WARNING_MILLIS) null else ((remainingMillis + 59_999L) / 60_000L).toInt()
}
