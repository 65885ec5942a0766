/*
 * Contract through which a controller installs its draw and viewport-size callbacks on an engine
 * view.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine;

public interface IViewProjectEngine
	{
		public void setListenerOnDraw(AbsProjectEngineController.ListenerOnDraw listener);
		public void setListenerOnSetViewport(AbsProjectEngineController.ListenerOnSetViewport listener);
	}
