package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.core.mbus.meta.SignalInvocation;

/**
 * Signals reporting job state and progress for each project and job kind.
 */
public interface ServiceProjectProgress {

   /**
    * state changes of an operation (PROCESSING, FAILED etc.)
    */
   @SignalInvocation()
   public void onStatusChanged(String projectId, QueueJobKind kind, QueueJobStatus state);

   /**
    * Increase of progress on a project operation.
    */
   @SignalInvocation()
   public void onProgress(String projectId, QueueJobKind kind, float progress);


}
