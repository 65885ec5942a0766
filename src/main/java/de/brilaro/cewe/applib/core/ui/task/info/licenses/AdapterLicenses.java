/*
 * Builds the adapter behind an expandable list of third-party software licenses. The groups are an
 * about-the-app text, a section title, and one row per library. Library data comes from
 * InfoBundle.getXMLBundles(): entries from all bundles are merged by project name, duplicate
 * licenses are dropped, and the libraries are sorted by name. Group views are reused by type.
 * Child views are rebuilt on each call: child 0 of a library lists its URLs and disclaimers, and
 * each further child shows one license. A license row gets a "show" link only if a listener was
 * set through setListener before the row is built.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.disclaimer.DisclaimerEntry;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.Bundle;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.Entry;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.InfoBundle;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.License;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.LicenseFactory;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.Meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdapterLicenses extends BaseExpandableListAdapter {
    /**
     * Tags each group with one of three kinds and its model. The model is null for the info row,
     * the title String for the title row, and a GroupLibrary for library rows. getGroupView,
     * getChildrenCount and getChild switch on the type and cast the model to match.
     */
    static class ViewObject {
        public static final int ENTRY_INFO = 0;
        public static final int ENTRY_LIBRARY = 1;
        public static final int ENTRY_TITLE = 2;
        private int type;
        private Object model;

        public ViewObject(int type, Object model) {
            this.type = type;
            this.model = model;
        }

        public int getType() {
            return type;
        }

        public Object getModel() {
            return model;
        }

    }

    /**
     * One license of a library. equals compares name, url and full text, treating two nulls as
     * equal, and getLibraries uses it to avoid listing the same license twice for one library.
     */
    public static class GroupLicense {
        String name;
        String url;

        /**
         * Custom license text from the entry, or null. When it is non-null and a listener is set,
         * the license row gets a link that opens this text.
         */
        String fullLicense;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GroupLicense that = (GroupLicense) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (url != null ? !url.equals(that.url) : that.url != null) return false;
            return fullLicense != null ? fullLicense.equals(that.fullLicense) : that.fullLicense == null;

        }

    }

    /**
     * Everything shown for one project name. disclaimers stays null when the first entry for the
     * name has none, and getLibraries always sets apis to a list with at least one license.
     */
    public static class GroupLibrary {
        String name;
        String projectUrl;
        String sourceUrl;
        List<DisclaimerEntry> disclaimers;
        List<GroupLicense> apis;
    }

    private Context mContext;
    /**
     * Group rows in display order; a row's index is also its group id.
     */
    private List<ViewObject> mInfos;

    /**
     * Null until setListener is called. It is read each time a child view is built, so rows built
     * before it is set have no "show" link.
     */
    private IAdapterLicense mListener;

    /**
     * Group order is fixed here: the info row at index 0, the title at 1, then libraries sorted by
     * name. For example, libraries "b" and "a" end up at index 2 ("a") and index 3 ("b").
     */
    public AdapterLicenses(Context context) {
        mContext = context;


        mInfos = new ArrayList<>();
        mInfos.add(new ViewObject(ViewObject.ENTRY_INFO, null));

        mInfos.add(new ViewObject(ViewObject.ENTRY_TITLE, mContext.getString(R.string.tabs_about_software_licenses)));

        List<GroupLibrary> bundleGrouped = groupPerLibraryName(InfoBundle.getXMLBundles());

        Collections.sort(bundleGrouped, (lhs, rhs) -> lhs.name.compareTo(rhs.name));

        for (GroupLibrary lib : bundleGrouped) {
            mInfos.add(new ViewObject(ViewObject.ENTRY_LIBRARY, lib));
        }
    }

    @Override
    public int getGroupCount() {
        return mInfos.size();
    }

    @Override
    public int getChildrenCount(int i) {
        if (getGroup(i).getType() == ViewObject.ENTRY_LIBRARY) {
            return 1 + ((GroupLibrary) getGroup(i).getModel()).apis.size();
        }
        return 1;
    }

    @Override
    public ViewObject getGroup(int i) {
        return mInfos.get(i);
    }

    @Override
    public GroupLicense getChild(int i, int i1) {
        if (getGroup(i).getType() == ViewObject.ENTRY_LIBRARY || getGroup(i).getType() == ViewObject.ENTRY_TITLE) {
            if (i1 == 0) {
                return null;
            }
            return ((GroupLibrary) getGroup(i).getModel()).apis.get(i1 - 1);
        }
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        GroupLicense grp = getChild(i, i1);
        if (grp == null) {
            return 0;
        }
        return grp.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {

        ViewObject vo = getGroup(i);

        if (vo.getType() == ViewObject.ENTRY_INFO) {
            if (!(view instanceof InfoAboutSoftware)) {
                view = new InfoAboutSoftware(mContext);

            } else {
                view = (InfoAboutSoftware) view;
            }

        } else if (vo.getType() == ViewObject.ENTRY_LIBRARY) {

            MView v = null;
            if (!(view instanceof MView)) {
                v = new MView(mContext);
            } else {
                v = (MView) view;
            }
            v.setGroup((GroupLibrary) vo.getModel());

            view = v;

        } else if (vo.getType() == ViewObject.ENTRY_TITLE) {
            EntryTitle v = null;
            if (!(view instanceof EntryTitle)) {
                v = new EntryTitle(mContext);
            } else {
                v = (EntryTitle) view;
            }
            v.setTitle((String) vo.getModel());

            view = v;
        } else {
            return null;
        }


        return view;

    }


    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Always builds a new vertical container and ignores the recycled view, so child rows never
     * carry state over from earlier rows.
     */
    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {

        LinearLayout mainContainer = new LinearLayout(mContext);
        mainContainer.setOrientation(LinearLayout.VERTICAL);


        // Only child 0 of a library shows the project URL, the source URL and the disclaimers.
        // Info and title groups have no GroupLibrary model, so only library groups reach
        // addLibraryLines.
        if (i1 == 0 && getGroup(i).getType() == ViewObject.ENTRY_LIBRARY) {
            // Liste mit Details anlegen
            addLibraryLines(mContext, (GroupLibrary) getGroup(i).getModel(), mainContainer);
        }

        // Check if it is allowed to create a view for this position
        if (getChild(i, i1) == null)
            return mainContainer;

        // Reached only for library license children, because getChild returned non-null. i1 - 1
        // maps the child index to the apis index, so child 2 shows the second license.
        addLicenseLine(mContext, (GroupLibrary) getGroup(i).getModel(), mainContainer, i1 - 1, mListener);


        return mainContainer;
    }


    /**
     * Section header: one bold TextView with top and bottom padding of twice the UI margin. The
     * text is set through setTitle, so a recycled instance can show a new title.
     */
    static class EntryTitle extends LinearLayout {
        private Context mContext;
        private TextView mTitleView;

        public EntryTitle(Context context) {
            super(context);
            mContext = context;

            int margin2 = UIProperties.GetMargin() * 2;

            mTitleView = new TextView(mContext);
            mTitleView.setTextAppearance(getContext(), R.style.TextAppearance_Medium);
            mTitleView.setTextColor(getContext().getResources().getColor(R.color.dialog_description_color));
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            mTitleView.setPadding(0, margin2, 0, margin2);
            addView(mTitleView);
        }

        public void setTitle(String title) {
            mTitleView.setText(title);

        }
    }


    /**
     * Sets its text once, at construction: the about title with "$version" replaced by the app's
     * version name, followed by the introduction text. The result is parsed as HTML, with
     * clickable links coloured by R.color.href.
     */
    static class InfoAboutSoftware extends LinearLayout {
        private Context mContext;

        public InfoAboutSoftware(Context context) {
            super(context);

            mContext = context;

            String infoTitle = context.getString(R.string.dialog_about).replace("$version", AppLibSpecificsFactory.getAppSpecifics().getCEWEVersionName());
            String infoText = mContext.getString(R.string.about_software_introduction_text);

            String info = infoTitle + infoText;

            TextView text = new TextView(mContext);
            text.setText(Html.fromHtml(info));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setLinkTextColor(getContext().getResources().getColor(R.color.href));
            addView(text);
        }
    }

    /**
     * One detail row: a label followed by an HTML link. An optional "show license" text sits to
     * the right of the link.
     */
    static class MViewLine extends RelativeLayout {

        private TextView mName;
        private TextView mPlainLicense;


        public MViewLine(Context context, final String apiName, final String link, final IAdapterLicense listener,
                         boolean linkInBrackets) {
            this(context, apiName, link, listener, linkInBrackets, null);


        }

        /**
         * The "show" text is added only when both plainLicense and listener are non-null. Clicking
         * it passes plainLicense to listener.openPlainLicense.
         */
        public MViewLine(Context context, final String apiName, final String link, final IAdapterLicense listener,
                         boolean linkInBrackets, final String plainLicense) {
            super(context);

            int margin = UIProperties.GetMargin();
            int padding = UIProperties.GetPadding();

            mName = new TextView(context);
            mName.setText(Html.fromHtml(apiName + createHrefLink(link, linkInBrackets)));
            mName.setMovementMethod(LinkMovementMethod.getInstance());
            mName.setLinkTextColor(getContext().getResources().getColor(R.color.href));
            mName.setGravity(Gravity.CENTER_VERTICAL);
            mName.setPadding(0, padding, 0, padding);
            // A fixed id is needed so the RIGHT_OF rule below can anchor the "show" text to this
            // view.
            mName.setId(33333);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.setMargins(margin, 0, 0, 0);
            params3.addRule(CENTER_VERTICAL);
            addView(mName, params3);


            if (plainLicense != null && listener != null) {
                mPlainLicense = new TextView(context);

                mPlainLicense.setText(context.getResources().getString(R.string.license_show));
                mPlainLicense.setTextColor(getContext().getResources().getColor(R.color.href));
                mPlainLicense.setGravity(Gravity.CENTER_VERTICAL);
                mPlainLicense.setPadding(0, padding, 0, padding);
                mPlainLicense.setOnClickListener(v -> {
                    listener.openPlainLicense(plainLicense);

                });

                LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params2.addRule(CENTER_VERTICAL);
                params2.addRule(RIGHT_OF, mName.getId());
                addView(mPlainLicense, params2);
            }

        }

        /**
         * Wraps the link in an anchor whose visible text is the URL itself. With inBrackets, "x"
         * becomes " (<a href='x'>x</a>)"; without it, just the anchor. An empty link gives an
         * anchor with no text.
         */
        private String createHrefLink(String stringLink, boolean inBrackets) {

            String href = "<a href='" + stringLink + "'>" + stringLink + "</a>";
            String repl = (inBrackets) ? " (" + href + ")" : href;

            return repl;
        }

    }


    /**
     * Library group header: a 2dp divider across the top, a tinted arrow icon on the right, and
     * the library name in bold on a single line to the left of the icon. Icon and name both take
     * the minimum row height from UIProperties.
     */
    static class MView extends RelativeLayout {
        private View viewDivisor;

        private TextView mName;
        private int mHeight;

        public MView(Context context) {
            super(context);


            mHeight = UIProperties.GetMinSize();


            viewDivisor = new View(context);
            // These ids let the BELOW and LEFT_OF rules below refer to sibling views.
            viewDivisor.setId(11);
            viewDivisor.setBackgroundColor(0xffeaeaea);
            LayoutParams viewDivisorParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIProperties
                    .dipToPix(2));
            viewDivisorParams.setMargins(0, 0, 0, 0);
            viewDivisorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewDivisorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(viewDivisor, viewDivisorParams);


            ImageView img = new ImageView(getContext());
            Bitmap arrowBmp = Utils.colorBitmap(getContext(), R.drawable.uis_start_ico_arrow_down, getContext()
                    .getResources().getColor(R.color.text_color_pricelist_very_light));

            img.setImageDrawable(new BitmapDrawable(getContext().getResources(),
                    Bitmap.createScaledBitmap(arrowBmp, UIProperties.dipToPix(20, 2 * 5), UIProperties
                            .dipToPix(20, 2 * 5), true)));
            img.setId(22);
            img.setPadding(0, 0, UIProperties.GetMargin(), 0);
            LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    mHeight);
            params5.addRule(BELOW, viewDivisor.getId());
            params5.addRule(ALIGN_PARENT_TOP);
            params5.addRule(ALIGN_PARENT_RIGHT);
            addView(img, params5);


            mName = new TextView(context);
            mName.setId(23);
            mName.setPadding(0, 0, 0, 0);
            mName.setTypeface(Typeface.DEFAULT_BOLD);
            mName.setGravity(Gravity.CENTER_VERTICAL);
            mName.setLines(1);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, mHeight);

            params.addRule(BELOW, viewDivisor.getId());
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(LEFT_OF, img.getId());
            addView(mName, params);

        }


        /**
         * Only the name goes in the header; URLs, disclaimers and licenses appear as child rows.
         */
        public void setGroup(final GroupLibrary grp) {
            mName.setText(grp.name);
        }

    }

    /**
     * Collects entries from every bundle into one map keyed by project name, so matching names in
     * different bundles become a single library. HashMap order is unspecified, which is why the
     * constructor sorts the result.
     */
    private List<GroupLibrary> groupPerLibraryName(List<Bundle> bundleInfos) {

        HashMap<String, GroupLibrary> mapLic = new HashMap<>();

        for (Bundle bundle : bundleInfos) {

            License lic = bundle.getLicense();

            getLibraries(bundle, mapLic, lic.getEntries());
            getLibraries(bundle, mapLic, lic.getParts().getEntries());

        }
        List<GroupLibrary> bundleGrouped = new ArrayList<>(mapLic.values());

        return bundleGrouped;
    }

    /**
     * Entries without a license link are skipped. The first entry for a project name sets its
     * project URL, source URL and disclaimers. Later entries with the same name only add a license
     * that isn't already there: two "X" entries with an identical license give one license, while
     * a different license URL gives two.
     */
    private void getLibraries(Bundle bundle, HashMap<String, GroupLibrary> mapLic, List<Entry> list) {
        for (Entry entry : list) {

            if (entry.getLicenseLink() == null) {
                continue;
            }

            // Insert the Licenses
            if (mapLic.containsKey(getTitleAPI(bundle.getMeta(), entry))) {
                // In this case, we need to add a new License to an existing Library.

                GroupLibrary library = mapLic.get(getTitleAPI(bundle.getMeta(), entry));
                GroupLicense license = createGroupLicense(entry);

                boolean isNewLicense = true;
                for (GroupLicense l : library.apis) {
                    if (l.equals(license))
                        isNewLicense = false;
                }

                if (isNewLicense) {
                    library.apis.add(license);

                }

            } else {

                GroupLibrary library = new GroupLibrary();
                library.name = getTitleAPI(bundle.getMeta(), entry);
                library.projectUrl = entry.getProjectLink();
                library.sourceUrl = entry.getSourceLink();
                if (entry.getProjectDisclaimer() != null && entry.getProjectDisclaimer().getEntry() != null) {
                    library.disclaimers = entry.getProjectDisclaimer().getEntry();
                }
                List<GroupLicense> licenses = new ArrayList<>();
                licenses.add(createGroupLicense(entry));
                library.apis = licenses;


                mapLic.put(getTitleAPI(bundle.getMeta(), entry), library);
            }
        }
    }

    /**
     * Derives the license's display name from its link through LicenseFactory and keeps the link
     * as url. fullLicense stays null unless the entry has a custom license.
     */
    private GroupLicense createGroupLicense(Entry entry) {
        GroupLicense license = new GroupLicense();
        license.name = LicenseFactory.getStringLicense(entry.getLicenseLink());
        license.url = entry.getLicenseLink();
        if (entry.getCustomLicense() != null)
            license.fullLicense = entry.getCustomLicense().getValue();
        return license;
    }

    /**
     * The project name is both the map key and the name shown in the header.
     */
    private String getTitleAPI(Meta meta, Entry entry) {
        // Project name
        return entry.getProjectName();
    }

    /**
     * Adds lines in this order: project URL, source URL, then each disclaimer. A URL that is null
     * is left out. No listener is passed, so these lines never get a "show" link.
     */
    private static void addLibraryLines(Context context, GroupLibrary grp,
                                        LinearLayout mainView) {

        if (grp.projectUrl != null) {


            MViewLine v = new MViewLine(context, context.getResources().getString(R.string.hint_project_url) + ": ",
                    grp.projectUrl, null, false);
            mainView.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        if (grp.sourceUrl != null) {

            MViewLine v = new MViewLine(context, context.getResources().getString(R.string.hint_source_url) + ": ",
                    grp.sourceUrl
                    , null, false);
            mainView.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        List<DisclaimerEntry> entries = grp.disclaimers;
        if (entries != null) {
            for (DisclaimerEntry e : entries) {
                // Disclaimers are passed with an empty link, so each shows its text followed by an
                // empty anchor.
                MViewLine v = new MViewLine(context, e.getDisclaimer(), "", null, false);
                mainView.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    /**
     * A pos outside apis returns without adding anything. Otherwise it shows the license name with
     * its URL in brackets, plus the "show" link when the license has full text and a listener
     * exists.
     */
    private static void addLicenseLine(Context context, GroupLibrary grp, LinearLayout mainView,
                                       int pos, final IAdapterLicense listener) {


        if (pos >= grp.apis.size())
            return;

        GroupLicense license = grp.apis.get(pos);
        MViewLine v = new MViewLine(context, license.name, license.url, listener, true, license.fullLicense);
        mainView.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

    }


    public void setListener(IAdapterLicense listener) {
        mListener = listener;
    }

    /**
     * Callback that receives a license's full custom text when its "show" link is clicked.
     */
    interface IAdapterLicense {

        public void openPlainLicense(final String license);
    }

}
