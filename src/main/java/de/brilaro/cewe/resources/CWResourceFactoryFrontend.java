package de.brilaro.cewe.resources;

import de.brilaro.core.lang.Interruptable;
import de.brilaro.core.mbus.meta.BufferedInvocation;
import de.brilaro.core.mbus.meta.SignalInvocation;

import java.io.Serializable;

/**
 * The CWResourceFactoryFrontend is for DLL plugins to be able to get information about the progress of the deployment
 * of the commonly required resources.
 *
 * Flow: If the DLL asks for CWResources, it will lead to the following messages:
 * canDeploy()
 * onProgress(Progress)
 * onRetryableError()
 * onDeploymentComplete()
 */
public interface CWResourceFactoryFrontend {

    /**
     * These are all jobs available.
     */
    public static enum Job {
        /**
         * The job a Progress refers to.
         */
        UNSPECIFIED, LOADING_FONTS, LOADING_GRAPHICS, LOADING_TEMPLATES, LOADING_LAYOUTS
    }

    /**
     * The frontend's answer to onRetryableError.
     */
    public static enum OnError {
        /** Try again */
        RETRY,
        /** Will abort the factory, like the client rejects a permission dialog. */
        FAIL
    }

    public static enum ProgressType {
        BEGIN, CHANGE, INDETERMINATE, END
    }


    /**
     * Progress state sent through onProgress. Setters are package-private so only the factory
     * changes it; interrupt lets the frontend request cancellation.
     */
    public static class Progress implements Interruptable, Serializable {
        private static final long serialVersionUID = -2338611984307392906L;
        private Job job;
        private ProgressType progressType;
        private float progress;
        private boolean interrupted;

        Progress(Job job) {
            this.job = job;
        }

        void setProgressBegin() {
            progressType = ProgressType.BEGIN;
            progress = 0f;
        }

        void setJob(Job job) {
            this.job = job;
        }

        void setProgressEnd() {
            progress = 1f;
            progressType = ProgressType.END;
        }

        void setProgressIndeterminate() {
            // -1 marks unknown progress; callers must check progressType before treating it as a
            // fraction.
            progress = -1;
            progressType = ProgressType.INDETERMINATE;
        }

        /**
         * @param v value between 0..1
         */
        void setProgressChanged(float v) {
            // Clamps to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
            progress = Math.max(0, Math.min(1, v));
            progressType = ProgressType.CHANGE;
        }

        @Override
        public void interrupt() {
            interrupted = true;
        }

        @Override
        public boolean isInterrupted() {
            return interrupted;
        }

        public Job getJob() {
            return job;
        }

        public ProgressType getProgressType() {
            return progressType;
        }

        /** is from 0..1 or if progressType==INDETERMINATE then  -1 */
        public float getProgress() {
            return progress;
        }

        @Override
        public String toString() {
            return "Progress{" +
                    "progress=" + progress +
                    ", progressType=" + progressType +
                    ", job=" + job +
                    '}';
        }
    }


    /**
     * Tells the frontend that the Deployer is currently suffering an IO error. This may stop or pause the Deployer.
     * Determine, maybe by user interaction, if this was temporarily or not.
     *
     * @param t stacktrace information
     */
    @BufferedInvocation
    OnError onRetryableError(Throwable t);


    /**
     * Returns if the deployment may start before e.g. asking for permissions.
     *
     * @return true if the factory is allowed to start.
     */
    @BufferedInvocation
    boolean canDeploy(long estimatedBytes);

    /**
     * Signals, that a progress is running on the factory.
     *
     * @param progress the progress object.
     */
    @SignalInvocation
    void onProgress(Progress progress);

    /**
     * Sent once after the deployment finished, with the same byte estimate as canDeploy.
     */
    @BufferedInvocation
    void onDeploymentComplete(long estimatedBytes);
}
