/*
 * Specializes the applib UI controller: it picks the UI state to enter for a project, navigates
 * back, and exposes workspace, cart, application and module manager. The constructor registers
 * this controller weakly on the standard message bus as the startup-fail service and asks Services
 * to hand over ServiceProjects once it is exported and running. switchToUIState maps each project
 * kind to an editor or list state; the OMS photodesk kind first shows a store-location dialog and
 * waits for its outcome.
 */
package de.brilaro.cewe.cewefotowelt.ui;

import android.content.Context;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.applib_giftshop.UIS_GiftsOverview;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.applib.print.ui.task.store_picker.LocationFinderDialog;
import de.brilaro.cewe.cewefotowelt.ui.task.photodesk.UIS_DFMPrintList;
import de.brilaro.cewe.cewefotowelt.ui.task.photodesk.UIS_XTCIPrintList;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug.UIS_Development;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.property.Property;
import de.brilaro.shoppingcart.CartManager;

import java.lang.reflect.Field;

import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

public class UIController extends de.brilaro.cewe.applib.core.ui.UIController<AbsActivityCewe>
{

    /**
     * Null until the Services.runOnce callback delivers ServiceProjects; getServiceProjects
     * returns it as is, so early callers can get null.
     */
    @Deprecated
    protected ServiceProjects mWorkaroundServiceProjects;

    public UIController(ServiceActivityEvents<AbsActivityCewe> serviceEvents,
                        ServicePermissions<AbsActivityCewe> servicePermissions)
    {
        super(serviceEvents, servicePermissions);

        MessageBusFactory.getStandardBus().registerServiceWeakly("STARTUPFAIL_SERVICE", CFWModuleManager.CWStartupFailService.class,this);
        performReferenceWorkarounds();
    }

    public ServiceProjects getServiceProjects()
    { return mWorkaroundServiceProjects;}
    @Deprecated
    private void performReferenceWorkarounds()
    {
        // The callback assigns the field once the ServiceProjects export with status Running is
        // available.
        Services.runOnce(UIController.this,
                ServiceDSL.ifExport(ServiceProjects.class, ServiceContainer.ServiceStatus.Running),
                ServiceProjects.class,
                serviceProjects -> mWorkaroundServiceProjects = serviceProjects);

    }

    @Override
    protected CWActConfig createActionbarConfigurator()
    {
        CWActConfig result = new CWActConfig();
        prohibitClickThroughActionMode(result);
        return result;
    }

    @Override
    public void switchToUIStateStart(UIStates.UIDirection direction) {

        ProjectSpecifics.switchToUISStart(direction,this);
    }

    /**
     * Returns true once a state change has been requested and false for unlisted kinds; the OMS
     * photodesk case returns the outcome of the user's dialog choice.
     */
    @Override
    public boolean switchToUIState(UIStates.UIDirection direction, CWProject<?> model)
    {
        PhotoworldProjectType type = PhotoworldProjectType.fromId(model.getProjectModelKind());

        switch (type)
        {

            case WALLDECO:
            case POSTCARD:
            case PUREBOOK:
            case PHOTOBOOK:
            case CALENDAR:
            case GREETING_CARD:
            case POSTER:
            case PHOTOSCREEN:
            case PRINTCREATIVE:
            case ADVENT_CALENDAR:
            case CASES:
			case EVENTBOX:
                // All these kinds share the generic ProjectSpecifics editor path, opened with the
                // last argument false.
                ProjectSpecifics.switchToUIS(direction,this,"opening editor from project manager", model,false);
                return true;

			case PHOTODESK_OMS:
				return goToDFMUIS(direction, (CWProjectAbstractPrints) model);

			case PHOTODESK_XTCI:
				UIStates.setGoing(direction, this, () -> new UIS_XTCIPrintList(UIController.this, (CWProjectAbstractPrints) model));
				return true;

			case GIFT:
				UIStates.setGoing(direction, this, () -> new UIS_GiftsOverview(UIController.this, model.getId()));
				return true;

			default:
                return false;
        }
    }

