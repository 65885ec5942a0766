package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.app.ModuleDependency;

/**
 * The workspace module of the start-up chain, under one id whatever class the app gives it:
 * other modules and the screens find it by this class or by {@link #ID}.
 */
public abstract class AbsCWMWorkspace extends CWModule implements ICWMWorkspace {
   public static final String ID = AbsCWMWorkspace.class.getName();

   public AbsCWMWorkspace(final String id, final ModuleDependency... dependencies) {
      super(id, dependencies);
   }

   /** The projects service over the workspace, or null before it was created. */
   public abstract ServiceProjects getServiceWorkspace();

   /** The workspace that holds the projects of the given type. */
   public abstract CWWorkspace getProjectManagerByType(PhotoworldProjectType projectType);
}
