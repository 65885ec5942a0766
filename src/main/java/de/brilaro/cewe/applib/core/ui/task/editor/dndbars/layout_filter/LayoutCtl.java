/*
 * Loads the layout templates for a drag-and-drop bar by filter option and photo count, drops those
 * whose applied areas hash equal, and sorts the rest. setCurrent forks a worker into a private
 * thread group. That worker kills the previous worker, queries the provider and posts the result
 * to the adapter through the editor controller, while the bar's loading flag is toggled on the
 * main thread. loadLayouts picks the option and calls setCurrent; showFilterDialog applies choices
 * live and restores them on cancel. destroy undoes the constructor's layout registration and stops
 * the group's threads.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.RefObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import std.datasource.abstractions.dao.Id;

public class LayoutCtl {
    /**
     * Photo count meaning any number of image areas; getTemplatesForFilterOption turns it into an
     * image-area range from 1 to 99.
     */
    public static final int COUNT_ALL_COUNTS = -2;
    /**
     * Default photo count meaning the image-area counts found on the current page, with zero left
     * out; any other negative count makes getTemplatesForFilterOption throw
     * IllegalArgumentException.
     */
    public static final int COUNT_MATCHING_AREA_COUNT = -1;
    /**
     * May stay null until setBar is called, so every loading toggle checks it first.
     */
    ViewBarDnD mBar;
    /**
     * In the shown code this provider is used only to register and unregister the user-defined
     * layouts; template queries go through a LayoutFilterDataProvider instead.
     */
    LayoutProvider mLayoutProvider;
    /**
     * Every worker forked here (setter, loader, dialog setup) runs in this group, so destroy can
     * stop them together.
     */
    ThreadGroup ctlGroup;
    /**
     * Worker of the latest loadLayouts call; the next call's worker kills it before doing anything
     * else.
     */
    Thread loader;
    /**
     * Worker of the latest setCurrent call; the next call's worker kills it before querying.
     */
    Thread setter;
    /**
     * Assigned together with currentCount only when templates reach the adapter, so both describe
     * the last applied selection, not the last requested one.
     */
    FilterOption currentFilter;
    int currentCount = COUNT_MATCHING_AREA_COUNT;
    /**
     * Reference from the last loadLayoutFilters call; it is dropped before the next query loads a
     * new one.
     */
    LayoutProvider.LayoutFilterRef currentRef;
    /**
     * Callback of the last setCurrent call, kept so loadLayouts passes it on when it reapplies an
     * option.
     */
    RunOnSetCurrent mRunOnSetCurrent;
    private AbsBarController absBarController;

    public LayoutCtl(ThreadGroup parent, AbsBarController absBarController) {
        // When the always_hide_layout_filter resource is true, the starting count becomes
        // COUNT_ALL_COUNTS instead of matching the page's area counts.
        if (absBarController.getContext().getResources().getBoolean(R.bool.always_hide_layout_filter)) {
            currentCount = COUNT_ALL_COUNTS;
        }

        this.absBarController = absBarController;
        ctlGroup = new ThreadGroup(parent, "LayoutCtl");
        mLayoutProvider = absBarController.getEditor().getCEWE()
                .getModule(CWMResources.class).getFactory().getLayoutProvider();
        // Registers the user-defined layouts under their collection id; destroy sets this entry
        // back to null.
        mLayoutProvider.setLayouts(UserDefinedLayouts.USER_DEFINED_LAYOUTS_COLLECTION_ID, new UserDefinedLayouts(absBarController));
    }

    public void setBar(ViewBarDnD mBar) {
        this.mBar = mBar;
    }

    public FilterOption getCurrent() {
        return currentFilter;
    }


    public int getCurrentCount() {
        return currentCount;
    }


    /**
     * Applies these filters asynchronously
     *
     * @param photocount one of COUNT_* or a value >= 0
     */
    public synchronized void setCurrent(FilterOption filter, int photocount) {
        // Passing null here also replaces the callback remembered for loadLayouts, so a later
        // reload runs without one.
        setCurrent(filter, photocount, null);
    }


    /**
     * Returns at once when the current filter and count equal the new ones, so the runOnBarSetup
     * callback is not run in that case.
     */
    public synchronized void setCurrent(FilterOption filter, int photocount, RunOnSetCurrent runOnBarSetup) {
        FilterOption currentFilter = getCurrent();
        // Uses FilterOption.equals(FilterOption), so the shortcut depends on each option's own
        // comparison; an option whose equals returns false is reapplied every time.
        if (currentFilter != null && currentFilter.equals(filter) && currentCount == photocount) {
            return; //nix zu tun!
        }

        // Shows the loading state on the main thread before the worker starts, so the bar reacts
        // even while the query runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (mBar != null) {
                    mBar.setLoading(true);
                }
            }
        });

        // Captures the previous worker so the new one can kill it; only the latest request is
        // meant to reach the adapter.
        final Thread setter = this.setter;

        mRunOnSetCurrent = runOnBarSetup;

        this.setter = Forked.forkInto(this.ctlGroup, new Runnable() {
            @Override
            public void run() {
                try {
                    // Kills the previous call's worker first so its older result is not applied
                    // after this one.
                    Interrupt.killThread(setter);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBar != null) {
                                mBar.setLoading(true);
                            }
                        }
                    });

                    List<Template> templates = new ArrayList<>();

                    // A null filter skips the query and keeps the empty list, so the adapter is
                    // emptied unless it is already empty.
                    if (filter != null)
                        templates = getTemplatesForFilterOption(filter, photocount,
                                absBarController.createLayoutFilterDataProvider());


                    // Throws InterruptedException, ending this worker quietly, if a newer call
                    // killed it during the query.
                    Interrupt.check();
                    final AdapterLayouts adapterLayouts = absBarController.getAdapterLayouts();
                    // When the adapter already holds an equal list, only the loading state is
                    // cleared: currentFilter and currentCount stay as they were and the callback
                    // is not run.
                    if (adapterLayouts.getTemplates() != null && adapterLayouts.getTemplates().equals(templates)) {
                        main.ran(new Runnable() {
                            @Override
                            public void run() {
                                if (mBar != null) {
                                    mBar.setLoading(false);
                                }
                            }
                        });
                        return;
                    }

                    final List<Template> finalTemplates = templates;
                    // Filter, count and templates are set in one posted task on the editor
                    // controller, so they change together on that thread.
                    absBarController.getEditor().getController().post(new Runnable() {
                        @Override
                        public void run() {
                            LayoutCtl.this.currentFilter = filter;
                            currentCount = photocount;

                            adapterLayouts.setTemplates(finalTemplates);

                        }
                    });


                    main.ran(new Runnable() {
                        @Override
                        public void run() {
                            if (mBar != null) {
                                mBar.setLoading(false);
                            }
                        }
                    });

                    // The callback runs on this worker thread after the adapter update has been
                    // posted, with the same list, which is null if the provider reported
                    // EntityNotFoundException.
                    if (runOnBarSetup != null) {
                        runOnBarSetup.onSetCurrent(finalTemplates);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    /**
     * Combines the provider's base filter, the option's additional filters and an image-area
     * filter derived from photoCount, queries the templates, then deduplicates and sorts them;
     * returns null when the query throws EntityNotFoundException.
     */
    private List<Template> getTemplatesForFilterOption(FilterOption filter, int photoCount, LayoutFilterDataProvider layoutFilterDataProvider) throws InterruptedException {
        List<LayoutProvider.Filter> filterList = layoutFilterDataProvider.createBaseFilter();
        filter.addAdditionalFilters(filterList);

        LayoutProvider.Filter areaCountFilter;
        if (photoCount >= 0) {
            areaCountFilter = new LayoutProvider.Filter(FilterEnum.ImageAreas, "" + photoCount);
            filterList.add(areaCountFilter);
        } else if (photoCount == COUNT_ALL_COUNTS) {
            areaCountFilter = new LayoutProvider.FilterBetween(FilterEnum.ImageAreas, 1, 99);
            filterList.add(areaCountFilter);
        } else if (photoCount == COUNT_MATCHING_AREA_COUNT) {
            // Example: counts [0, 2, 2, 3] lose their first 0 and become an OR filter on "2" and
            // "3"; indexOf removes only the first zero, and repeated counts are skipped while
            // serializing.
            List<Integer> countsOnPage = new ArrayList<>(absBarController.getCountAreaImage(absBarController.getPrjGrpId()));
            int index0 = countsOnPage.indexOf(0);
            if (index0 != -1) {
                countsOnPage.remove(index0);
            }

            List<String> strings = new ArrayList<>(countsOnPage.size());
            for (Integer number : countsOnPage) {
                String serialized = "" + number;
                if (!strings.contains((serialized))) {
                    strings.add(serialized);
                }
            }

            areaCountFilter = new LayoutProvider.FilterOR(FilterEnum.ImageAreas, strings);
            filterList.add(areaCountFilter);
        } else {
            throw new IllegalArgumentException("negative count");
        }
        // Releases the previous reference before loading the collections of this option.
        if (currentRef != null) {
            currentRef.drop();
        }
        currentRef = null;
        currentRef = layoutFilterDataProvider.getLayoutProvider().loadLayoutFilters(filter.getLayoutCollections());
        Interrupt.check();
        List<Template> templates = null;
        try {
            List<Template> firstTemplates = layoutFilterDataProvider.getLayoutProvider().getTemplatesByFilter(filterList, currentRef);
            // Only a positive explicit count falls back: with no template for, say, 4 areas, the
            // area filter is swapped for a 1 to 20 range and the query repeats; 0 and the special
            // counts keep an empty result.
            if (firstTemplates.isEmpty() && photoCount > 0) {
                filterList.remove(areaCountFilter);
                filterList.add(new LayoutProvider.FilterBetween(FilterEnum.ImageAreas, 1, 20));
                templates = layoutFilterDataProvider.getLayoutProvider().getTemplatesByFilter(filterList, currentRef);
            } else {
                templates = firstTemplates;
            }
        } catch (EntityNotFoundException e) {
            // no templates for this filter
        }

        //now remove duplicates which render to the same areas
        if (templates != null) {
            // Keyed by the applied-area hash; the first job to insert a hash keeps its template,
            // and because jobs run in parallel, which of several equal-hash templates survives is
            // not fixed.
            final Map<Long, Template> props = new TreeMap<Long, Template>();
            final List<Forked.Job> jobs = new ArrayList<Forked.Job>(templates.size());
            final ProjectDocument data = absBarController.getEditor().getPrjEngineCtrl().getData();
            final GroupId groupId = absBarController.getPrjGrpId();
            UtilWDYPPM.Orientation orientation = absBarController.getEditor().getPrjEngineCtrl().getProjectOrientation();

            // The page size for the trial application comes from the left page cut when the group
            // has one, otherwise from the single page cut.
            Group group = data.getGroup(groupId);
            RectF planeRect;
            if (group.hasPlane(PlaneType.LeftPageCut)) {
                planeRect = data.getPlaneBounds(groupId, PlaneType.LeftPageCut);
            } else {
                planeRect = data.getPlaneBounds(groupId, PlaneType.SinglePageCut);
            }

            // Plane bounds are divided by 100, e.g. a bound 21000 wide gives a page width of 210;
            // safe and bleed then lie 1 inside and 1 outside the cut on each side.
            float pageWidth = planeRect.width() / 100f;
            float pageHeight = planeRect.height() / 100f;

            final RectF cut = new RectF(0, 0, pageWidth, pageHeight);
            final RectF safe = new RectF(cut.left + 1, cut.top + 1, cut.right - 1, cut.bottom - 1);
            final RectF bleed = new RectF(cut.left - 1, cut.top - 1, cut.right + 1, cut.bottom + 1);

            for (final Template template : templates) {
                // Null templates and templates without a layout are left out of the result.
                if (template == null || template.getLayout() == null) {
                    continue; //silently ignore broken templates
                }
                Forked.Job job = new Forked.Job() {
                    @Override
                    public void run() throws InterruptedException {
                        long hash = templateAppliedHash(template, safe, cut, bleed, orientation);

                        synchronized (props) {
                            if (!props.containsKey(hash)) {
                                props.put(hash, template);
                            }
                        }
                    }
                };
                jobs.add(job);
            }

            //entferne alle Einträge, die das selbe, inhaltliche Layout haben
            Forked.forked(jobs, Runtime.getRuntime().availableProcessors());
            // The TreeMap yields templates in hash order, which is why they are sorted again
            // below.
            templates = new ArrayList<Template>(props.values());

            //sortiere die Templates jetzt bevor wir sie hier weitergeben
            Collections.sort(templates, new Comparator<Template>() {

                int sgn(int x) {
                    if (x < 0) {
                        return -1;
                    } else if (x > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                int count(List x) {
                    if (x == null) {
                        return 0;
                    } else {
                        return x.size();
                    }
                }

                // Orders by ascending image-area count, then by text plus free-text area count,
                // then by clipart count, then by id; e.g. a layout with 1 image area comes before
                // one with 3, and null lists count as 0.
                @Override
                public int compare(Template o1, Template o2) {

                    // Bildplätze nach oben
                    final int countImageAreas = count(o1.getLayout().getImageAreas()) - count(o2.getLayout().getImageAreas());
                    if (countImageAreas != 0) {
                        return sgn(countImageAreas);
                    }

                    // textplätze ans Ende
                    final int countFreTextAre = count(o1.getLayout().getTextAreas()) + count(o1.getLayout().getFreeTextAreas())
                            - count(o2.getLayout().getTextAreas()) - count(o2.getLayout().getFreeTextAreas());
                    if (countFreTextAre != 0) {
                        return sgn(countFreTextAre);
                    }

                    final int cliparts = count(o1.getLayout().getClipartAreas()) - count(o2.getLayout().getClipartAreas());
                    if (cliparts != 0) {
                        return sgn(cliparts);
                    }

                    return o1.getId().compareTo(o2.getId());
                }
            });

        }
        return templates;
    }


    /**
     * Builds a new Handler on the main looper for each call and returns whether the task was
     * queued.
     */
    public boolean post(Runnable task) {
        return new Handler(Looper.getMainLooper()).post(task);
    }


    /**
     * Loads the filter options and applies the preselected or redefined filter
     */
    public synchronized void loadLayouts() {
        final Thread loader = this.loader;
        // Loading is shown up front only when there is no option yet or the current one must be
        // redefined for the group.
        if (this.currentFilter == null || this.currentFilter.needsRedefineAfterGroupChange()) {
            main.runNow(new Runnable() {
                @Override
                public void run() {
                    if (mBar != null) {
                        mBar.setLoading(true);
                    }
                }
            });
        }
        // As in setCurrent, the new loader kills the previous one before reading the options.
        this.loader = Forked.forkInto(ctlGroup, new Runnable() {
            @Override
            public void run() {
                try {
                    Interrupt.killThread(loader);

                    LayoutFilterDataProvider layoutFilterDataProvider = absBarController.createLayoutFilterDataProvider();
                    List<FilterOption> filterOptions = layoutFilterDataProvider.getOptions();
                    FilterOption preselect;
                    // Reads the last applied option, which stays null until a first setCurrent has
                    // reached the adapter.
                    FilterOption currentFilter = LayoutCtl.this.currentFilter;
                    if (currentFilter == null) {
                        preselect = layoutFilterDataProvider.getPreSelectedOption(filterOptions);
                        if (preselect == null) {
                            // Without a preselection the first option is used; an empty option
                            // list throws IndexOutOfBoundsException here.
                            preselect = filterOptions.get(0);
                        }
                    } else {
                        // An existing option is rebuilt for the current group, which may return
                        // the same instance.
                        preselect = currentFilter.redefineAfterGroupChange();
                    }

                    // Reapplies with the current count and the remembered callback; if option and
                    // count equal the applied ones, setCurrent returns without doing anything.
                    setCurrent(preselect, getCurrentCount(), mRunOnSetCurrent);


                } catch (InterruptedException ignored) {

                }
            }
        });

    }

    public boolean hasFilter() {
        return true;
    }

    public void showFilterDialog() {
        final AbsUIS uis = absBarController.getEditor();
        final ViewLayoutFilter filter = new ViewLayoutFilter(uis.getContext());

        final LayoutCtl ctl = this;
        // The view's setup runs in a worker of ctlGroup, so the dialog can open at once and
        // destroy also stops this setup.
        Forked.forkInto(this.ctlGroup, new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutFilterDataProvider layoutFilterDataProvider = absBarController.createLayoutFilterDataProvider();
                    ViewLayoutFilter.DefaultOnSelectionHandler onSelectionHandler =
                            new ViewLayoutFilter.DefaultOnSelectionHandler(layoutFilterDataProvider,
                                    absBarController.getAdapterLayouts());
                    onSelectionHandler.setOnCurrentFilter(new ViewLayoutFilter.DefaultOnSelectionHandler.OnCurrentFilter() {
                        @Override
                        public void onCurrentFilterSet(ViewLayoutFilter.DefaultOnSelectionHandler.CurrentFilter filter) {
                            // Each selection is applied immediately without a callback, which also
                            // clears the callback remembered for loadLayouts.
                            ctl.setCurrent(filter.getOption(), filter.getPhotoCount());
                        }
                    });
                    filter.setOnSelection(onSelectionHandler);


                    // This reads the field, so the view starts with the count that is current when
                    // the setup runs.
                    filter.setup(layoutFilterDataProvider, currentCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

        // remember the current selection to restore it on cancel
        final FilterOption current = getCurrent();
        // Snapshot taken as the dialog opens; Cancel restores it even after live selections
        // changed the filter.
        final int currentCount = getCurrentCount();
        final RefObject<Button> okClicked = new RefObject<>();
        Dlg.buildContent(uis.getContext()).setContent(filter, Gravity.FILL)
                .setTitle(TextRes.from(R.string.layout_filter_title))
                .setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidth(UIProperties.dipToPix(600))).disableScrollView()
                .addButtonCancel(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                    // Cancel reapplies the snapshot and then reloads, which redefines the restored
                    // option for the current group if it needs that.
                    @Override
                    public void onClick(Dialog d) {
                        // reset to selected one
                        ctl.setCurrent(current, currentCount);

                        //und reload triggern
                        ctl.loadLayouts();

                        d.dismiss();
                    }
                })
                .addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                    // OK only closes the dialog, because every selection was already applied while
                    // choosing.
                    @Override
                    public void onClick(Dialog d) {
                        d.dismiss();
                    }
                }, okClicked)
                .create().show();
    }

    /**
     * Removes the user defined layouts and stops all running jobs
     */
    public void destroy() {
        // Unregisters the user-defined layouts first, then kills the group's threads; an interrupt
        // during the kill ends the method without an error.
        try {
            mLayoutProvider.setLayouts(UserDefinedLayouts.USER_DEFINED_LAYOUTS_COLLECTION_ID, null);
            Interrupt.killThreadGroup(this.ctlGroup);
        } catch (InterruptedException ignored) {
        }

    }

    /**
     * Applies this template to the modell and returns a zsorted, new list of all areas, where nothing else matters, e.g. id.
     * Used i.e. to prevent showing layouts, which have the same effect (but perhaps have slightly different position distributions)
     */
    public static List<Area> applyTemplate(Template template, RectF safe, RectF cut, RectF bleed, UtilWDYPPM.Orientation orientation) {
        ProjectDocument doc = ProjectDocument.createEmpty();
        GroupId gid = GroupId.Page1;
        doc.addGroup(gid);
        doc.addSubGroup(gid, SubGroupId.USER());
        // Clipart sizes resolve to null and every area counts as inside the plane, so the areas
        // depend only on the template, the three rects and the orientation.
        UtilEditor.setTemplate(doc, gid, new UtilEditor.IClipartDimensionResolver() {
            @Override
            public Dimension resolveClipartDimension(Id clipartSpec) throws IOException {
                return null;
            }
        }, template, null, new UtilEditor.TemplateProvider() {
            @Override
            public boolean isAreaInPlane(Area area, RectF plane) {
                return true;
            }
        }, cut, safe, bleed, orientation, false, new UtilEditor.TemplateApplyVisitor() {
            @Override
            public void visitArea(Area area) {

            }
        });
        return doc.getGroup(gid).getSortedAreas();
    }

    /**
     * Returns a well mixed hashcode, which is the only factor where we have a more or less hard distribution
     */
    public static long templateAppliedHash(Template template, RectF safe, RectF cut, RectF bleed, UtilWDYPPM.Orientation orientation) {
        // A fixed seed keeps hashes from different calls comparable within the same deduplication.
        return areaListHash(-1515870811, applyTemplate(template, safe, cut, bleed, orientation));
    }


    /**
     * Hashes a layout without applying it: coordinates are scaled by widthInCm * 0.02 / layout
     * width, and likewise for height, e.g. width 20 with a layout width of 400 gives a factor of
     * 0.001.
     */
    public static long layoutHash(int widthInCm, int heightInCm, Layout layout) {
        //normalizes
        final float factorW = widthInCm * 0.02f / layout.getWidth();
        final float factorH = heightInCm * 0.02f / layout.getHeight();
        // Each area list gets its own seed and multiplier, so the same rectangle as an image area
        // or as a text area adds different values.
        long h = 6663;
        h ^= (1973 * areaListHash(793127, factorW, factorH, layout.getClipartAreas()) + 1023);
        h ^= (2257 * areaListHash(6714, factorW, factorH, layout.getImageAreas()) + 1057);
        h ^= (9193 * areaListHash(518890, factorW, factorH, layout.getTextAreas()) + 1091);
        h ^= (11133 * areaListHash(15629843, factorW, factorH, layout.getFreeTextAreas()) + 1097);
        h ^= (31139 * areaListHash(10723565, factorW, factorH, layout.getAreasZSorted()) + 1999);
        return h;
    }

    /**
     * Returns a well mixed hashcode of the entire set of areas, which is the only factor where we have a more or less hard distribution
     */
    public static long areaListHash(int seed, float factorW, float factorH, List<de.brilaro.cewe.resources.layout.Area> areas) {
        // XOR makes the result independent of list order, and two areas with equal hashes cancel
        // each other out.
        long h = seed * 4439;
        for (de.brilaro.cewe.resources.layout.Area a : areas) {
            h ^= (11 * areaHash(factorW, factorH, a) + 57);
        }
        return h;
    }

    public static long areaListHash(int seed, List<Area> areas) {
        long h = seed * 4439;
        // Same order-independent XOR combination as the overload above, applied to the areas of
        // the project model.
        for (Area a : areas) {
            h ^= (11 * areaHash(a) + 57);
        }
        return h;
    }


    /**
     * Ensures some low chance of hash-equality, so we will tend to have the same layout here, but with
     * some varianz we will also get some similar, but different layouts here
     */
    public static long areaHash(float factorW, float factorH, de.brilaro.cewe.resources.layout.Area a) {
        long h = 0;
        // Edges are rounded after scaling, so areas differing only below the rounding step hash
        // equally; e.g. left edges 10.2 and 10.4 both round to 10.
        h ^= (Math.round(a.getLeft() * factorW) * 137 + 19);
        h ^= 41706;
        h ^= (Math.round(a.getRight() * factorW) * 113 + 31);
        h ^= (Math.round(a.getTop() * factorH) * 131 + 37);
        h ^= (Math.round(a.getBottom() * factorH) * 107 + 23);
        h ^= (a.getRotation() * 101 + 17);
        return h;
    }

    public static long areaHash(Area a) {
        long h = 0;
        h ^= (Math.round(a.getLeft()) * 137 + 19);
        h ^= 41706;
        // Right and bottom are derived as left plus width and top plus height, then rounded with
        // the same multipliers as the other overload.
        h ^= (Math.round(a.getLeft() + a.getWidth()) * 113 + 31);
        h ^= (Math.round(a.getTop()) * 131 + 37);
        h ^= (Math.round(a.getTop() + a.getHeight()) * 107 + 23);
        h ^= (a.getRotation() * 101 + 17);
        return h;
    }


    /**
     * Called by setCurrent's worker with the list it applied; it is not called when the adapter
     * already held an equal list.
     */
    public interface RunOnSetCurrent {
        void onSetCurrent(List<Template> templates);
    }
}