	/**
	 * Shows the location dialog via main.runNow and reports through cb: choosing a store sets
	 * true, the dialog's second callback sets false. An InterruptedException from cb.get() is
	 * answered with false.
	 */
	private boolean goToDFMUIS(UIStates.UIDirection direction, CWProjectAbstractPrints model)
	{
		ConditionalBoolean cb = new ConditionalBoolean();
		main.runNow(() ->
		{
			new LocationFinderDialog(getContext(), storeLocation ->
			{

				// The chosen store location is written into the project index and auto-saved
				// before the next state is chosen.
				model.save(CWProject.SafeKind.Auto,
						transaction -> CWProjectIndex.writeStoreLocation(transaction, storeLocation));

				@SuppressWarnings("unchecked") Property<LastUsedSettings> lastUsedSettingsProp = model.getModel().get().lastUsedSettings();

				// Goes to the print list only when last-used settings exist with a non-null,
				// non-empty default article id; otherwise, for example with no settings stored,
				// the settings for all prints come first.
				if (lastUsedSettingsProp.isPresent() && lastUsedSettingsProp.get().defaultArticleId().get() != null &&
						!lastUsedSettingsProp.get().defaultArticleId().get().isEmpty())
				{
					UIStates.setGoing(direction, this, () -> new UIS_DFMPrintList(this, model));
				} else
				{
					UIStates.setGoing(direction, this, () -> new UIS_SettingsForAllPrints(this, model));
				}
				cb.set(true);
			}, () ->
			{
				cb.set(false);
			});
		});

		try
		{
			return cb.get();
		} catch (InterruptedException e)
		{
			return false;
		}
	}

    @Override
    public void switchToPriorState(UIStates.UIDirection direction) {
        // Prior and up navigation behave identically: both call goBackward and ignore direction
        // and the state class.
        goBackward();
    }

    @Override
    public void switchToUpState(UIStates.UIDirection direction, Class<? extends AbsUserInterfaceState> thisState) {
        goBackward();
    }

	@Override
	public void switchToUIStateShoppingCart(UIStates.UIDirection direction)
	{
		UIStates.setGoing(direction, this, () -> new UIS_Shoppingcart<>(this));
	}

    @Override
    public CWWorkspace getWorkspace() {
        return getCEWE().getModule(CWMWorkspace.class).getWorkspace();
    }

    @Override
    public AbsApplicationCewe getApplication() {
        return getActivity( ).getWDYApplication();
    }

    public CartManager getShoppingcart()
    {
        return getCEWE().getModule(CWMCart.class).getCartmanager( );
    }

    /**
     * showCreateSuggestion installs the create-photobook menu, binds the action to its
     * create-suggestion item and returns this for chaining.
     */
    public class CWActConfig extends de.brilaro.cewe.applib.core.ui.UIController<AbsActivityCewe>.CWActionbarConfigurator
    {
        public CWActionbarConfigurator showCreateSuggestion(StandardActionbarConfigurator.OnMenuItemClicked action)
        {
            setActionbarMenu(de.brilaro.cewe.cewefotowelt.R.menu.main_activity_actions_create_photobook);
            addAction(de.brilaro.cewe.cewefotowelt.R.id.action_create_sugestion, action);

            return this;
        }
    }

    /**
     * true opens the development state, false returns to the start state, both in backward
     * direction.
     */
    public void changeModeDev(final boolean val)
    {
        if (val)
        {
            UIStates.setGoing(UIStates.UIDirection.Backward, UIController.this,
                    () -> new UIS_Development(UIController.this));
        }
        else
        {
            ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward,UIController.this, "change dev mode");
        }
    }

    /**
     * restart all modules
     */
    @Override
    public void restartModules()
    {
        getActivity().restartModules(  );
    }

    @Override
    public void resetApplication()
    {
        getApplication().reset(getActivity( ));
    }

	/**
	 * Loads the class named by the package name plus .BuildConfig and reads field with a null
	 * receiver, so field must name a public static field; the value comes back boxed. A missing
	 * class or field or an access failure prints the stack trace and yields null.
	 */
	public static Object getBuildConfigValue(Context context, String field)
	{
		Class<?> clazz = null;
		try
		{
			clazz = Class.forName(context.getPackageName() + ".BuildConfig");
			Field declaredField = clazz.getField(field);
			return declaredField.get(null);

		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
        return null;
    }

    @Override
    @Deprecated
    public CFWModuleManager getCEWE() {
        // Looked up from the application instance for the current context on each call.
        return AbsApplicationCewe
                .getInstance(getContext())
                .getCEWEModuleManager();
    }

    @Override
    public boolean isDebug() {
        // Always false here.
        return false;
    }
}
