/*
 * Builds a developer screen: a scrollable vertical column of buttons, each starting a test action.
 * The actions include opening editors, creating projects, posting notifications, timing a
 * workspace load, flooding a data source and cycling the debug season. The constructor creates the
 * column and init fills it and wires the self-contained actions. The column is then wrapped in a
 * ScrollView that a NavigableFrame shows as this view's only child. Buttons whose action comes
 * from outside get their listener later through the public setAction… methods, and a second group
 * of buttons stays in a list off screen until the reveal button inserts them near the top.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.MapActivity;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.service.projects.CMPTransferJobsData;
import de.brilaro.cewe.applib.core.service.projects.CMPTransferNotificationBuilder;
import de.brilaro.cewe.applib.core.service.projects.DebuggingHelperService;
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ActivityDeveloperSendDeeplink;
import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.cases.CWProjectCase;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.shinyfilepicker.ShinyFilepickerState;
import de.brilaro.cewe.fatlib.Callback;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.view_navigation.NavigableFrame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class ViewBastel extends FrameLayout {
    /**
     * Only direct child of this view; it is forwarded to the ScrollView that holds the button
     * column.
     */
    NavigableFrame mNavigableFrame;
    private int i;
    private Button mBtnStartScreen;
    private Button mBtnEditorPostcard;
    private Button mBtnEditorBook;
    private Button mBtnPoster;
    private Button mBtnPrintCreative;
    private Button mBtnPhotoscreen;
    private Button mBtnCart;
    private Button mBtnNewPostcardFPC53;
    private Button mBtnNewPostcardFPC52;
    private Button mBtnNewBook;
    private Button mBtnDrawSettings;
    private Button mBtnPriceList;
    private Button mBtnLicenses;
    private Button mBtnServiceDialog;
    private Button mBtnWorkspaceManager;
    private Button mBtnAssistentManager;
    private Button mBtnLocFinder;
    private Button mBtnWallDeco;
    private Button mBtnExpressCheckout;
    private Button mBtnCardDesignChooser;
    private Button mBtnNewCalendar;
    private Button mBtnCrashFuture;
    private Button mBtnLeakDetection;
    private Button mBtnNewCard;
    private Button mBtnNewAdventCalendar;
    private Button mBtnHandyHuelle;
    private Button mBtnTestInternetDialog;
    private Button mBtnTestLocalChannelErrorDialog;
    private Button mGeoButton;
    private Button mBtnByEric;
    private Button mBtnOldStartScreen;
    private Button mChristianDemSeinButton;
    private Button mBtnMigration;
    private Button mTestNewCalInEditor;
    private Button mCrashButton;
    private Button mBtnOrderInfo;
    private Button mBtnOrderInfoIntentTest;
    private Button mBtnOrderInfoIntentTest2;
    private Button mNewViews;
    /**
     * Static, so it counts instances across the whole process and is never decreased; init reads
     * it to decide on the background colour.
     */
    private static int mViewCount;
    /**
     * Buttons collected here are not attached to the column when created; the reveal button's
     * listener adds them later. createButton prepends to this list while other code appends, and
     * that decides their final on-screen order.
     */
    private ArrayList<View> mBtnsEricsButtons;
    /**
     * Vertical column that receives every visible button; it must exist before init runs, because
     * init adds to it.
     */
    private LinearLayout mMainLl;
    /**
     * Set before init, so the listeners that later call getWorkspace, getCEWE or setGoingForward
     * find a controller when clicked.
     */
    private UIController mController;

    public ViewBastel(UIController controller) {
        super(controller.getContext());

        LoggerFactory.getLogger(getClass()).error("######### {} {}", controller.getActivity(), controller.getContext());
        mController = controller;

        mMainLl = new LinearLayout(controller.getContext());
        mMainLl.setOrientation(LinearLayout.VERTICAL);

        // init must run after mMainLl exists and before the column goes into the ScrollView; this
        // order guarantees both.
        init();

        ScrollView sv = new ScrollView(getContext());
        sv.addView(mMainLl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame is added as this view's child and then told to forward to the scroll view, so
        // the column is shown through the frame rather than directly.
        addView(mNavigableFrame = new NavigableFrame(getContext()));
        mNavigableFrame.forwardTo(sv);
    }


    /**
     * Creates every button, adds most to the column in creation order and wires the listeners that
     * need no outside Runnable. Buttons meant for the public setters do nothing until those
     * setters are called.
     */
    private void init() {
        // only the first instance gets a background color
        if (mViewCount++ == 0) {
            int color = 0xFF2A8E26;
            setBackgroundColor(color);
        }
        TextView textView = new TextView(getContext());
        textView.setText("BastelStartScreen");
        mMainLl.addView(textView);
        mBtnsEricsButtons = new ArrayList<>();

        mBtnStartScreen = new Button(getContext());
        mBtnStartScreen.setText("Startscreen");
        mMainLl.addView(mBtnStartScreen);

        mBtnOldStartScreen = new Button(getContext());
        mBtnOldStartScreen.setText("Old Startscreen");
        mMainLl.addView(mBtnOldStartScreen);

        mChristianDemSeinButton = new Button(getContext());
        mChristianDemSeinButton.setText("Bernd dem sein Button");
        mMainLl.addView(mChristianDemSeinButton);

        mTestNewCalInEditor = new Button(getContext());
        mTestNewCalInEditor.setText("Test new Calendar in Editor");
        mMainLl.addView(mTestNewCalInEditor);

        mCrashButton = new Button(getContext());
        mCrashButton.setText("Crash");
        mMainLl.addView(mCrashButton);

        mBtnHandyHuelle = new Button(getContext());
        mBtnHandyHuelle.setText("Handyhülle");
        mMainLl.addView(mBtnHandyHuelle);

        mBtnExpressCheckout = new Button(getContext());
        mBtnExpressCheckout.setText("Express Checkout");
        mMainLl.addView(mBtnExpressCheckout);

        mBtnEditorPostcard = new Button(getContext());
        mBtnEditorPostcard.setText("Editor Postcard");
        // Only the two editor buttons get a 10 dp bottom margin, converted to pixels by
        // UIProperties.dipToPix; the buttons added without params get the column's defaults.
        LinearLayout.LayoutParams lpEditorPostcard = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpEditorPostcard.bottomMargin = UIProperties.dipToPix(10);
        mMainLl.addView(mBtnEditorPostcard, lpEditorPostcard);

        mBtnEditorBook = new Button(getContext());
        mBtnEditorBook.setText("Editor Book");
        LinearLayout.LayoutParams lpEditorBook = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpEditorBook.bottomMargin = UIProperties.dipToPix(10);
        mMainLl.addView(mBtnEditorBook, lpEditorBook);

        mBtnPrintCreative = new Button(getContext());
        mBtnPrintCreative.setText("Create Creative Print");
        mMainLl.addView(mBtnPrintCreative);

        mBtnPoster = new Button(getContext());
        mBtnPoster.setText("Create Poster 30x90PPP");
        mMainLl.addView(mBtnPoster);

        mBtnWallDeco = new Button(getContext());
        mBtnWallDeco.setText("Create WallDeco 30x90AGP");
        mMainLl.addView(mBtnWallDeco);

        mBtnPriceList = new Button(getContext());
        mBtnPriceList.setText("price list");
        LinearLayout.LayoutParams lpPriceList = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mMainLl.addView(mBtnPriceList, lpPriceList);

        mBtnLicenses = new Button(getContext());
        mBtnLicenses.setText("show licenses");
        LinearLayout.LayoutParams lpLicenses = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mMainLl.addView(mBtnLicenses, lpLicenses);


        mBtnServiceDialog = new Button(getContext());
        mBtnServiceDialog.setText("Show Management CONSOLE");
        mMainLl.addView(mBtnServiceDialog);

        mBtnWorkspaceManager = new Button(getContext());
        mBtnWorkspaceManager.setText("Show Workspace Manager");
        mMainLl.addView(mBtnWorkspaceManager);

        mBtnAssistentManager = new Button(getContext());
        mBtnAssistentManager.setText("Show Assistent Manager - Calendar");
        mMainLl.addView(mBtnAssistentManager);

        mBtnPhotoscreen = new Button(getContext());
        mBtnPhotoscreen.setText("New Photoscreen");
        mMainLl.addView(mBtnPhotoscreen);

        mBtnLocFinder = new Button(getContext());
        mBtnLocFinder.setText("Location Finder");
        mMainLl.addView(mBtnLocFinder);

        mBtnCart = new Button(getContext());
        mBtnCart.setText("Cart");
        mMainLl.addView(mBtnCart);

        mBtnNewPostcardFPC52 = new Button(getContext());
        mBtnNewPostcardFPC52.setText("New Postcard FPC52");
        mMainLl.addView(mBtnNewPostcardFPC52);

        mBtnNewPostcardFPC53 = new Button(getContext());
        mBtnNewPostcardFPC53.setText("New Postcard FPC53");
        mMainLl.addView(mBtnNewPostcardFPC53);

        mBtnNewBook = new Button(getContext());
        mBtnNewBook.setText("New Book");
        mMainLl.addView(mBtnNewBook);

        mBtnNewCalendar = new Button(getContext());
        mBtnNewCalendar.setText("Kalendar");
        mMainLl.addView(mBtnNewCalendar);
        mBtnNewCalendar.setVisibility(View.VISIBLE);

        mBtnDrawSettings = new Button(getContext());
        mBtnDrawSettings.setText("Drawing Settings");
        mMainLl.addView(mBtnDrawSettings);
        mBtnDrawSettings.setVisibility(VISIBLE);

        mBtnCrashFuture = new Button(getContext());
        mBtnCrashFuture.setText("Crash in Future");
        mMainLl.addView(mBtnCrashFuture);
        mBtnCrashFuture.setVisibility(VISIBLE);

        mBtnLeakDetection = new Button(getContext());
        mBtnLeakDetection.setText("detect leaks");
        mMainLl.addView(mBtnLeakDetection);


        mBtnNewCard = new Button(getContext());
        mBtnNewCard.setText("Create new greeting card");
        mMainLl.addView(mBtnNewCard);

        mBtnCardDesignChooser = new Button(getContext());
        mBtnCardDesignChooser.setText("Go to card design chooser");
        mMainLl.addView(mBtnCardDesignChooser);

        mBtnNewAdventCalendar = new Button(getContext());
        mBtnNewAdventCalendar.setText("Create new advent calendar");
        mMainLl.addView(mBtnNewAdventCalendar);

        mBtnOrderInfo = new Button(getContext());
        mBtnOrderInfo.setText("GoTo Order Info");
        // Goes to the hidden list instead of the column, as do the next two buttons.
        mBtnsEricsButtons.add(mBtnOrderInfo);

        mBtnOrderInfoIntentTest = new Button(getContext());
        mBtnOrderInfoIntentTest.setText("Order-Info-Intent-Test");
        mBtnsEricsButtons.add(mBtnOrderInfoIntentTest);


        mBtnOrderInfoIntentTest2 = new Button(getContext());
        mBtnOrderInfoIntentTest2.setText("Order-Info-Intent-Test 2");
        mBtnsEricsButtons.add(mBtnOrderInfoIntentTest2);

        mGeoButton = new Button(getContext());
        mGeoButton.setText("Karte testen");
        mMainLl.addView(mGeoButton);

        mBtnMigration = new Button(getContext());
        mBtnMigration.setText("Migration von Projekten");
        mMainLl.addView(mBtnMigration);

        // Starts the map screen with a bundle in which both the "Address" and "LatLng" keys are
        // present but hold null.
        mGeoButton.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            bundle.putString("Address", null);
            bundle.putParcelable("LatLng", null);
            new MapActivity().start(getContext(), bundle);
        });

        // A local variable despite its m prefix; the button only goes into the hidden list.
        Button mButtonFetchRemoteConfig = new Button(getContext());
        mButtonFetchRemoteConfig.setText("Fetch Remote Config");
        mButtonFetchRemoteConfig.setOnClickListener((v) -> UtilFirebaseRemoteConfig.fetchRemoteConfig(getContext()));
        mBtnsEricsButtons.add(mButtonFetchRemoteConfig);

        // createButton puts the button at the front of the hidden list, not into the column.
        createButton("Test pricelistRequest", (v) -> {

            // Runs the pricelist request on a forked thread rather than in the click handler
            // itself.
            Forked.forkRunIgnoreInterrupt(() -> {
                // Narrows the request to one shipping group, one transfer model and one discount
                // type: PHOTOBOOK, STATIC and NONE.
                List<ShippingGroup> shippingGroups = new ArrayList<>();
                shippingGroups.add(ShippingGroup.PHOTOBOOK);
                List<TransferModel> transferModels = new ArrayList<>();
                transferModels.add(TransferModel.STATIC);
                List<DiscountType> discountTypes = new ArrayList<>();
                discountTypes.add(DiscountType.NONE);

                try {
                    // Walks getContent().getArticles().getArticles() to the article list and logs
                    // each article's type and maximum page count to the "Testing" logger; either
                    // XTCI exception only prints a stack trace.
                    List<Article> allArticles = AbsApplicationCewe.getXtciService(v.getContext()).getPricelist(shippingGroups, transferModels, discountTypes).getContent().getArticles().getArticles();
                    Logger ericLogger = LoggerFactory.getLogger("Testing");
                    for(Article art : allArticles){
                        ericLogger.info(art.getType() + ",Maxpages: " + art.getMaxPages());
                    }
                } catch (XTCIException | de.brilaro.cewe.xtci.XTCIServiceException e) {
                    e.printStackTrace();
                }
            });
        });

        createButton("Test Photoselection", (v) -> {
            ActivitySelectiontest.startTest(v.getContext());
        });

        mBtnByEric = new Button(getContext());
        mBtnByEric.setText("Unleash the buttons");
        // Inserted at index 5. At this point the column holds the title, Startscreen, Old
        // Startscreen, the popup button, the calendar toast button and Crash, so the new button
        // lands just above Crash.
        mMainLl.addView(mBtnByEric, 5);
        mBtnByEric.setVisibility(VISIBLE);

        // On click the reveal button turns INVISIBLE, which keeps its space in the layout, and
        // each hidden button is inserted at index 2, just below Startscreen. Because every insert
        // uses the same index, the list appears reversed: for [a, b, c], a goes to 2, b pushes it
        // to 3, then c pushes both, giving c, b, a. So CreateProject, the last appended button,
        // shows first, and Create Recycled Project shows last.
        mBtnByEric.setOnClickListener((v) -> {
            if (mBtnByEric.getVisibility() == VISIBLE) {
                mBtnByEric.setVisibility(INVISIBLE);
            }
            for (View button : mBtnsEricsButtons) {
                mMainLl.addView(button, 2);
                button.setVisibility(VISIBLE);
            }
        });

        createButton("Start testing-foregroundservice", (v) -> {
            // Starts DebuggingHelperService as a foreground service with the argument 0.
            DebuggingHelperService.startForegroundService(v.getContext(), 0);
        });

        createButton("Show testing dialog", (v) -> {
            // Reports progress from 0 towards 1 in steps of 0.025, pausing 100 ms before each
            // step. That gives about 41 updates over roughly four seconds; float rounding in the
            // running sum decides whether the last step reaches exactly 1.
            WaitingDialog.forProgressRunnable(v.getContext(), false, "Counting down", cb -> {
                cb.notifyProgress(0f);
                for (float i = 0; i <= 1; i += 0.025f) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    cb.notifyProgress(i);
                }
            });
        });

        createButton("Create Recycled Project", (v) -> {
            // Creates a book project named "recycledTest" directly in the Recycled status while a
            // waiting dialog is shown; if the create is interrupted, a short "Failed" toast
            // appears instead.
            WaitingDialog.forRunnable(v.getContext(), false, "Creating", () -> {
                try {
                    AbsApplicationCewe.getWorkspace(v.getContext()).create(
                            CWProjectBook.class,
                            "recycledTest",
                            DTProjectStatus.ProjectStatus.Recycled);
                } catch (InterruptedException e) {
                    Toast.makeText(v.getContext(), "Failed", Toast.LENGTH_SHORT).show();
                }
            });
        });


        // Shows a popup overlay anchored to the clicked button, holding a TextView with white text
        // on red.
        mChristianDemSeinButton.setOnClickListener((v) -> {
            PopupOverlayDialog dia = new PopupOverlayDialog(getContext());
            TextView tv = new TextView(getContext());
            tv.setBackgroundColor(0xFFFF0000);
            tv.setTextColor(0xFFFFFFFF);
            tv.setText("Blablabla");
            dia.setContent(tv);
            dia.setAnchor(v);
            dia.show();
        });

        mTestNewCalInEditor.setOnClickListener((v) -> {
            Toast.makeText(getContext(), "removed!", Toast.LENGTH_SHORT).show();
        });

        mCrashButton.setOnClickListener((v -> {
            // Records a handled exception in Crashlytics instead of throwing it, so the app keeps
            // running and the report counts as non-fatal.
            FirebaseCrashlytics.getInstance().recordException(new Exception("My custom error message"));
        }));


        Button mCreateProjectButton = new Button(getContext());
        mCreateProjectButton.setText("CreateProject");
        mCreateProjectButton.setOnClickListener(v -> {
            // The name is generated once and passed both to goToEditor and to the workspace
            // initialiser, so the editor and the new case project use the same name. initEmpty
            // gets the fixed number 7324 and the label "iPhone X", with every remaining argument
            // null.
            String newProjectName = UtilProject.getProjectName(getContext());
            
            UtilProject.goToEditor(
                    CWProjectCase.class, 
                    getContext(), 
                    newProjectName, 
                    wsp -> wsp.initEmpty(7324,newProjectName,"iPhone X",null, null, null, null, null, null));
        });

        mBtnsEricsButtons.add(mCreateProjectButton);

        mNewViews = new Button(getContext());
        mNewViews.setText("Mein Button");
        mMainLl.addView(mNewViews);
        LinkedList<WeakReference<View.OnClickListener>> listeners = new LinkedList<>();
        // Exercises SimpleEvent: creates a dispatcher that implements OnClickListener, registers
        // two empty listeners wrapped in WeakReferences, then fires onClick(null) through the
        // dispatcher. A fresh dispatcher is built on every click, so nothing carries over between
        // clicks.
        mNewViews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener cb = SimpleEvent.create(OnClickListener.class);
                SimpleEvent.register(cb, new WeakReference<>(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }));

                SimpleEvent.register(cb, new WeakReference<>(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }));


                cb.onClick(null);


            }
        });

        // Two ImageViews are added with no image set.
        ImageView niv = new ImageView(getContext());
        mMainLl.addView(niv);

        ImageView niv1 = new ImageView(getContext());
        mMainLl.addView(niv1);


        Button b = new Button(getContext());
        b.setText("benchmark the Wiz");
        mMainLl.addView(b);
        // runBenchmark blocks on await and loads every project, so it runs inside a background
        // Task; the Task returns Result.none() because there is no value to hand back.
        b.setOnClickListener(v -> {
            Task.create(Exec.inBackground(), () -> {
                runBenchmark(mController.getWorkspace());
                return Result.none();
            });
        });

        mBtnTestInternetDialog = new Button(getContext());
        mBtnTestInternetDialog.setText("Test Internet-Dialog");
        mMainLl.addView(mBtnTestInternetDialog);

        mBtnTestLocalChannelErrorDialog = new Button(getContext());
        mBtnTestLocalChannelErrorDialog.setText("Test local channel error dialog");
        mMainLl.addView(mBtnTestLocalChannelErrorDialog);


        Button btnWizTrash = new Button(getContext());
        btnWizTrash.setText("Fill wiz with trash");
        btnWizTrash.setOnClickListener(v -> {
            // Finds the resource data source through the controller's CEWE module lookup and hands
            // it to the trash filler, which works on its own thread.
            fillWizResourcesWithTrash(mController.getCEWE().getModule(CWMResources.class).getFactory().getResources());
        });
        mMainLl.addView(btnWizTrash);

        Button btnSeason = new Button(getContext());
        btnSeason.setText("Change Season");
        // Cycles the debug override null, then WINTER, then SUMMER, then null again. A null
        // override means the real season applies, and the toast then shows getCurrentSeason()
        // marked "(default)".
        btnSeason.setOnClickListener((v) -> {
            if (Season.DEBUG_SEASON == null) {
                Season.DEBUG_SEASON = Season.WINTER;

            } else if (Season.DEBUG_SEASON == Season.WINTER) {
                Season.DEBUG_SEASON = Season.SUMMER;

            } else if (Season.DEBUG_SEASON == Season.SUMMER) {
                Season.DEBUG_SEASON = null;
            }

            Toast.makeText(getContext(), "Season is now " + (Season.DEBUG_SEASON == null ? Season.getCurrentSeason() + " (default)" : Season.DEBUG_SEASON), Toast.LENGTH_SHORT).show();

        });
        mMainLl.addView(btnSeason);

        Button btnStartNewFilepicker = new Button(getContext());
        btnStartNewFilepicker.setText("New filepicker design");
        btnStartNewFilepicker.setOnClickListener(v -> {
            // Hands the controller a supplier rather than a ready state; the ShinyFilepickerState
            // is only constructed when that supplier is called.
            mController.setGoingForward(() -> {
                return new ShinyFilepickerState(mController);
            });
        });
        mMainLl.addView(btnStartNewFilepicker);


        Button btnSendDeepLink = new Button(getContext());
        btnSendDeepLink.setText("Send custom Deeplink");
        btnSendDeepLink.setOnClickListener(v -> {
            ActivityDeveloperSendDeeplink.startActivity(getContext());
        });
        mMainLl.addView(btnSendDeepLink);


    }

    /**
     * Probes MeasureSpec packing: for each of the three modes it counts sizes upward from 0. It
     * stops at the first size that does not survive makeMeasureSpec followed by getSize, or at the
     * first size whose mode comes back changed. MeasureSpec keeps the mode in the top two bits of
     * the int and the size in the lower 30. So on current platform versions, size 1 << 30
     * (1073741824) is masked to 0, which reports 1073741823 as the last good size.
     */
    private void testMeasureSpecRange() {
        int[] modes = new int[]{
                MeasureSpec.AT_MOST,
                MeasureSpec.EXACTLY,
                MeasureSpec.UNSPECIFIED,
        };

        for (int mode : modes) {
            // The local i shadows the field of the same name.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                int ui = MeasureSpec.makeMeasureSpec(i, mode);
                int size = MeasureSpec.getSize(ui);

                if (size != i) {
                    System.out.println("mode: " + mode);
                    // The failing size minus one is the largest size that still round-trips for
                    // this mode.
                    System.out.println("still ok: " + (i - 1));
                    System.out.println("to large: " + i + "\n");
                    break;
                } else {
                    int testedMode = MeasureSpec.getMode(ui);
                    if (testedMode != mode) {
                        System.out.println("mode corruption: " + i);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Runs the simulator on a plain new thread so the click returns at once. Catching Throwable
     * keeps any failure, an Error included, from leaving the thread uncaught; the trace is only
     * printed.
     */
    private void fillWizResourcesWithTrash(WIZDataSource ds) {
        Thread bla = new Thread() {
            @Override
            public void run() {
                try {
                    WizTrashSimulator wizTrashSimulator = new WizTrashSimulator(ds);
                    wizTrashSimulator.simulateDLCManager();
                } catch (Throwable te) {
                    te.printStackTrace();
                }
            }
        };
        bla.start();
    }

    /**
     * Blocks the calling thread while it times three stages, each logged in milliseconds: loading
     * the workspace index, listing its DTOs, then loading every listed project.
     */
    private void runBenchmark(CWWorkspace workspace) {
        Logger logger = LoggerFactory.getLogger(getClass());
        logger.info("benchmarking wiz start");

        long ms = System.currentTimeMillis();
        DataSource ds = workspace.getIndexAsync().await().get();
        logger.info("duration to load index {}", (System.currentTimeMillis() - ms));
        ms = System.currentTimeMillis();
        // Lists every DTO under an empty Id built from the data source's own id.
        List<DTO> dtoList = DS.list(ds, Id.createEmpty(ds.getId())).get();
        logger.info("duration to load dto index {}", (System.currentTimeMillis() - ms));
        ms = System.currentTimeMillis();
        for (DTO dto : dtoList) {
            // The last segment of each DTO's DTId is used as the key passed to workspace.load, and
            // each load result goes through assertOk before the next one starts.
            workspace.load(dto.get(DTId.class, null).getLastSegment())
                    .assertOk();
        }
        long delta = System.currentTimeMillis() - ms;
        // The average is integer division of the total milliseconds by the project count; for
        // example, 10 projects in 2357 ms log 235.
        logger.info("duration to load {} projects took {} in avg", dtoList.size(), (delta / dtoList.size()));

        logger.info("benchmarking wiz end");

    }


    // region button setter
    public void showTestNotification(View v, int startedUp, int startedDown, int done, int progress, int failed, int canceled) {
        // Fills a CMPTransferJobsData with the given counts and posts one notification: the
        // conclusion form when startedJobs() is below currentJob(), otherwise an updated progress
        // form. Both branches use the id R.id.notification_cmp_upload_conclusion, so each call
        // replaces whatever this method posted before.
        CMPTransferJobsData data = new CMPTransferJobsData();

        data.updateData(startedUp, startedDown, done, progress, failed, canceled);

        CMPTransferNotificationBuilder builder = new CMPTransferNotificationBuilder(v.getContext());

        if (data.startedJobs() < data.currentJob()) {
            NotificationManagerCompat.from(v.getContext()).notify(R.id.notification_cmp_upload_conclusion, builder.getConclusionNotification(v.getContext(), data));
        } else {
            NotificationManagerCompat.from(v.getContext()).notify(R.id.notification_cmp_upload_conclusion, builder.update(v.getContext(), data, true));
        }
    }

    /**
     * Each setter in this region attaches the given Runnable as its button's click action. A View
     * keeps a single click listener, so calling a setter again replaces the earlier action.
     */
    public void setActionLeakDetection(Runnable r) {
        mBtnLeakDetection.setOnClickListener((v) -> {
            r.run();
        });
    }


    public void setMigration(Runnable r) {
        // Click listeners run on the UI thread, so a long Runnable passed here or to any other
        // setter holds up the screen until it returns.
        mBtnMigration.setOnClickListener((v) -> {
            r.run();
        });
    }

    public void setActionShowServiceDialog(Runnable r) {
        mBtnServiceDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionWorkspace(Runnable r) {
        mBtnWorkspaceManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionAssistent(Runnable r) {
        mBtnAssistentManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionLocFinder(Runnable r) {
        mBtnLocFinder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionCart(Runnable r) {
        mBtnCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionEditorPostcard(Runnable r) {
        mBtnEditorPostcard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionEditorBook(Runnable r) {
        mBtnEditorBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionStartScreen(final Runnable r) {
        mBtnStartScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionOldStartScreen(final Runnable r) {
        mBtnOldStartScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewPostcard52(Runnable r) {
        mBtnNewPostcardFPC52.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewPostcard53(Runnable r) {
        mBtnNewPostcardFPC53.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewBook(Runnable r) {
        mBtnNewBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewCalendar(Runnable r) {
        mBtnNewCalendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionPriceList(Runnable r) {
        mBtnPriceList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionLicenses(Runnable r) {
        mBtnLicenses.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionExpressCheckout(Runnable r) {
        mBtnExpressCheckout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionCrashFuture(Runnable r) {
        mBtnCrashFuture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionPoster(Runnable r) {
        mBtnPoster.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionWallDeco(Runnable r) {
        mBtnWallDeco.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionPrintCreative(Runnable r) {
        mBtnPrintCreative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewPhotoscreen(Runnable r) {
        mBtnPhotoscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionDrawingSettings(Runnable r) {
        mBtnDrawSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionGoToCardDesignChooser(Runnable r) {
        mBtnCardDesignChooser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewCard(Runnable r) {
        mBtnNewCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionNewAdventCalendar(Runnable r) {
        mBtnNewAdventCalendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    // endregion

    public void setActionTestInternetDialog(Runnable r) {
        // These two setters sit outside the region but follow the same rule: one Runnable per
        // button, replaced on each call.
        mBtnTestInternetDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    public void setActionTestLocalChannelErrorDialog(Runnable r) {
        mBtnTestLocalChannelErrorDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });
    }

    /**
     * Builds a button and puts it at the front of the hidden list rather than into the column, so
     * it appears only after the reveal. Prepending reverses creation order, and the reveal's
     * insert-at-2 reverses it again. So buttons from this method show in the order they were
     * created, below the appended ones.
     */
    private void createButton(String s, final OnClickListener ocl) {
        Button b = new Button(getContext());
        b.setText(s);
        b.setOnClickListener(ocl);
        mBtnsEricsButtons.add(0, b);
    }

    /**
     * Callback implementation whose doStuff only logs "Cool!" at error level, through a logger
     * named after this inner class, since getClass() runs on the inner instance.
     */
    private class InterfaceTest implements Callback {
        @Override
        public void doStuff() {
            LoggerFactory.getLogger(getClass()).error("Cool!");
        }
    }
}
