/*
 * Sets up the fonts from the resources module and gives downloadable-content handling a way to add
 * fonts and font families. The service registration is created in the constructor but started only
 * after the fonts are set up and the SVG asset resolver is injected. reset stops the registration
 * and destroy removes it.
 */
package de.brilaro.cewe.applib.core.modules;

import android.app.Application;

import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CWSVGAssetResolver;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_Svg;
import de.brilaro.cewe.resources.CWFonts;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.dlp.DLCManagerImpl;
import de.brilaro.cewe.resources.provider.fontsprovider.FontsProvider;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.services.ServiceContainer;
import std.services.Services;

/**
 * Sets up the {@link CWFonts} from the resources module and registers fonts and font families
 * delivered as downloadable content.
 */
@Deprecated
public class CWMFonts extends CWModule implements DLCManagerImpl.FontManagerBindings {
	/**
	 * Created in the constructor, started at the end of create, stopped on reset, removed and
	 * cleared on destroy.
	 */
	private ServiceContainer.DeclaredModule mModule;
	public static final String ID = CWMFonts.class.getName();

	private Application mApp;

	public CWMFonts(Application ae, ModuleDependency... deps) {
		super(ID, deps);
		mApp = ae;
		// The cast requires the Application to be an AbsApplicationCewe.
		mModule = Services.provide((AbsApplicationCewe) ae, this);
	}

	@Override
	protected void cwModuleCreate(CWModuleManager cwModuleManager) throws CriticalModuleException {
		LoggerFactory.getLogger(getClass()).debug("heyho vor setupfonts");

		// Any font setup failure becomes a CriticalModuleException, which aborts this module's
		// creation.
		try {
			de.brilaro.cewe.resources.module.CWMResources module_resources =
					cwModuleManager.getModule(de.brilaro.cewe.resources.module.CWMResources.class);
			CWFonts.setupFonts(
					module_resources.getFactory(), AndroidGraphics.getInstance());
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).debug("super exception setupfonts", e);
			throw new CriticalModuleException(e);
		}
		LoggerFactory.getLogger(getClass()).debug("nach setupfonts");

		// Static field, so every RE_Svg render element resolves assets through the application's
		// AssetManager.
		RE_Svg.sInjectedResolver = new CWSVGAssetResolver(mApp.getAssets());

		// Started last, so the service is available only once fonts and the resolver are in place.
		mModule.start();
	}

	@Override
	protected void cwModuleDestroy(CWModuleManager cwModuleManager) {
		if (mModule != null) {
			mModule.remove();
			mModule = null;
		}
	}

	@Override
	public void reset(CWModuleManager moduleManager) {
		super.reset(moduleManager);
		mModule.stop();
	}

	@Override
	public void addFontFamily(String family, CWResources resources) throws IOException {
		// Font families are registered with both the Skia and the Android graphics backends, while
		// single fonts use only the Android one.
		CWFonts.addFontFamily(resources, family, SkiaGraphics.getInstance(), AndroidGraphics.getInstance());

	}

	/**
	 * Add a {@link FontsProvider.FontDefinition} to the {@link CWFonts}.
	 *
	 * @param fontdef   the {@link FontsProvider.FontDefinition}
	 * @param resources the {@link CWResources}
	 */
	@Override
	public void addFont(FontsProvider.FontDefinition fontdef, CWResources resources) {
		CWFonts.addFont(fontdef, resources, AndroidGraphics.getInstance());
	}
}
