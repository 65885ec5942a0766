package de.brilaro.cewe.applib.core.sources;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

/**
 * Waits for a task of the Google services and hands on its result; a failure comes out as the
 * ApiException that the services report (other failures as an internal error).
 */
class UtilGoogleTask {

    static <T> T getApiResult(Task<T> task) throws ApiException, InterruptedException {
        try {
            return Tasks.await(task);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ApiException) {
                throw (ApiException) e.getCause();
            }
            throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e.getCause())));
        }
    }
}
