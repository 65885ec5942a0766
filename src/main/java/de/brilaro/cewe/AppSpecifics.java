/*
 * Supplies fixed per-build app settings to the app library through IAppLibSpecifics: package name,
 * flavor, build type, project folder name and app name. Version, build and cache data are read
 * from GlobalConfig. Project type ids are turned into localized descriptions when
 * PhotoworldProjectType can map them.
 */
package de.brilaro.cewe;

import android.content.Context;
import android.view.MenuItem;

import de.brilaro.cewe.applib.core.IAppLibSpecifics;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cewefotowelt.GlobalConfig;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.app.Build;

import std.datasource.DTO;

public class AppSpecifics implements IAppLibSpecifics{
	@Override
	public String getPackageName() {
		return "de.brilaro.photiety.cewe.mc.de";
	}

	@Override
	public String getDescriptionOfType(String type, Context context) {
		// An id that fromId cannot map comes back unchanged as its own description instead of
		// causing a failure.
		final PhotoworldProjectType pwpt = PhotoworldProjectType.fromId(type);
		if(pwpt == null) return type;
		return UtilProject.getLocalizedProjectType(context, pwpt);
	}

	@Override
	public String getAppName(Context context) {
		// getPackageName returns a constant, so in this build only the final else branch, the
		// generic app name, is reached; the other branches pick a name for each specific package.
		if(getPackageName().equals("de.brilaro.cewe.postcard") || getPackageName().equals("de.brilaro.pixum.postcard")) {
			return context.getString(de.brilaro.cewe.applib.book.R.string.app_name_postcard);
		} else if(getPackageName().equals("de.brilaro.cewe.calendar"))
		{
			return context.getString(R.string.app_name_calendar);
		} else if(getPackageName().equals("de.brilaro.cewe.cewefotos.mps"))
		{
			return context.getString(R.string.app_name_photos);
		} else if(getPackageName().equals("de.brilaro.cewe.cewepure"))
		{
			return context.getString(R.string.app_name_pure);
		} else
		{
			return context.getString(com.brilaro.acvlib.R.string.app_name);
		}
	}

	@Override
	public String getBuildFlavor() {
		return "photoworldCewe_mps";
	}

	@Override
	public String getBuildType() {
		return "release";
	}

	@Override
	public String getVersionName() {
		return GlobalConfig.BUILD.getVersionName();
	}

	@Override
	public String getCEWEVersionName() {
		return GlobalConfig.getCEWE_VERSION_NAME();
	}

	@Override
	public Build getBuild() {
		return GlobalConfig.BUILD;
	}

	@Override
	public int getCacheVersion() {
		return GlobalConfig.CACHE_VERSION;
	}

	@Override
	public String getProjectsFolder() {
		return "My Photo Projects";
	}

	@Override
	public MenuItem.OnMenuItemClickListener debugGeneratePreviewListener(DTO projectDTO, CWWorkspace workspace)
	{
		// No debug preview action exists here; callers receive null instead of a listener.
		return null;
	}
}
