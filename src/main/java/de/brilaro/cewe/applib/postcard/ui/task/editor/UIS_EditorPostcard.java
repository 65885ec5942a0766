/*
 * Drives the postcard editor screen on top of the shared editor state and adds postcard rules to
 * it. Both constructors end in init, which builds the PostcardEditor in the background and waits
 * for it, hooks address changes to the engine controller, and writes the separator text in a data
 * transaction. onAppear puts an example address into an empty address area and can reopen the
 * address dialog after a restore. order allows ordering only once a real address and a stamp
 * exist. doSave names the project after the recipient. onCheckSuccess adds the project to the cart
 * and moves to the state built by the shopping-cart listener.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.GlobalConfig;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.applib.postcard.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.dndbars.BarControllerPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.menubars.MenuBarControllerPostcard;
import de.brilaro.cewe.postcard.PostcardEditor;
import de.brilaro.cewe.postcard.ProjectDocumentPostcard;
import de.brilaro.cewe.ppm.PostcardMarkupGenerator;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.projectmanager.Scrapers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;

public class UIS_EditorPostcard<Activity extends WDYActivity>
        extends UIS_Editor<UIController<?>, WDYActivity, ProjectDocumentPostcard, PrjEngineCtrlPostcard> {

    /**
     * Static and not final, so it applies to every instance; while false, init never sets the
     * empty sender placeholder text.
     */
    private static boolean ACTIVATE_FEATURE_SENDER_ADDRESS = false;

    private MenuBarControllerPostcard mMenuBarController;
    private PrjEngineCtrlPostcard mPrjEngineCtrl;
    private PostcardEditor mPostcardEditor;
    /**
     * Set by init and read once by onAppear, which clears it so the address dialog opens only on
     * the first appearance after construction.
     */
    private boolean mOpenAddressDialog = false;
    /**
     * Only the restoring constructor sets this; when it is non-null, onAppear passes it back to
     * the menu bar controller after reopening the dialog.
     */
    private Bundle mLastState;

    private ListenerOnCreateUIS_Shoppingcart mListenerOnCreateUIS_Shoppingcart;

    /**
     * Rebuilds the editor from a saved bundle, reading the "openAdressDialog" flag that
     * onSaveInstanceState writes, so both must keep the same key spelling. The next state is
     * always a plain UIS_Shoppingcart for the same controller.
     */
    public UIS_EditorPostcard(UIController<?> ctrl, Bundle loadSavedState) throws SwitchingException, InterruptedException {
        super(ctrl, loadSavedState);
        mLastState = loadSavedState;
        boolean openAddressDialog = loadSavedState.getBoolean("openAdressDialog", false);
        UIController<?> controller = ctrl;
        init(controller, project -> new UIS_Shoppingcart<>(controller), openAddressDialog);
    }

    /**
     * Opens a project for editing. mLastState stays null here, so onAppear opens the address
     * dialog with no state to restore.
     */
    public UIS_EditorPostcard(UIController ctrl,
                              String fromShoppingcart,
                              CWProject project,
                              boolean createIfNotExist,
                              ListenerOnCreateUIS_Shoppingcart listenerOnCreateUIS_Shoppingcart,
                              boolean openAddressDialog,
                              View... excludeSuggestions) throws SwitchingException {

        super(ctrl, fromShoppingcart, project, createIfNotExist, excludeSuggestions);

        init(ctrl, listenerOnCreateUIS_Shoppingcart, openAddressDialog);

    }

    @Override
    public Bundle onSaveInstanceState() {
        // The base bundle is extended rather than replaced, so the editor's own saved state
        // survives next to the dialog flag and the menu bar state.
        Bundle bundle = super.onSaveInstanceState();
        bundle.putBoolean("openAdressDialog", mMenuBarController.isAddressDialogOpen());
        mMenuBarController.onSaveInstanceState(bundle);
        return bundle;
    }

    /**
     * Calls setListenerOnSetAddress on mMenuBarController, so createMenuBarController must have
     * run before init. createPrjEngineCtrl also passes mPostcardEditor to the engine controller,
     * so it depends on the editor built here.
     */
    private void init(UIController ctrl, ListenerOnCreateUIS_Shoppingcart listenerOnCreateUIS_Shoppingcart, boolean openAddressDialog) {
        mListenerOnCreateUIS_Shoppingcart = listenerOnCreateUIS_Shoppingcart;

        // Blocks until PostcardEditor.edit has finished in the background, because every later
        // step, including the separator transaction below, uses mPostcardEditor.
        mPostcardEditor = UIS_Editor.doInitInBackgroundAndWait(
                () -> PostcardEditor.edit(
                        ctrl.getCEWE().getModule(CWMResources.class).getFactory(),
                        getProjectData()));

        MenuBarControllerPostcard.ListenerOnSetAddress listenerOnSetAddress = new MenuBarControllerPostcard.ListenerOnSetAddress() {
            @Override
            public void onSetAddress(ProjectDocument projectDocument, Address address, Locale locale, AddressEnums.Status status) {
                // The engine controller applies the chosen address, locale and status to the
                // document. The menu bar controller only reports them.
                mPrjEngineCtrl.setAddress(projectDocument, address, locale, status);
                // invalidate dialog config
                mDialogConfig = null;
            }
        };
        mMenuBarController.setListenerOnSetAddress(listenerOnSetAddress);

        // Both branches write the separator in a transaction at the best isolation level. They
        // differ only in the separator text: a fixed string, or the text part of the app's
        // advertising pattern.
        if (GlobalConfig.WDY_ACTION) {

            Result<None, DSErr> result = getProject().getData().execute(DataSource.IsolationLevel.Best, dst -> {
                mPostcardEditor.setSeparator("powered by brilaro", dst);

                if (ACTIVATE_FEATURE_SENDER_ADDRESS) {
                    mPostcardEditor.setEmptySenderPlaceholderText(getContext().getResources().
                            getString(R.string.your_sender_address));
                }

                return Result.none();
            });
            // A failed transaction is only printed, and init carries on, so the editor opens even
            // without a separator.
            if (result.hasErr()) {
                result.getErr().asException().printStackTrace();
            }
        } else {
            // Only pair.second, the trimmed text with the app name filled in, is used as the
            // separator.
            Pair<Boolean, String> pair = parsePattern(AppLibSpecificsFactory.getAppSpecifics().getAppName(ctrl.getContext()),
                    getRString(R.string.postcard_advertising_pattern));


            Result<None, DSErr> result = getProject().getData().execute(DataSource.IsolationLevel.Best, dst -> {
                mPostcardEditor.setSeparator(pair.second, dst);

                if (ACTIVATE_FEATURE_SENDER_ADDRESS) {
                    mPostcardEditor.setEmptySenderPlaceholderText(getContext().getResources().
                            getString(R.string.your_sender_address));
                }
                return Result.none();
            });
            if (result.hasErr()) {
                result.getErr().asException().printStackTrace();
            }
        }
        mOpenAddressDialog = openAddressDialog;
    }

    @Override
    protected void onAppear() {
        super.onAppear();

        // Assumes the document always has an ARTWORK_ADDRESS area with an address abstraction,
        // since the result is used without a null check.
        AreaHtmlWithAddress areaAddress = getProjectData().
                getArea(UID.ARTWORK_ADDRESS).getAbstraction(AreaHtmlWithAddress.class);

        // Swaps the placeholder for an example address and the postcard markup so the card has
        // something to show.
        if (areaAddress.isPlaceholderAddress()) {
            // overwrite placeholder address
            try {
                areaAddress.setAddress(PostcardEditor.getAddressExample(mPostcardEditor.getResources()),
                        PostcardMarkupGenerator.getPostcardMarkup(mPostcardEditor.getResources()));
            } catch (InterruptedException e) {
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Marked as a placeholder again so doSave and order still treat the example as "no
            // address entered".
            areaAddress.setPlaceholderAddress(true);
        }

        if (mOpenAddressDialog) {
            // Cleared before opening, so a later onAppear doesn't open the dialog a second time.
            mOpenAddressDialog = false;
            if (mLastState != null) {
                openAddressDialog(mLastState);
                LoggerFactory.getLogger(UIS_EditorPostcard.class.getName()).info("Opening address dialog with last state");
            } else {
                openAddressDialog();
                LoggerFactory.getLogger(UIS_EditorPostcard.class.getName()).info("Opening address dialog without last state");
            }
        }
    }

    @Override
    protected MenuBarController createMenuBarController(UIS_Editor uisEditor, CWProject<ProjectDocumentPostcard> project) {
        // Kept in a field as well as returned, because init, onAppear, onSaveInstanceState and the
        // address dialog methods all use this postcard-specific type.
        mMenuBarController = new MenuBarControllerPostcard(uisEditor, project, getImageController());
        return mMenuBarController;
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        return ArticleCategory.Postcards;
    }


    @Override
    protected String getConfigTitle() {
        return mContext.getString(R.string.postcard);
    }

    /**
     * Parses a pattern containing $logo and $appname.
     *
     * @return first part specifies whether the pattern contains $logo.
     * Second part is the trimmed text without $logo, where every occurrence of $appname is replaced by <code>appName</code>.
     */
    @Deprecated
    public static Pair<Boolean, String> parsePattern(String appName, String pattern) {
        // Example: appName "Foo" and pattern "$logo Made with $appname " give withLogo true.
        // Removing $logo leaves " Made with $appname ", replacing gives " Made with Foo ", and
        // trim gives "Made with Foo".
        boolean withLogo = pattern.contains("$logo");
        // Pattern.quote is needed because "$" is a regex metacharacter and the tokens must match
        // as literal text.
        String textWithLogoTags = pattern.replaceAll(Pattern.quote("$logo"), "");
        String result = textWithLogoTags.replaceAll(Pattern.quote("$appname"), appName).trim();
        return new Pair<>(withLogo, result);
    }

    @Override
    protected IProjectNavigation getPrjNavigation() {
        return new IProjectNavigation() {
            @Override
            public GroupId getCurrentGrpId() {
                // Returns null until the engine controller exists, for example while the base
                // editor is still being set up.
                if (getPrjEngineCtrl() == null) {
                    return null;
                } else {
                    return getPrjEngineCtrl().getCurrentPrjGrpId();
                }
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                if (getPrjEngineCtrl() == null) {
                    return null;
                } else {
                    return getPrjEngineCtrl().getGroupIdsOrdered();
                }
            }

            @Override
            public GroupState getGroupState(GroupId groupId) {
                return getGroupStateForUserAreas(groupId);
            }

            @Override
            public int getGroupCount() {
                // Fixed at two groups. GroupId.AddressSide is the side that holds the address and
                // stamp.
                return 2;
            }

            @Override
            public GroupId getGroupIdCover() {
                // There is no cover group and no page numbering. Groups can't be moved or removed,
                // so the layout of the sides stays fixed.
                return null;
            }


            @Override
            public String getFormattedPageNumber(int i) {
                return null;
            }

            @Override
            public boolean isGroupMovable(GroupId groupId) {
                return false;
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId) {
                return false;
            }


        };
    }

    @Override
    protected Result<None, DSErr> doSave(CWProject.SafeKind safeKind) throws InterruptedException {
        // The base save runs first, and its error is returned before the project name is touched.
        Result<None, DSErr> res = super.doSave(safeKind);
        if (res.hasErr()) {
            return res;
        }

        ProjectDocumentPostcard doc = getProjectData();

        Area areaAddress = doc.getArea(UID.ARTWORK_ADDRESS);

        AreaHtmlWithAddress awa = areaAddress.getAbstraction(AreaHtmlWithAddress.class);
        // A placeholder address leaves the project name unchanged. A real address sets it from the
        // adr_postcard_to string with "firstname lastname", e.g. "Anna Muster".
        if (!awa.isPlaceholderAddress()) {
            String name = awa.getAddress().getFirstname() + " " + awa.getAddress().getLastname();

            final String projectName = mContext.getString(R.string.adr_postcard_to, name);
            new HashMap<>();

            // The result of this transaction becomes the result of the whole save, so a failed
            // name write is reported as a failed save.
            return getProject().getData().execute(DataSource.IsolationLevel.Best, tx -> {
                Scrapers.writeProjectName(tx, projectName);
                return Result.none();
            });

        }

        return Result.none();
    }

    @Override
    protected AbsBarController createBarController(String productId, UIS_Editor ctrlParent, DnDViewLayer viewDnDLayer,
                                                  ViewBarTools viewBarTools, DnDContext dndCtx) {
        return new BarControllerPostcard(ctrlParent, viewDnDLayer, viewBarTools, dndCtx,
                getProjectData().getEditorSettings());
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentPostcard> prjCheckedOk) {
        // add project to shopping cart
        final Context ctx = getContext();
        // The cart entry is added at once, and only the switch to the next state is deferred
        // through setGoingForward.
        UtilProject.addProjectToCart(ctx, prjCheckedOk);
        setGoingForward(
                () ->
                        mListenerOnCreateUIS_Shoppingcart.createUIS_Shoppingcart(getProject())
        );
    }

    @Override
    protected PrjEngineCtrlPostcard createPrjEngineCtrl(UIController ctrl) {
        // Kept in a field because the address listener, order and onMeasure call postcard-specific
        // methods on it.
        mPrjEngineCtrl = new PrjEngineCtrlPostcard(ctrl, getProject(), mPostcardEditor, getImageController());
        return mPrjEngineCtrl;
    }

    /**
     * Counts as having a stamp if the stamp area's image is not empty, or if any area entangled
     * with it holds a drawing. An absent stamp area counts as no stamp.
     */
    private boolean hasStamp() {
        Area stamp = getProjectData().getArea(UID.STAMP_USERAREA);
        if (stamp == null) {
            // no such stamp
            return false;
        }
        if (!stamp.getAbstraction(AreaImage.class).isEmpty()) {
            return true;
        }

        AreaHelper areaHelper = AreaHelper.CreateWithProject(getProject());
        for (Area a : areaHelper.getAllEntangledAreas(stamp)) {
            if (a.hasAbstraction(AreaDrawing.class)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Selects the address area on the address side first, then opens it in the menu bar and
     * switches to edit mode.
     */
    private void openAddressDialog() {
        Area areaAddress = getProjectData().getArea(UID.ARTWORK_ADDRESS);
        getPrjEngineCtrl().select(GroupId.AddressSide, areaAddress);
        mMenuBarController.open(areaAddress.getId());
        mMenuBarController.edit(true);
    }

    private void openAddressDialog(Bundle state) {
        // The dialog is opened before the saved menu bar state is restored, so the restored values
        // are applied to a dialog that is already open.
        openAddressDialog();
        mMenuBarController.onRestoreInstanceState(state);
    }

    @Override
    protected void order(CWProject<ProjectDocumentPostcard> prj) {
        Area areaAddress = getProjectData().getArea(UID.ARTWORK_ADDRESS);
        AreaHtmlWithAddress awa = areaAddress.getAbstraction(AreaHtmlWithAddress.class);

        // The same placeholder flag that onAppear sets for the example address. An example address
        // therefore always triggers this prompt.
        boolean shouldAskForAddress = awa.isPlaceholderAddress();

        // Ordering passes three checks in this order: an address is required, then a stamp, and
        // only then does the base order run. Each failed check shows one dialog and stops.
        if (shouldAskForAddress) {
            Dlg.buildMessage(mContext)
                    .setMessage(TextRes.from(R.string.adr_postcard_needs_address))
                    .addButton(R.string.adr_postcard_enter_address, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dlg) {
                            dlg.dismiss();
                            openAddressDialog();
                        }
                    })
                    .create()
                    .show();
        } else {
            if (!hasStamp()) {
                Dlg.buildMessage(mContext)
                        .setMessage(TextRes.from(R.string.pb_check_stamp_image))
                        .addButton(R.string.pb_check_stamp_image_btn_choose, new OnClickListener() {
                            @Override
                            public void onClick(Dialog dlg) {
                                dlg.dismiss();

                                boolean videoOnly = getController().isVideoEnabled();

                                // Opens the file picker bar so the user can choose a stamp image.
                                // The selection is then reset to the address side with no area.
                                mDnDBarController.open(AbsBarController.TT_FilePicker.class);
                                mPrjEngineCtrl.select(GroupId.AddressSide, (Area) null);
                            }
                        })
                        .addButton(R.string.pb_check_stamp_image_btn_std, new OnClickListener() {
                            @Override
                            public void onClick(Dialog dlg) {
                                dlg.dismiss();
                                // Puts in the bundled default stamp image, then scales it to fill
                                // the area, cropped around the centre, using the image's rotated
                                // size.
                                AreaImage img = getProjectData().getArea(UID.STAMP_USERAREA).getAbstraction(AreaImage.class);
                                CWResourcesFactory rf = mController.getCEWE().getModule(CWMResources.class).getFactory();
                                img.setImage(rf.getRAWResource("motive_postcard_01.png"));
                                try {
                                    UtilWDYPPM.scale_cropCenter(getImageController().getRotImageSize(img.getImage()), img);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Records an undo step and redraws, so the default stamp can be
                                // undone like any user edit.
                                mPrjEngineCtrl.dispatchUndoSnapshot(HistoryAction.SET_DEFAULT_STAMP);
                                getPrjEngineCtrl().invalidate();
                                mPrjEngineCtrl.select(GroupId.AddressSide, (Area) null);
                            }
                        })
                        .create()
                        .show();
            } else {
                super.order(prj);
            }
        }
    }

    @Override
    protected void addSpecificsToConfigView(ViewConfiguration viewConfig) {
        super.addSpecificsToConfigView(viewConfig);
        // Postcard configurations are shown with postage included.
        viewConfig.setPortoIncluded(true);
    }

    /**
     * Sets the project orientation based on the measured width and height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mPrjEngineCtrl != null) {
            // Portrait space turns the project: for example, 1080x1920 gives ROT_PLUS_90, while
            // 1920x1080 or a square gives DEFAULT. Before the engine controller exists, nothing is
            // changed.
            mPrjEngineCtrl.setProjectOrientation(height > width ? UtilWDYPPM.Orientation.ROT_PLUS_90 : UtilWDYPPM.Orientation.DEFAULT);
        }
        // The orientation is set before the base measure runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean isProductNameEditable() {
        // The product name can't be edited in this editor, while the product configuration stays
        // reachable from the action bar.
        return false;
    }

    @Override
    protected boolean showActionbarConfigProduct() {
        return true;
    }

    /**
     * Builds the state to show after a successful check. Creating it may throw SwitchingException.
     */
    public interface ListenerOnCreateUIS_Shoppingcart {
        AbsUserInterfaceState createUIS_Shoppingcart(CWProject<ProjectDocumentPostcard> cwProject) throws SwitchingException;
    }
}
