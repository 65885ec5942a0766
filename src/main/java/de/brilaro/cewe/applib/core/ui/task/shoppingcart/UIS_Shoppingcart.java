/*
 * Shopping cart screen: it shows the cart's orders above a bottom bar and starts checkout. The
 * constructor first builds the content frame, workspace, resources and project checker, then the
 * cart view and bar, and only then fills the view. The later steps use fields set by the earlier
 * ones, so this order must hold. Checkout, started from the bar's next button or the navigation
 * listener, runs the project check inside a waiting dialog. It commits the cart and moves to the
 * checkout-express screen only when every project passes. Cart-view callbacks refresh the list,
 * open projects, or send the user to the start screen when the cart becomes empty.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.AppsFlyerEvent;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.AppState;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.Project;

import java.util.Map;

public class UIS_Shoppingcart<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>>
        extends AbsUIS<UICtrl, Act> {


    /**
     * Set in setupLayoutSchema, not directly by the constructor; everything that reads it runs
     * after that call.
     */
    private UICtrl mController;
    private CWWorkspace mWorkspace;
    private CWResources mResources;

    /**
     * Kept in a field because onLayout changes its bottom margin to match the bottom bar's height.
     */
    private RelativeLayout.LayoutParams mShoppingCartLayoutParams;

    // view components
    private LayoutFrame mViewContent;

    private ViewShoppingCartNew mViewShoppingCart;
    private ViewButtonNavigationBottomBar mViewBottomActionBar;

    // logic
    private ShoppingCartProjectChecker mShoppingCartProjectChecker;

    public UIS_Shoppingcart(UICtrl controller) throws SwitchingException {

        super(controller, "startscreen");

        setBackgroundColor(controller.getDefaultColorBackground(), false);

        // The title string is resolved only for the warning log; the title itself is set below by
        // resource id.
        Log.w(getClass(), "Setting ActionBarCustomViewTitle from AbsUISShoppingcart! (Title: " + getRString(R.string.nav_shoppingcart) + ")");
        UIController.CWActionbarConfigurator h = getActionbarConfigurator();
        h.setTitle(R.string.nav_shoppingcart);
        h.setRespectInLayout(true);
        enableSideMenu(h);

        // mController is still null at this point, but the lambda reads it only on a click, after
        // setupLayoutSchema has assigned it.
        h.setHierarchyUpAction(item -> ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, mController,
                AbsActivityCewe.TabStrategy.CLEAR));
        h.setHomeAsUpIndicator(ContextCompat.getDrawable(getContext(), R.drawable.ic_ico_home));
        h.apply();


        setupLayoutSchema(controller);
        setupCartView();

        update();

        Tracking.logAction(new TrackingAction("enteredShoppingCart", ActionType.LOG_ONLY));
        Tracking.trackAppsFlyerEvent(new AppsFlyerEvent.CartOverview());
    }

    /**
     * The project argument is not used; the screen always shows the whole cart.
     */
    public UIS_Shoppingcart(UICtrl cwUIC, Project project) throws SwitchingException {
        this(cwUIC);
    }

    private void setupLayoutSchema(UICtrl controller) {

        // set view components
        mViewContent = new LayoutFrame(getContext());

        addView(mViewContent);

        Tracking.logState(state -> state.put(AppState.Field.CategoryLevel1,
                AppState.FieldValue.getTEST(AppState.Field.CategoryLevel1, "cart")));

        // Workspace and resources come from the controller's modules here, so they are ready
        // before setupCartView builds its callback with them.
        mWorkspace = controller.getCEWE().<AbsCWMWorkspace>getModule(AbsCWMWorkspace.class).getWorkspace();
        mResources = controller.getCEWE().<CWMResources>getModule(CWMResources.class).getFactory();

        mController = controller;

        // Anonymous checker whose hooks forward to this screen, so a project reopened from the
        // issue dialog goes through the screen's own openWorkspaceProject.
        this.mShoppingCartProjectChecker = new ShoppingCartProjectChecker() {
            @Override
            protected void onFailure() {
                goBackToPriorUIState();
            }

            @Override
            protected void updateView() {
                update();
            }

            @Override
            protected Map<String, Object> getTransientStorage() {
                return UIS_Shoppingcart.this.getTransientStorage();
            }

            @Override
            protected void openWorkspaceProject(CWWorkspace ws, String prjId) {
                UIS_Shoppingcart.this.openWorkspaceProject(ws, prjId);
            }
        };
    }

    /**
     * Re-initialises the cart view with the current cart from the cart module each time. It needs
     * mViewShoppingCart from setupCartView and mController from setupLayoutSchema.
     */
    public void update() {
        mViewShoppingCart.init(mController, mWorkspace,
                mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart(),
                getCartNavigationListener()
        );
    }


    protected void enableSideMenu(UIController.CWActionbarConfigurator h) {
        h.enableSideMenu(getStandardSideMenu(true));

    }

    @Override
    protected boolean releasePriorStateChange(Runnable notifyOnReady) {
        return false;
    }

    @Override
    public int getScreenOrientation() {
        return mController.getScreenOrientationDefault();
    }

    @Override
    public String getName() {
        return "shoppingcart";
    }

    private void setupCartView() {

        mViewShoppingCart = new ViewShoppingCartNew(getContext());

        // callback to check if project can be managed from here
        mViewShoppingCart.setProjectActionCallback(new ShoppingCartProjectActionCallback(mController, mWorkspace) {
            @Override
            protected void update() {
                UIS_Shoppingcart.this.update();
            }

            @Override
            protected boolean isDisappearingOrDisappeared() {
                return UIS_Shoppingcart.this.isDisappearingOrDisappeared();
            }

            @Override
            protected void openWorkspaceProject(CWWorkspace ws, String projectContentId) {
                // get() waits for the load. A project whose model kind matches the classic
                // photobook id opens in this app's own project screen; every other kind is passed
                // to the screen's own openWorkspaceProject.
                CWProject project = ws.load(projectContentId).get();
                if (PhotoworldProjectType.PHOTOBOOK.getId().equals(project.getProjectModelKind())) {
                    // if this is a photobook (classic), switch to project!
                    ProjectSpecifics.switchToUIS(
                            UIStates.UIDirection.Forward,
                            UIS_Shoppingcart.this.mController,
                            "open project",
                            project,
                            false
                    );
                } else {
                    // open another project/export link
                    UIS_Shoppingcart.this.openWorkspaceProject(ws, projectContentId);
                }
            }
        });

        // callback to handle visibility
        mViewShoppingCart.setCartStateCallback(new CartStateCallback() {
            @Override
            public void onCartEmpty() {
                // The cart contents are removed before the message appears. Dismissing the dialog
                // in any way, whether by its button or otherwise, switches to the start screen,
                // because onDismiss ignores wasPositive.
                mViewShoppingCart.removeAllViews();

                DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext())
                        .setMessage(R.string.sc_cartisempty)
                        .addButton(R.string.tostartscreen, new OnClickListener() {
                            @Override
                            public void onClick(final Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                            @Override
                            public void onDismiss(final DialogMessage dialog, final boolean wasPositive) {
                                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward,
                                        getController(),
                                        AbsActivityCewe.TabStrategy.CLEAR);
                            }
                        }).create().show();
            }
        });

        mViewBottomActionBar = new ViewButtonNavigationBottomBar(getContext());

        // The next button and the navigation listener's onGoToCheckout both lead to the same
        // checkout().
        mViewBottomActionBar.setNextButtonClickListener((View view) -> checkout());

        // The info area of the bottom bar is used as an "add products" action that goes to the
        // start screen.
        mViewBottomActionBar.setInfoClickListener((View view) -> getCartNavigationListener().onAddProduct());
        mViewBottomActionBar.setInfoText(getContext().getString(R.string.ec_basket_add_products));

        // respect bottom menu height
        mShoppingCartLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mViewShoppingCart.setLayoutParams(mShoppingCartLayoutParams);

        //definition layout
        RelativeLayout r = new RelativeLayout(getContext());
        // assigning layout params
        RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is pinned to the bottom of the RelativeLayout, and the cart view fills the
        // parent behind it. Only the margin set in onLayout keeps the two from overlapping.
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // assigning add views
        r.addView(mViewShoppingCart);
        r.addView(mViewBottomActionBar, bottomBarLayoutParams);

        // setting this layout as the content of this UIS
        setContentView(r);


    }

    private CartNavigationListener mCartNavigationListener;


    /**
     * Created on first use and then reused, so update() and the bottom bar share one listener
     * instance.
     */
    public CartNavigationListener getCartNavigationListener() {
        if (mCartNavigationListener == null)
            mCartNavigationListener = new CartNavigationListener() {
                @Override
                public void onGoToCheckout() {
                    checkout();
                }

                @Override
                public void onAddProduct() {
                    ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, getController());
                }
            };
        return mCartNavigationListener;
    }

    /**
     * The project check runs inside the waiting dialog's runnable and reports progress through cb.
     * Navigation to checkout is posted to the main thread, and only when the check returns true.
     * When it returns false, the issue dialog or the log has already handled the problem. An
     * InterruptedException means the check was cancelled and is ignored.
     */
    private void checkout() {

        WaitingDialog
                .forProgressRunnable(
                        this.getContext(),
                        true,
                        this.getContext().getString(R.string.check_project),
                        cb -> {
                            try {
                                if (mShoppingCartProjectChecker.checkProjects(this.getContext(), cb)) {
                                    // everything ok here
                                    main.runNow(this::goToCheckOut);
                                }
                            } catch (InterruptedException e) {
                                // cancelled check
                            }

                        }
                );

    }

    private void goToCheckOut() {
        // The cart module is committed before the checkout-express screen is created.
        this.getCEWE().getModule(CWMCart.class).commit();
        setGoingForward(() -> new UIS_CheckoutExpress<>(this.getController(), true));
    }

    /**
     * The bottom margin is set to the bar's current height, so the cart view ends where the bar
     * begins. The content frame is laid out across the controller's full width and height from t,
     * and l, r and b are not used.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = mController.getWidth();
        int height = mController.getHeight();
        int edgeActionBarHeight = mViewBottomActionBar.getHeight();

        mShoppingCartLayoutParams.setMargins(0, 0, 0, edgeActionBarHeight);

        mViewContent.layout(0, t, width, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the content frame is measured, with the specs passed to this screen unchanged.
        mViewContent.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the given view as source for the content-view.
     */
    public void setContentView(View v) {
        // The given view replaces the frame's current child and fills the frame in both
        // directions.
        mViewContent.switchView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                false);
    }

    @Override
    protected void release() {
        super.release();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // Back always leads to the previous UI state and reports the event as handled.
        Log.d(getClass(), "### dispatchBackButtonClick(): ");
        goBackToPriorUIState();
        return true;
    }

    /**
     * Lets the cart view ask the screen to start checkout or to go to the start screen to add
     * products.
     */
    public interface CartNavigationListener {
        void onGoToCheckout();

        void onAddProduct();
    }
}
