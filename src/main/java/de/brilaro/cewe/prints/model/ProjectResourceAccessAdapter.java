package de.brilaro.cewe.prints.model;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;

import std.datasource.abstractions.dao.Id;

/**
 * Gives access to the resources of a prints model: one holder for each print that has a resource.
 */
public class ProjectResourceAccessAdapter implements ProjectResourceAccess {

	private final PrintCollection mModel;

	public ProjectResourceAccessAdapter(PrintCollection model) {
		mModel = model;
	}

	@Override
	public List<ResourceHolder> getResources() {
		List<ResourceHolder> holders = new ArrayList<>();
		for (Print print : mModel.prints()) {
			if (print.resource().isPresent()) {
				holders.add(new ResourceHolder() {
					@Override
					public Id getId() {
						return print.resource().get();
					}

					@Override
					public void setId(Id id) {
						print.resource().set(id);
					}
				});
			}
		}
		return holders;
	}
}
