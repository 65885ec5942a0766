/*
 * Starts a fixed set of modules in dependency order. The constructor wraps each module in a
 * ModuleHolder indexed by id in mLookup, with a copy of its dependency list. It fails on null
 * modules, duplicate ids, self-dependencies and obligatory dependencies on undeclared modules, and
 * drops optional dependencies on undeclared modules. startModuleCreation creates every UNKOWN
 * module whose dependency list is empty, highest priority first; setInitComplete removes the
 * finished module from every other dependency list and posts listener notification, onModuleReady
 * and a new creation round to the handler. This class never starts the first round itself.
 */
package de.brilaro.core.app;

import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.IHandler;
import de.brilaro.core.log.IDebugInformationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple helper class for simple cases, but may not fit for all large scenarios
 */
public abstract class AbsModuleManager<Module extends IModule> implements IHandler, IDebugInformationProvider {
	/**
	 * Becomes true only when a creation round ends with every module CREATED; reset sets it back
	 * to false.
	 */
	private boolean mDone;
	/**
	 * Default handler from HandlerFactory, fetched again on each init; post hands all deferred
	 * work to it.
	 */
	protected IHandler mHandler;
	private List<Module> mModules;
	/**
	 * Keyed by module id and rebuilt by each init, so reset drops all states and completion flags;
	 * setInitComplete and getModules synchronize on this map.
	 */
	protected HashMap<String, ModuleHolder> mLookup;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private List<ModuleListener> mModuleListeners = new CopyOnWriteArrayList<AbsModuleManager.ModuleListener>();

	public AbsModuleManager(List<Module> modules) {
		mModules = modules;
		init(modules);
	}

	public void registerModuleListener(ModuleListener l) {
		registerModuleListener(l, false);
	}

	/**
	 * Registers the listener. If syncExisting is set, the listener is notified
	 * (via the handler) about all modules which completed their init before
	 * this call.
	 */
	public void registerModuleListener(final ModuleListener listener,
			boolean syncExisting) {
		// Removing first keeps a listener that is registered twice from being notified twice.
		unregisterModuleListener(listener);
		mModuleListeners.add(listener);
		if (syncExisting) {
			// Runs later on the handler, so it reports the modules flagged complete at that time,
			// which may include ones completed after this call.
			post(new Runnable() {

				@Override
				public void run() {
					for (ModuleHolder holder : mLookup.values()) {
						if (holder.initComplete) {
							listener.onModuleInitComplete(AbsModuleManager.this,
									holder.module);
						}
					}
				}
			});
		}

	}

	public void unregisterModuleListener(ModuleListener l) {
		mModuleListeners.remove(l);
	}

	private void notifyModuleInitComplete(IModule module) {
		for (ModuleListener moduleListener : mModuleListeners) {
			moduleListener.onModuleInitComplete(this, module);
		}
	}

	private void init(List<Module> modules) {
		mHandler = HandlerFactory.getInstance().getDefaultHandler();
		mLookup = new HashMap<String, AbsModuleManager<Module>.ModuleHolder>();
		for (Module module : modules) {
			if (module == null) {
				throw new IllegalArgumentException(
						"a null module is not allowed");
			}
			if (mLookup.containsKey(module.getId())) {
				throw new RuntimeException(
						"another module with the same id is already added: "
								+ module.getId());
			}
			ModuleHolder holder = new ModuleHolder();
			holder.module = module;
			// A copy, because checkDependencyPreconditions and removeDependencies delete entries
			// from it and must not touch the module's own list.
			holder.dependencies = new ArrayList<ModuleDependency>();
			List<ModuleDependency> deps = module.getDependencies();
			if (deps != null) {
				for (ModuleDependency moduleDependency : deps) {
					holder.dependencies.add(moduleDependency);
				}
			}
			holder.virtualState = ModuleState.UNKOWN;
			mLookup.put(module.getId(), holder);
		}
		logger.info(dumpModules());
		// Must come after every module is in mLookup, since it resolves dependency targets by id.
		checkDependencyPreconditions();

	}

	/**
	 * Retrieves a list of modules, which are in the given state. If state is
	 * NULL, then all added modules will be returned
	 */

