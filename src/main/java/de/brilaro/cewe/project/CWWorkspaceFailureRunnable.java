package de.brilaro.cewe.project;

/**
 * Runnable forwarding the target and the error to {@link CWWorkspace}.
 */
public final class CWWorkspaceFailureRunnable implements Runnable {

	public final Object target;
	public final Throwable error;

	public CWWorkspaceFailureRunnable(Object target, Throwable error) {
		this.target = target;
		this.error = error;
	}

	@Override
	public void run() {
		// Forwards target and error to the workspace handler; the statement after it throws a
		// NullPointerException if the handler returns.
		CWWorkspace._lambda$null$2(target, error);
		throw null;
	}
}
