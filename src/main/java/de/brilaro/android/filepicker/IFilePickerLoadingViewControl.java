/*
 * Declares package-private calls that turn a loading display on and off, query it and set its
 * progress.
 */
package de.brilaro.android.filepicker;

interface IFilePickerLoadingViewControl
{
	public void enabledLoading(String txt,boolean infinity,boolean circle);

	public void disableLoading(String txt);

	public boolean isLoadingEnabled(String txt);

	public void setProgress(String txt, float maximum, int progress);
}
