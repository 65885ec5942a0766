/*
 * Lets the user pick a design for an event box article, given the article id and an ordered pair
 * of photo ids from the arguments bundle. onCreate reads those arguments, and init builds the
 * layout, the action bar and the bottom bar, then starts fillWithDesignViews. That method builds
 * the design list on a background thread and installs a fresh adapter on the main thread. It runs
 * again when the front photo is swapped or the adapter reports invalidation. The chosen design
 * lives in a MutableLiveData handed to the adapter, and onClickedNext reads it to pass article,
 * photos and design id on to the overview state.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.adapter_tools.RecyclerViewAdapter;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.applib.eventbox.styles.EventBoxStyle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUIS;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUISKt;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class UIS_EventBoxAssistDesign extends AbsParcelableArgsUIS<Bundle> {

    /**
     * Keys shared by createBundle, onCreate and onClickedNext, so the bundle this state reads and
     * the one it passes forward use the same names; STATE_DESIGN is only written for the next
     * state.
     */
    private static final String STATE_ARTICLE_ID        = "state_article_id";

    private static final String STATE_SELECTION_FIRST   = "state_selection_first";
    private static final String STATE_SELECTION_SECOND  = "state_selection_second";
    private static final String STATE_DESIGN            = "state_design";

    private int mArticleId;
    /**
     * Ordered photo pair; the first id is handed to the adapter as the cover image, so the order
     * decides which photo is on the front.
     */
    private Pair<Id, Id> mPhotos;

    /**
     * Passed to getDesigns; it stays null when a DLP server is configured.
     */
    private List<String> mStyleWhitelist;

    /**
     * Null until the first fillWithDesignViews run; each run swaps in a new holder that keeps the
     * previous choice.
     */
    private MutableLiveData<EventBoxStyleDownloader.DesignElement> mChosenDesignId = null;

    private ViewButtonNavigationBottomBar mBottomBar;
    private RecyclerView mList;

    private AdapterEventboxDesigns mAdapter;

    private DebounceLock mLock  =   new DebounceLock();

    public UIS_EventBoxAssistDesign(UIController controller) throws SwitchingException {
        super(controller);
    }

    /**
     * Builds the argument bundle that onCreate reads back; the photo ids are stored as
     * Serializable, and photos itself must not be null.
     */
    public static Bundle createBundle(int article, Pair<Id, Id> photos) throws SwitchingException {
        Bundle result   =   new Bundle();
        result.putInt   (STATE_ARTICLE_ID       , article);
        result.putSerializable(STATE_SELECTION_FIRST    , photos.getFirst());
        result.putSerializable(STATE_SELECTION_SECOND   , photos.getSecond());

        return  result;
    }


    @Override
    protected void onCreate(Bundle args) {

        mArticleId = args.getInt(STATE_ARTICLE_ID);

        mPhotos =   new Pair<>((Id)args.get(STATE_SELECTION_FIRST),
                               (Id)args.get(STATE_SELECTION_SECOND));

        init();
    }

    private void init() {
        // Inflated without a parent and then attached through addView.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.eventbox_assistant_design, null);
        addView(root);

        getActionbarConfigurator()
                .setHierarchyUpAction(item -> dispatchBackButtonClick())
                .setTitle(R.string.eventbox_choose_design)
                .apply();

        mBottomBar  =   root.findViewById(R.id.assistant_bottom_bar);

        mList       =   root.findViewById(R.id.list);

        fillWithDesignViews();



        mBottomBar.setNextButtonClickListener(view -> {   onClickedNext();   });

        mBottomBar.setNextButtonText(getContext().getString(R.string.button_next));
        mBottomBar.setNextButtonSubText(getContext().getResources().getString(R.string.book_button_to_overview));

        mBottomBar.setInfoText(getContext().getResources().getString(R.string.eventbox_swap_images));
        mBottomBar.setInfoClickListener(view -> {onClickChangeFrontpicture(); });

        CWMConfiguration    configuration   =
                        ((UIController) mController).getCEWE().getModule(CWMConfiguration.class);

        // without a configured DLP server the designs are filtered by the article's whitelist
        boolean useHardFilter   =   (configuration.getPhotoworldConfiguration().getDlpServer() == null);


        // With a DLP server configured, the whitelist is null and goes to EventBoxStyle.getList as
        // such.
        if(!useHardFilter) {
            mStyleWhitelist =   null;
        }
        else {
            mStyleWhitelist = getWhitelist();
        }
    }

    /**
     * The whole rebuild runs on a forked thread; any Throwable escaping UtilDSError.handleErrors
     * is logged, and the state goes back to the prior one.
     */
    private void fillWithDesignViews(){
        Forked.forkRun(() -> {
            try {
                UtilDSError.handleErrors(getContext(), true, () -> {

                    // On the main thread, the current choice is carried into a new
                    // MutableLiveData, so the adapter built below gets a new holder while the
                    // selection survives; on the first run there is no holder yet, and the value
                    // starts as null.
                    main.ran(() -> {
                        MutableLiveData liveData    =     (mChosenDesignId != null) ?
                                mChosenDesignId :
                                new MutableLiveData<>();

                        EventBoxStyleDownloader.DesignElement designElement =   (EventBoxStyleDownloader.DesignElement)
                                (liveData.getValue());

                        mChosenDesignId =   new MutableLiveData<>();

                        mChosenDesignId.setValue(designElement);

                    });

                    // Index 0 always holds the null entry; onClickedNext turns a null choice into
                    // a null design id for the overview.
                    List<EventBoxStyleDownloader.DesignElement> designElements = new ArrayList<>();

                    //View for single Coverview
                    designElements.add(null);

                    // Any failure while loading the online designs falls back to the offline list
                    // for the article type, and the LOAD_MORE_VIEW marker is appended after it.
                    try {

                        //All designs which are known online
                        designElements.addAll(Arrays.asList
                                (getDesigns(getContext(), mStyleWhitelist)));

                    } catch (Throwable e) {

                        //If costum list is not empty add View for "others"
                        EventBoxStyleDownloader.DesignElement[] list    =
                                EventBoxStyle.getDesignElementIdOfflineList(getContext(),
                                        AbsApplicationCewe.getCeweResources(getContext())
                                                .getArticleProvider()
                                                .getArticleById(mArticleId).getType());
                        designElements.addAll(Arrays.asList(list));

                        if (!designElements.isEmpty()) {
                            designElements.add(AdapterEventboxDesigns.LOAD_MORE_VIEW);
                        }
                    }

                    // The adapter gets the current front photo and the shared choice holder; its
                    // last argument takes mLock and then posts dispatchBackButtonClick, which
                    // leaves this state.
                    mAdapter = new AdapterEventboxDesigns(mArticleId, designElements, mPhotos.getFirst(),
                            mChosenDesignId, getWhitelist(),
                            () -> {
                                try {
                                    mLock.lock();
                                    main.runLater(() -> {
                                        dispatchBackButtonClick();
                                    });
                                } catch (InterruptedException e) {

                                }
                            });

                    // Invalidation rebuilds the whole list, which creates a new adapter and
                    // registers a new observer on it.
                    mAdapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onInvalidated() {
                            fillWithDesignViews();

                        }
                    });

                    main.runLater(() -> {
                        //keep the previous scroll state and set the list to a new adapter
                        Parcelable parcelable = null;

                        // On a run where the list has no layout manager, nothing is saved or
                        // restored.
                        if(mList.getLayoutManager() != null){
                            parcelable = mList.getLayoutManager().onSaveInstanceState();
                        }

                        //create new elements
                        mList.setAdapter(new RecyclerViewAdapter<>(mAdapter));



                        // Restoring is posted once more instead of being done inline, so it runs
                        // in a later main-thread turn after setAdapter.
                        if(parcelable != null){
                            Parcelable finalParcelable = parcelable;
                            main.runLater(() -> {
                                mList.getLayoutManager().onRestoreInstanceState(finalParcelable);
                            });

                        }

                    });
                });
            } catch (Throwable t){
                Log.e(UIS_EventBoxAssistDesign.class, t);

                main.runLater(() -> {
                    goBackToPriorUIState();
                });
            }

        });
    }

    /**
     * retrieve the current list of remote available designs
     * @param context   context
     * @return list of "design elements"
     * @throws Exception if not possible to obtain the webservice ressources
     */
    private EventBoxStyleDownloader.DesignElement[] getDesigns(Context context, List<String> whitelist)
            throws Exception {

        CWResourcesFactory
                ceweResources = AbsApplicationCewe.getCeweResources(getContext());;

        // A new client is created from the application context on every call.
        return EventBoxStyle.getList(context,
                DLCManagerFactory.createCWClient(getContext().getApplicationContext()),
                ceweResources.getArticleProvider().getArticleById(mArticleId).getType(),
                        whitelist);

    }


    /**
     * The next state is built lazily in the lambda, so the bundle reflects mPhotos and the choice
     * as they are when the switch runs.
     */
    private void onClickedNext(){
        UIStates.setGoing(
                UIStates.UIDirection.Forward,
                UIController.getInstance(getContext()),
                () -> {    Bundle  state   =   new Bundle();
                            state.putInt(STATE_ARTICLE_ID, mArticleId);

                            state.putSerializable(STATE_SELECTION_FIRST     , mPhotos.getFirst());
                            state.putSerializable(STATE_SELECTION_SECOND    , mPhotos.getSecond());

                            //A null String refers to a single Coverview
                            EventBoxStyleDownloader.DesignElement element   =   mChosenDesignId.getValue();

                            state.putString(STATE_DESIGN,   (element != null) ? element.designElementId : null);

                            // The photo keys match the ones this class reads, so the overview
                            // receives the same photo order.
                            return    AbsParcelableArgsUISKt.withArgs(
                                    new UIS_EventBoxOverview(UIController.getInstance(getContext())), state);                            }
        );
    }

    /**
     * Swapping the pair moves the second photo to the front; the list is rebuilt so every tile
     * renders with the new cover.
     */
    private void onClickChangeFrontpicture() {
        mPhotos =   new Pair<>(mPhotos.getSecond(), mPhotos.getFirst());

        fillWithDesignViews();
    }

    /**
     * Back always leaves this state and reports the click as handled.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        goBackToPriorUIState();
        return true;
    }


    /**
     * Valentine's Day is checked before Easter, so an article in both categories gets the
     * Valentine list. An article in neither, or one that is not found, gets an empty list. For
     * example, categories [EventBoxEaster] yield the Easter whitelist array.
     */
    public List<String> getWhitelist(){
        try {
            List<ArticleCategory> articleCategories =
                    UtilArticles.getArticleProvider(getContext()).getArticleCategories(mArticleId);

            if (articleCategories.contains(ArticleCategory.EventBoxValentinesDay)) {
                return Arrays.asList(getContext().getResources()
                        .getStringArray(R.array.eventbox_valentine_style_whitelist));
            }
            if (articleCategories.contains(ArticleCategory.EventBoxEaster)) {
                return Arrays.asList(getContext().getResources()
                        .getStringArray(R.array.eventbox_easter_style_whitelist));
            }
        } catch (EntityNotFoundException ignored) { }

        return new ArrayList<>();
    }
}
