/*
 * Bundles the objects that the start-screen selection views need: the resources, the start-screen
 * category service and a Provider that reaches the hosting screen. Resources and articles come
 * from the CWResources given to the constructor, and the product list comes from the category
 * service. Context, view switching, the actionbar configurator and the side menu are each
 * forwarded unchanged to the Provider. None of the three constructor arguments is checked, except
 * that a null category service is tolerated by getAvailableProducts.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.view.View;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * This little class wrapps the provider for all the objects for the viewStates. For example to get the correct
 * {@link CWResources}.
 */
public class ViewContext {


    /**
     * logoExpanded is passed through unchanged from ViewContext.getStandardSideMenu, whose
     * parameter is named logoSmall.
     */
    public interface StandardSideMenuProvider {
        View getStandardSideMenu(boolean logoExpanded);
    }


    private CWResources mCwResources;
    private ServiceStartScreenCategories mServiceStartScreenCategories;
    /**
     * Every screen-facing getter below, and switchView, delegates to this object.
     */
    private Provider mProvider;

    public ViewContext(CWResources cwResources, ServiceStartScreenCategories serviceStartScreenCategories, Provider p) {
        mCwResources = cwResources;
        mServiceStartScreenCategories = serviceStartScreenCategories;
        mProvider = p;
    }


    public ArticleProvider getArticleProvider() {
        return mCwResources.getArticleProvider();
    }

    /**
     * With no category service this logs a warning and returns a new empty list instead of null,
     * so callers can iterate over the result either way.
     */
    public List<PageType> getAvailableProducts() {
        if (mServiceStartScreenCategories != null) {
            return mServiceStartScreenCategories.getStartScreenCategories();
        }

        LoggerFactory.getLogger(getClass()).warn("mServiceStartScreenCategories is null");
        return new ArrayList<>();
    }


    public Context getContext() {
        return mProvider.getContext();
    }

    /**
     * newView must not be null, because its class is read for the debug log before the Provider
     * switches to it.
     */
    public void switchView(View newView) {
        Log.d(getClass(), "Switched to view " + newView.getClass());
        mProvider.switchView(newView);
    }

    public UIController.CWActionbarConfigurator getActionbarConfigurator() {
        return mProvider.getActionbarConfigurator();
    }

    public View getStandardSideMenu(boolean logoSmall) {
        return mProvider.getStandardSideMenu(logoSmall);
    }

    public CWResources getResources() {
        return mCwResources;
    }

    /**
     * Joins the four narrow interfaces so that one object passed to the constructor can serve all
     * of the delegating methods.
     */
    public interface Provider extends ContextProvider,
            ViewSwitcher,
            ActionbarConfiguratorProvider,
            StandardSideMenuProvider {

    }

    public interface ActionbarConfiguratorProvider {
        /** Returns an instance of the Actionbar configurator singleton */
        UIController.CWActionbarConfigurator getActionbarConfigurator();
    }

    public interface ContextProvider {
        Context getContext();
    }

    public interface ViewSwitcher {
        void switchView(View newView);
    }
}
