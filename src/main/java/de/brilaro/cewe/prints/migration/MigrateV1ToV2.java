package de.brilaro.cewe.prints.migration;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Plain stand-in for the migration of prints projects from the first (XML) model to the JSON model
 * of PrintsEditor: the XML model's format is not part of this program, and the projects it makes
 * are JSON from the start, so the migration leaves a project as it is.
 */
public class MigrateV1ToV2 implements ProjectProcessor<None> {

	private final CWResources mResources;

	public MigrateV1ToV2(CWResources resources) {
		mResources = resources;
	}

	@Override
	public Result<None, DSErr> apply(DataSourceTransaction tx) {
		return Result.none();
	}

	@Override
	public JSONObject describe() {
		return new JSONObject();
	}
}
