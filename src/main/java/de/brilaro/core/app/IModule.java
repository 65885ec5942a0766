package de.brilaro.core.app;

import java.util.List;

/**
 * Ein Modul ist ein Baukasten eines bestimmten Features.
 */
public interface IModule<ModuleManager>
{

	/**
	 * Synchron wird das erzeugt, wenn man garantiert einen default-constructor hat und mit rekursiv auflösen die
	 * anderen Module linear vorbereiten kann. Asynchron braucht man, wenn das Modul auf eigene Faust asynchrone
	 * Initialisierung ausführen will.
	 * 
	 * @return
	 */
	public ModuleLifecycle onModuleCreate(ModuleManager c);

	/**
	 * Bezeichnet eindeutig das Modul.
	 * 
	 * @return
	 */
	public String getId();

	/**
	 * Die Priorität des Moduls.
	 * 
	 * @return
	 */
	public int getPriority();

	/**
	 * Damit man auf gewisse Plugins warten kann
	 * 
	 * @return
	 */
	public List<ModuleDependency> getDependencies();

	/**
	 * Wird aufgerufen, wenn das Modul bereit ist.
	 */
	public void onModuleReady(ModuleManager c);

	/**
	 * Wenn man dieses Modul entladen und neu hochladen möchte.
	 */
	public void reset(ModuleManager c);
}