	public List<IModule> getModulesByState(ModuleState state) {
		ArrayList<IModule> results = new ArrayList<IModule>(8);
		for (ModuleHolder holder : mLookup.values()) {
			if (state == null || holder.virtualState == state) {
				results.add(holder.module);
			}
		}

		return results;
	}

	/**
	 * Will reset the complete module manager. Handle with caution.
	 */
	public void reset() {
		// Each module's reset runs before init rebuilds mLookup, which puts every module back to
		// UNKOWN with initComplete false and its dependencies copied afresh.
		mDone = false;
		for (Module module : mModules) {
			module.reset(this);
		}
		init(mModules);
	}

	/**
	 * Returns the not yet created module without open dependencies and the
	 * highest priority, or null if there is none.
	 */

	protected ModuleHolder findNextCreateable() {
		// Example: free modules A with priority 1 and B with priority 5 both qualify; prioritize
		// puts B first, so B is returned. A module still waiting on any dependency is never a
		// candidate.
		ArrayList<ModuleHolder> candidates = new ArrayList<AbsModuleManager<Module>.ModuleHolder>();
		for (ModuleHolder moduleHolder : mLookup.values()) {
			if (moduleHolder.dependencies.size() == 0
					&& moduleHolder.virtualState == ModuleState.UNKOWN) {
				candidates.add(moduleHolder);
			}
		}
		if (candidates.size() == 0) {
			return null;
		}
		if (candidates.size() == 1) {
			return candidates.get(0);
		}
		// else: in that case, we can choose, which module should be created
		// first. Do this by priority.
		ArrayList<ModuleHolder> moduleHolders = prioritize(candidates);
		return moduleHolders.get(0);
	}

	public boolean isDone() {
		return mDone;
	}

	/**
	 * True while any module is in a state other than CREATED, even one still blocked by
	 * dependencies; false for an empty manager.
	 */
	protected boolean hasAnyCreateables() {
		for (ModuleHolder moduleHolder : mLookup.values()) {
			if (moduleHolder.virtualState != ModuleState.CREATED) {
				// found unprocessed module
				return true;
			}
		}
		return false;
	}

	protected void startModuleCreation() {

		ModuleHolder candidate = null;
		// A synchronous module calls setInitComplete inside onModuleCreate, which removes it from
		// other dependency lists at once, so its dependents can be picked in the same loop;
		// dependents of an asynchronous module wait for the round posted by its later
		// setInitComplete.
		while ((candidate = findNextCreateable()) != null) {
			logger.info("onModuleCreate: " + candidate.module.getId() + " ("
					+ candidate.module.getClass() + ")");
			for (ModuleListener moduleListener : mModuleListeners) {
				moduleListener.onModuleInitStarted(this, candidate.module);
			}
			ModuleLifecycle lifecycle = candidate.module.onModuleCreate(this);
			candidate.lifecycle = lifecycle;
			// A synchronous module that has not called setInitComplete stops the round with an
			// exception after listeners were told it started, and it stays UNKOWN.
			if (lifecycle == ModuleLifecycle.SYNCHRONOUS) {
				if (!candidate.initComplete) {
					throw new RuntimeException(
							"if you do a synchronous setup of your module than you have to call setInitComplete in onModuleCreate");
				}
			} else if (lifecycle == ModuleLifecycle.ASYNCHRONOUS) {
				logger.info("module " + candidate.module.getId()
						+ " is asynchronous");
			}
			// Set for both lifecycles, so getModule returns an asynchronous module that may still
			// be initialising.
			candidate.virtualState = ModuleState.CREATED;

		}
		if (!hasAnyCreateables()) {
			mDone = true;
			logger.info("no more modules to create");
		}

	}

	public List<Module> getModules() {
		synchronized (mLookup) {
			ArrayList<ModuleHolder> modules = prioritize(mLookup.values());
			List<Module> result = new ArrayList<Module>(modules.size());
			for (ModuleHolder module : modules) {
				result.add(module.module);
			}
			return result;
		}
	}

	/**
	 * This Method checks, whether a module is created or not.
	 */
	@Deprecated
	public boolean isModuleReady(String id) {
		ModuleHolder holder = mLookup.get(id);
		if (holder == null) {
			return false;
		}
		return holder.virtualState == ModuleState.CREATED;
	}

