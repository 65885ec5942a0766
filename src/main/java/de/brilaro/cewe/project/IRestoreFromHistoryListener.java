package de.brilaro.cewe.project;

/**
 * Callback notified once a restore from history has completed.
 */
public interface IRestoreFromHistoryListener {

	/**
	 * Called after something has been restored from a history.
	 */
	void onRestoreFromHistory();
}
