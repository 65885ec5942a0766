/*
 * Counts started, finished, failed and cancelled transfer jobs along with summed per-job progress,
 * guarded by the object's own lock. Each mutation increments dataRevision and returns it, so
 * callers can tell which update is newest. getData copies the counters into a fresh object so they
 * can be read outside the lock.
 */
package de.brilaro.cewe.applib.core.service.projects

class CMPTransferJobsData {
    var jobsStartedUp = 0
    var jobsStartedDown = 0
    var jobsDone = 0
    var jobProgress = 0
    var jobsFailed = 0
    var jobsCanceled = 0
    /**
     * Is not copied by getData, so a snapshot always has revision 0.
     */
    var dataRevision = 0
    var isIndeterminate = false

    fun updateData(
        modifierStartedUp: Int = 0,
        modifierStartedDown: Int = 0,
        modifierDone: Int = 0,
        modifierProgress: Int = 0,
        modifierFailed: Int = 0,
        modifierCanceled: Int = 0
    ): Int {
        synchronized(this) {
            this.jobsStartedUp += modifierStartedUp
            this.jobsStartedDown += modifierStartedDown
            this.jobsDone += modifierDone
            this.jobsFailed += modifierFailed
            this.jobProgress += modifierProgress
            this.jobsCanceled += modifierCanceled
            dataRevision += 1
            return dataRevision
        }
    }

    fun setIndeterminate(value: Boolean): Int {
        synchronized(this) {
            isIndeterminate = value
            dataRevision += 1
            return dataRevision
        }
    }

    /**
     * Reads dataRevision without taking the lock.
     */
    val currentQueueNumber
        get() = dataRevision

    fun getData(): CMPTransferJobsData {
        return CMPTransferJobsData().also { data ->
            synchronized(this) {
                data.jobProgress = jobProgress
                data.jobsDone = jobsDone
                data.jobsFailed = jobsFailed
                data.jobsStartedUp = jobsStartedUp
                data.jobsStartedDown = jobsStartedDown
                data.jobsCanceled = jobsCanceled
                data.isIndeterminate = isIndeterminate
            }
        }
    }

    /**
     * For example, 2 done with progress 0 gives 200 % 100 == 0, which is true. Partial progress
     * that sums to a multiple of 100 is also true.
     */
    fun isPreparing() = overallProgress() % 100 == 0
    /**
     * Failed jobs count as complete (100 each), while cancelled ones add nothing.
     */
    fun overallProgress() = jobsDone * 100 + jobProgress + jobsFailed * 100
    fun maxProgress() = 100 * (jobsStartedDown + jobsStartedUp)
    /**
     * One-based number of the job now in progress. For example, 2 done and 1 failed gives job 4.
     */
    fun currentJob() = jobsDone + 1 + jobsFailed + jobsCanceled
    fun startedJobs() = jobsStartedUp + jobsStartedDown
}