	protected ArrayList<ModuleHolder> prioritize(
			Collection<ModuleHolder> moduleHolder) {
		// Sorts a copy, so the passed collection, such as mLookup's values, is not reordered.
		ArrayList<ModuleHolder> candidates = new ArrayList<AbsModuleManager<Module>.ModuleHolder>(
				moduleHolder.size());
		candidates.addAll(moduleHolder);
		Collections.sort(candidates, mPrioComparator);
		return candidates;
	}

	protected String dumpModules() {
		StringBuilder sb = new StringBuilder();
		for (ModuleHolder moduleHolder : mLookup.values()) {
			sb.append("mod ").append(moduleHolder.module.getId())
					.append(" depends from:\n");
			if (moduleHolder.dependencies.size() == 0) {
				sb.append("   ").append("-\n");
			} else {
				for (ModuleDependency moduleDependency : moduleHolder.dependencies) {
					sb.append("   ").append(moduleDependency).append("\n");
				}
			}

			sb.append("\n");
		}
		return sb.toString();
	}

	protected void checkDependencyPreconditions() {
		for (ModuleHolder moduleHolder : mLookup.values()) {

			Iterator<ModuleDependency> it = moduleHolder.dependencies
					.iterator();
			while (it.hasNext()) {
				ModuleDependency d = it.next();

				if (d.getDependsFrom() == null) {
					throw new RuntimeException(
							"depends from rule may not be null");
				}
				if (d.getDependsFrom().equals(moduleHolder.module.getId())) {
					throw new RuntimeException(
							"a module may not depend on itself");
				}
				if (getModuleInternal(d.getDependsFrom()) == null) {
					if (d.getRule() == ModuleDependency.DependencyRule.OBLIGATORY) {
						throw new RuntimeException("the module "
								+ moduleHolder.module.getId()
								+ " depends from the undeclared module "
								+ d.getDependsFrom());
					} else if (d.getRule() == ModuleDependency.DependencyRule.OPTIONAL) {
						logger.info("the module " + moduleHolder.module.getId()
								+ " depends from the undeclared but optional module "
								+ d.getDependsFrom() + ", removing dependency");
						// we must remove it, else the mod will never be
						// initialized
						it.remove();
					} else {
						// Reached only for a rule that is neither OBLIGATORY nor OPTIONAL,
						// including null.
						throw new InternalError();
					}

				}
			}
		}

	}

	/**
	 * This method notifies the module manager, that the given module is
	 * finished.
	 */
	@SuppressWarnings("unchecked")
	public void setInitComplete(final Module mod) {
		synchronized (mLookup) {

			ModuleHolder holder = mLookup.get(mod.getId());
			if (holder == null) {
				throw new RuntimeException(
						"cannot complete a non-added module");
			}
			// A second call for the same module throws, so dependency removal and the posted round
			// happen once per module per init.
			if (holder.initComplete) {
				throw new RuntimeException(
						"you may not call initComplete multiple times");
			}
			holder.initComplete = true;

			// we know that module is ready, now notify all waiters
			removeDependencies(mod.getId());

			logger.info("completed startup of mod " + mod.getId());
			// Handed to the handler with post instead of running inside this lock; each run
			// notifies listeners, calls the module's onModuleReady and then tries another creation
			// round.
			post(new Runnable() {

				@Override
				public void run() {
					notifyModuleInitComplete(mod);

					mod.onModuleReady(AbsModuleManager.this);
					startModuleCreation();
				}
			});

		}
	}

