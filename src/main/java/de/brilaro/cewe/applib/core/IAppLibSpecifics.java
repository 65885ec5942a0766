package de.brilaro.cewe.applib.core;

import android.content.Context;
import android.view.MenuItem;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.app.Build;

import std.datasource.DTO;

/**
 * The applibspecifics interface is an adapter to all the weird behavior which should be
 * configured or addressed by the appctx object. Later, there the needed information can be
 * queried for.
 */
public interface IAppLibSpecifics
{

	/**
	 * A human readable app name
	 * @param auth 
	 */
	public String getAppName(Context auth);
	/**
	 * Path to the folder, where the projects should be saved
	 * @return
	 */
	public String getProjectsFolder();
	
	/**
	 * The android version name
	 * @return
	 */
	public String getVersionName();

	/**
	 * MUST be upgraded when old projects cannot loaded anymore.
	 * @return
	 */
	public int getCacheVersion();
	
	/**
	 * Returns the version name of the modified cewe library used by the app.
	 * @return
	 */
	public String getCEWEVersionName();

	/**
	 * Returns the build of the app
	 * @return
	 */
	public Build getBuild();


	/**
	 * Returns the build flavor, empty if default
	 * @return
	 */
	public String getBuildFlavor();

	/**
	 * Returns the build type, empty if default
	 * @return
	 */
	public String getBuildType();

	@Deprecated
	String getDescriptionOfType(String menuItemId, Context ctx);
	
	String getPackageName();

	/**
	 * Builds a click listener for a debug menu entry that works on the given data object and
	 * workspace.
	 */
	public MenuItem.OnMenuItemClickListener debugGeneratePreviewListener(DTO dto,
																		 CWWorkspace workspace);

}
