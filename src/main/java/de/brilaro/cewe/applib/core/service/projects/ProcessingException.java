package de.brilaro.cewe.applib.core.service.projects;

/**
 * A {@link ProjectJob} could not be processed; the queue reports the job as failed.
 */
public class ProcessingException extends Exception {

    public ProcessingException() {
    }

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}