	/**
	 * Removes every entry naming this id from all holders; getDependsFrom is non-null here because
	 * checkDependencyPreconditions rejected null targets.
	 */
	protected void removeDependencies(String mod) {
		for (ModuleHolder holder : mLookup.values()) {
			Iterator<ModuleDependency> iterator = holder.dependencies
					.iterator();
			while (iterator.hasNext()) {
				ModuleDependency moduleDependency = iterator.next();
				if (moduleDependency.getDependsFrom().equals(mod)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Returns a module, that could not be completely initialized, yet. This may
	 * be be dangerous, but it may also be helpful if cyclic dependencies are
	 * mandatory. Generally, please prefer the getModule method which returns
	 * always a created module
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public Module getPendingModule(String id) {
		ModuleHolder holder = mLookup.get(id);
		if (holder == null) {
			return null;
		}
		return holder.module;
	}

	@SuppressWarnings("unchecked")
	public Module getModule(String id) {
		// Returns null for an unknown id; a known module that is not yet CREATED throws instead,
		// unlike getPendingModule.
		ModuleHolder holder = mLookup.get(id);
		if (holder == null) {
			return null;
		}
		if (holder.virtualState != ModuleState.CREATED) {
			throw new RuntimeException("accessing a module[" + id
					+ "] which is in state " + holder.virtualState
					+ " is probably caused by a wrong dependency configuration");
		}
		return holder.module;
	}

	public ModuleState getModuleState(String id) {
		ModuleHolder holder = mLookup.get(id);
		if (holder == null) {
			return null;
		}
		return holder.virtualState;
	}

	@SuppressWarnings("unchecked")
	private Module getModuleInternal(String id) {
		ModuleHolder holder = mLookup.get(id);
		if (holder == null) {
			return null;
		}
		return holder.module;
	}

	@Override
	public void pullDebugInformation(Map<String, String> map) {
		// Keys are prefixed with the module id and an underscore: module "net" reporting "state"
		// adds "net_state".
		for (Module module : getModules()) {
			if (module instanceof IDebugInformationProvider) {
				IDebugInformationProvider idiProv = (IDebugInformationProvider) module;
				Map<String, String> moduleInfo = new HashMap<String, String>();
				idiProv.pullDebugInformation(moduleInfo);
				for (String key : moduleInfo.keySet()) {
					map.put(module.getId() + "_" + key, moduleInfo.get(key));
				}
			}

		}

	}

	/**
	 * This class only assigns UNKOWN and CREATED; the other states are not set here.
	 */
	public static enum ModuleState {
		UNKOWN, CREATED, RESTARTED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED, CRASHED
	}

	/**
	 * Per-module bookkeeping: initComplete is set once by setInitComplete, dependencies shrinks as
	 * targets complete, virtualState moves from UNKOWN to CREATED, and lifecycle records the
	 * answer from onModuleCreate.
	 */
	protected class ModuleHolder {
		public boolean initComplete;
		public List<ModuleDependency> dependencies;
		public Module module;
		public ModuleState virtualState;
		public ModuleLifecycle lifecycle;
	}

	protected Comparator<ModuleHolder> mPrioComparator = new Comparator<AbsModuleManager<Module>.ModuleHolder>() {

		@Override
		public int compare(ModuleHolder lhs, ModuleHolder rhs) {
			// Higher priority sorts first: lhs 1 and rhs 5 give 4, so lhs goes after rhs.
			return rhs.module.getPriority() - lhs.module.getPriority();
		}
	};

	@Override
	public boolean post(Runnable r) {
		return mHandler.post(r);
	}

	/**
	 * Do not use this method except you really know, what you do and there is
	 * actually not other way than pushing the type safety away
	 */
	@SuppressWarnings("unchecked")
	public <E> E getModule(String id, Class<E> clazz) {
		// The cast is unchecked, so a wrong class shows up as a ClassCastException only where the
		// caller uses the result.
		return (E) getModule(id);
	}

	/**
	 * Looks up the first module of exactly the searched class, otherwise the
	 * first module which implements the searched interface or class
	 */
	@SuppressWarnings("unchecked")
	public <E> E getModule(Class<E> clazz) throws ExceptionMissingModule {
		// Both passes walk modules in priority order and return through getModule, so a match that
		// is not yet CREATED throws RuntimeException rather than ExceptionMissingModule.
		for (Module module : getModules()) {
			if (module.getClass() == clazz) {
				return (E) getModule(module.getId());
			}
		}

		for (Module module : getModules()) {
			if (clazz.isAssignableFrom(module.getClass())) {
				return (E) getModule(module.getId());
			}
		}
		throw new ExceptionMissingModule(
				"no module of the requested class is available: "
						+ clazz.getName());
	}

	public static interface ModuleListener {
		void onModuleInitStarted(AbsModuleManager<?> manager, IModule module);

		void onModuleInitComplete(AbsModuleManager<?> manager, IModule module);
	}
}
