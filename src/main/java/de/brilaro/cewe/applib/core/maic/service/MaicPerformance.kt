/*
 * Collects timings and counters for one run of several processing phases and logs them as a debug
 * report. begin resets the phase timers and starts the overall timer. Each phase has a Begin/End
 * pair: Begin creates a Process stamped with the current time, and End sets its end time. Per-item
 * DTO updates are recorded as finished Process entries in one of two lists. printReport logs every
 * completed duration and counter, then calls reset.
 */
package de.brilaro.cewe.applib.core.maic.service

import org.slf4j.LoggerFactory

object MaicPerformance {
    private var everything: Process? = null
    private var collectMedia: Process? = null
    private var collectDTO: Process? = null
    private var clustering: Process? = null
    private var updateDTOS: Process? = null
    private var fullUpdate: MutableList<Process> = mutableListOf()
    private var lightUpdate: MutableList<Process> = mutableListOf()
    private var guessHome: Process? = null
    /**
     * Counters stay null until they are reported, and the report then prints null for them.
     */
    private var eventCount: Int? = null
    private var lastThrowable: Throwable? = null
    private var dtoUpdateCount: Int? = null
    private var dtosTotalCount: Int? = null

    @JvmStatic
    fun reset() {
        // Clears the overall, collect, guess-home and clustering timers and both update lists.
        // updateDTOS, the counters and lastThrowable keep their values.
        everything = null
        collectMedia = null
        collectDTO = null
        fullUpdate.clear()
        lightUpdate.clear()
        guessHome = null
        clustering = null
    }

    @JvmStatic
    fun begin() {
        reset()
        everything = Process()
    }

    @JvmStatic
    fun finish() {
        everything?.end()
    }

    @JvmStatic
    fun currentDurationInSeconds(): Int? {
        // Whole seconds elapsed since begin, counted even after finish, or null before begin. For
        // example, a begin at 1000 ms with the clock at 3500 ms gives 2.
        everything?.let {
            return ((System.currentTimeMillis() - it.begin) / 1000).toInt()
        }
        return null
    }

    @JvmStatic
    fun collectMediaBegin() {
        collectMedia = Process()
    }

    @JvmStatic
    fun collectMediaEnd() {
        collectMedia?.end()
    }

    @JvmStatic
    fun collectDTOBegin() {
        collectDTO = Process()
    }

    @JvmStatic
    fun collectDTOEnd() {
        collectDTO?.end()
    }

    @JvmStatic
    fun updateDTOsBegin() {
        updateDTOS = Process()
    }

    @JvmStatic
    fun updateDTOsEnd() {
        updateDTOS?.end()
    }

    @JvmStatic
    fun updateDTOBegin(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun updateDTOEnd(begin: Long, didFullUpdate: Boolean) {
        val end = System.currentTimeMillis()
        // Appends under the object's lock so that concurrent callers cannot corrupt the plain
        // mutable lists.
        synchronized(this) {
            if (didFullUpdate) {
                fullUpdate.add(Process(begin, end))
            } else {
                lightUpdate.add(Process(begin, end))
            }
        }
    }

    @JvmStatic
    fun guessHomeBegin() {
        guessHome = Process()
    }

    @JvmStatic
    fun guessHomeEnd() {
        guessHome?.end()
    }

    @JvmStatic
    fun clusterBegin() {
        clustering = Process()
    }

    @JvmStatic
    fun clusterEnd() {
        clustering?.end()
    }

    @JvmStatic
    fun failed(t: Throwable) {
        lastThrowable = t
    }

    @JvmStatic
    fun eventsFound(count: Int) {
        eventCount = count
    }

    @JvmStatic
    fun dtosTotal(count: Int) {
        dtosTotalCount = count
    }

    @JvmStatic
    fun dtosToUpdate(count: Int) {
        dtoUpdateCount = count
    }

    @JvmStatic
    fun printReport() {
        val sb = StringBuilder()
        sb.appendLine("Performance Report")
        everything?.let {
            // A phase appears only if it was both begun and ended; an unfinished Process has a
            // null duration and is skipped.
            it.duration?.let { d -> sb.appendLine("Complete duration: $d ms") }
        }
        sb.appendLine("Events found: $eventCount")
        collectDTO?.let { cd ->
            cd.duration?.let { d -> sb.appendLine("Collect DTO duration: $d ms") }
        }

        sb.appendLine("DTOs total: $dtosTotalCount")
        sb.appendLine("DTOs to update: $dtoUpdateCount")

        val completedLightMillis = lightUpdate.filter { it.duration != null }
        // Averages completed updates only; for durations of 100 and 300 ms this gives 400 / 2 =
        // 200.0.
        val avgLightUpdate = completedLightMillis.sumOf { it.duration!!.toDouble() } / completedLightMillis.size

        val completedFullMillis = fullUpdate.filter { it.duration != null }
        val avgFullUpdate = completedFullMillis.sumOf { it.duration!!.toDouble() } / completedFullMillis.size


        updateDTOS?.let {
            it.duration?.let { d -> sb.appendLine("Update DTOs duration: $d ms") }
        }

        // an empty list yields NaN
        if (!avgLightUpdate.isNaN()) {
            sb.appendLine("${completedLightMillis.size} light updates with Ø $avgLightUpdate ms")
        }
        if (!avgFullUpdate.isNaN()) {
            sb.appendLine("${completedFullMillis.size} full updates with Ø $avgFullUpdate ms")
        }

        guessHome?.let {
            it.duration?.let { d -> sb.appendLine("Guess home duration: $d ms") }
        }

        clustering?.let {
            it.duration?.let { d -> sb.appendLine("Clustering duration: $d ms") }
        }

        lastThrowable?.let {
            sb.appendLine("Last error: ${it.stackTraceToString()}")
        }

        LoggerFactory.getLogger(MaicPerformance::class.java).debug(sb.toString())

        // After this reset, a second report without a new run leaves out the phase durations and
        // update averages.
        reset()
    }

    /**
     * begin defaults to the construction time. duration is end minus begin, so a begin of 1000 and
     * an end of 1250 give 250; it stays null until end is set.
     */
    data class Process(var begin: Long = System.currentTimeMillis(), var end: Long? = null) {
        val duration: Long?
            get() {
                end?.let {
                    return it - begin
                }
                return null
            }

        fun end() {
            end = System.currentTimeMillis()
        }
    }
}
