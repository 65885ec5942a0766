/*
 * Dlg passes this to error dialogs; it has one handler per error kind, and only the service case
 * receives a message.
 */
package de.brilaro.android.core.ui.dialogs;

public interface IInternetErrorCallback
{

	void onFlightModeError();

	void onNetworkError();

	void onInternetError();

	void onServiceError(String message);

	void onUnspecificError();
}
