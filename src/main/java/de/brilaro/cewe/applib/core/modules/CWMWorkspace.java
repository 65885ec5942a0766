/*
 * Opens the project workspace on first creation and publishes it through the application's service
 * container, along with a ServiceProjects export built on the workspace and the current cart. If a
 * workspace is already present, a later creation only rebinds the resources factory and cache,
 * then returns. After setup, a background task scans the workspace index and deletes recycled
 * projects through ServiceProjects. The cart lives in cart.xml in the configuration's private
 * directory and can be swapped for a temporary copy.
 */
package de.brilaro.cewe.applib.core.modules;

import android.provider.Settings;
import android.util.Log;

import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.shoppingcart.Cart;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.services.ServiceDSL;
import std.services.Services;

public class CWMWorkspace extends AbsCWMWorkspace implements ICWMWorkspace {
	private Cart mCart;
	private CWWorkspace mWorkspace;
	private CWModuleManager mModuleManager;
	private ServiceProjects mServiceWorkspace;
	private AbsApplicationCewe mApp;

	public CWMWorkspace(AbsApplicationCewe app, ModuleDependency... moduleDependency) {
		super(ID, moduleDependency);
		mApp = app;
	}

	@Override
	protected void cwModuleCreate(final CWModuleManager mgr) throws CriticalModuleException {
		mModuleManager = mgr;
		// Reuse replaces only the factory and cache; the cart, the services and the recycled
		// cleanup are not redone.
		if (mWorkspace != null) {
			// reattach the resources factory to the existing workspace. Will ignore sanity checks atm.
			CWResourcesFactory factory = mgr.getModule(de.brilaro.cewe.resources.module.CWMResources.class).getFactory();
			mWorkspace.setCWResources(factory);
			// always start with a fresh cache, even if the workspace is reused
			mWorkspace.setDataSourcePoolCache(VFS.getCache());

			// if we already have the WS, then return and reuse the WS
			// BUT do this not before reattaching the factory
			LoggerFactory.getLogger(getClass()).info("will not create the workspace again");
			return;
		}

		try {
			CWResourcesFactory factory = mgr.getModule(de.brilaro.cewe.resources.module.CWMResources.class).getFactory();
			File ceweProjectsFolder = mgr.getModule(CWMConfiguration.class).getPhotoworldConfiguration().getProjectFolder();
			File photoworldExportFolder = new File(ceweProjectsFolder, "import");
			final String android_id = Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID);
			// get() waits for the open to finish; the device's ANDROID_ID is passed along with the
			// projects folder, the factory and the VFS pool.
			mWorkspace = CWWorkspace.open(ceweProjectsFolder, factory, mApp.getVFSPool(), android_id).get();
			mWorkspace.setDataSourcePoolCache(VFS.getCache());
			// Model classes come as fully qualified names from a string array resource; a name
			// that does not load ends creation as a CriticalModuleException.
			String[] projectTypeNames = mApp.getResources().getStringArray(R.array.cwm_workspace_supported_project_types);
			Class[] projectTypeClasses = new Class[projectTypeNames.length];
			for (int i = 0; i < projectTypeNames.length; i++){
				projectTypeClasses[i] = Class.forName(projectTypeNames[i]);
			}
			mWorkspace.addProjectModelKinds(projectTypeClasses);
			photoworldExportFolder.mkdirs();

			Services.provide(mApp, mWorkspace).start();
			// The cart must be loaded before the export below can run, because the export passes
			// mCart to ServiceProjects.
			setupDefaultCart();
			mApp.getServiceContainer().declare(new ServiceDSL.Module() {
				ServiceDSL.require<CWWorkspace> workspace;
				Executor is = Exec.inMain();
				ServiceDSL.export<ServiceProjects> service = () -> {
					// Also stores the service in mServiceWorkspace, which stays null until this
					// export runs; getServiceWorkspace and deleteRecycled read it.
					mServiceWorkspace = new ServiceProjects(workspace.require(), mCart, mApp.getDir("tmpOnlineProjects", 0), mgr.getModule(CWMXTCIService.class).getXTCI(), mApp.getApplicationContext());
					return mServiceWorkspace;
				};
			}).start();
			// The cleanup runs off the creating thread; if the index is not available, nothing is
			// deleted.
			Forked.forkRun(() -> {
				Result<DataSource, DSErr> res = mWorkspace.getIndex();
				if (res.isOk()) {
					deleteRecycled(res.get());
				}
			});


		} catch (Exception e) {
			throw new CriticalModuleException(e);
		}
	}

	/**
	 * Lists every index entry with no filter or sorting and deletes each entry whose status is
	 * Recycled, by the last segment of its id. If the service is still null when the first
	 * recycled entry is reached, the loop stops and the rest stay in place.
	 */
	public void deleteRecycled(DataSource ds) {
		Result res = DS.list(ds, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));
		List<DTO> dtos = (List<DTO>) res.assertOk().get();
		for (DTO dto : dtos) {
			Result status = dto.getAbstraction(DTProjectStatus.class);
			if (status.isOk() && DTProjectStatus.ProjectStatus.Recycled.equals(((DTProjectStatus) status.get()).getValue())) {
				Log.d(getClass().getName(), "Deleting a recycled project");
				if (mServiceWorkspace != null) {
					Id id = dto.get(DTId.class).get();
					mServiceWorkspace.delete(id.getLastSegment(), true);
				} else {
					Log.d(getClass().getName(), "Skipping deletion of recycled projects, serviceWorkspace is null");
					break;
				}
			}
		}
	}

	public void setupDefaultCart() {
		mCart = Cart.loadOrCreate(new File(mModuleManager.getModule(de.brilaro.cewe.app.modules.CWMConfiguration.class).getConfigurationAbstraction().getPrivateDirectory(), "cart.xml"));
	}

	/**
	 * Later cart use goes to cartFile instead of cart.xml; if saving fails, the current cart stays
	 * and the IOException is rethrown unchecked.
	 */
	public void setupTemporaryCart(File cartFile) {
		try {
			mCart.save(cartFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mCart = Cart.loadOrCreate(cartFile);
	}


	@Override
	protected void cwModuleDestroy(CWModuleManager manager) {

	}


	@Override
	public Cart getCart() {
		return mCart;
	}

	@Override
	public ServiceProjects getServiceWorkspace() {
		return mServiceWorkspace;
	}

	@Override
	public void reset(CWModuleManager mgr) {
		super.reset(mgr);
		LoggerFactory.getLogger(getClass()).info("reseted CWMWorkspace");
	}

	@Override
	public CWWorkspace getWorkspace() {
		return mWorkspace;
	}

	@Override
	public CWWorkspace getProjectManagerByType(PhotoworldProjectType projectType) {
		return mWorkspace;
	}
}
