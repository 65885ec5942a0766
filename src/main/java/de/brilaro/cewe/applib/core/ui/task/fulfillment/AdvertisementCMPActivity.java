/*
 * Screen shown after checkout offering to upload the ordered projects to the cloud photo service.
 * It reads a map from order information to project-id sets and a session string from the launch
 * intent. The No button and Back both return to the start screen with the CLEAR tab strategy. The
 * Yes button's caption and listener come from a background task and are applied on the main
 * thread, with a "..." placeholder in the meantime. Tapping Yes obtains an upload session,
 * connects to XTCI, pushes every project and returns to the start screen when the last push's
 * callback fires.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewAdvertisementCMP;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class AdvertisementCMPActivity extends AppCompatActivity {

    /**
     * Extra keys shared by getLaunchIntent and onCreate.
     */
    private static String EXTRA_ORDER_INFO_MAP = "extra_order_info_map";
    private static String EXTRA_SESSION = "extra_session";

    private Map<DTOrderInformation.CWOrderInfomation, Set<String>> mOrderInformationToProjectIdsMap;
    private String mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unchecked cast of the Serializable extra that getLaunchIntent stores as a HashMap.
        mOrderInformationToProjectIdsMap = (Map<DTOrderInformation.CWOrderInfomation, Set<String>>) getIntent().
                getSerializableExtra(EXTRA_ORDER_INFO_MAP);
        mSession = (String) getIntent().getSerializableExtra(EXTRA_SESSION);

        init();
    }

    private void init() {
        // Declining leaves the same way as the back button.
        View.OnClickListener noListener = v -> {
            goToPhotoworldAgain(AbsActivityCewe.TabStrategy.CLEAR);
        };

        // Inflated without a parent; the advertisement view is appended to its root before it
        // becomes the content.
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.advertisement_cmp_layout, null);
        ViewAdvertisementCMP cmpAd = new ViewAdvertisementCMP(this);
        cmpAd.setTitleText(getString(R.string.cmp_advertisement_title));
        cmpAd.setDescription(getString(R.string.cmp_advertisement_description));
        cmpAd.setButtonNoListener(noListener);
        layout.addView(cmpAd);
        setContentView(layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // No navigation icon or title, so the buttons and the back key are the only exits.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The Yes button is set up asynchronously; see updateYesButton.
        updateYesButton(mOrderInformationToProjectIdsMap, mSession, cmpAd);
    }

    /**
     * Pairs a string resource id for the caption with the click listener.
     */
    private class ButtonData {
        int captionId;
        View.OnClickListener listener;

        ButtonData(int captionId, View.OnClickListener listener) {
            this.captionId = captionId;
            this.listener = listener;
        }
    }

    private void updateYesButton(final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                                 final String session, final ViewAdvertisementCMP cmpAdvertisementView) {

        // Applied on the main executor; on a failed result the caption and listener are left
        // unchanged.
        createYesButtonData(orderInformationToProjectIdsMap, session).whenDone(Exec.inMain(), result -> {
            if (result.isOk()) {
                cmpAdvertisementView.setButtonYesListener(result.get().listener);
                cmpAdvertisementView.setButtonYesText(result.get().captionId);
            }
            return Result.none();
        });

        // Placeholder caption until the background result arrives.
        main.runNow(() -> cmpAdvertisementView.setButtonYesText("..."));
    }

    private Task<ButtonData> createYesButtonData(final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                                                 final String session) {
        return Task.create(Exec.inBackground(), () -> {
            // The task always yields ok with the upload caption; the work is deferred to the
            // click.
            int caption = R.string.cmp_advertisement_button_upload;
            View.OnClickListener onClickListener = v -> {
                try {
                    // Session lookup and upload run inside the waiting dialog's runnable;
                    // exceptions from either are only logged, and so is an
                    // IllegalArgumentException from the dialog itself.
                    WaitingDialog.forRunnable(AdvertisementCMPActivity.this, true, null, () -> {
                        try {
                            startUploadAndSwitchToWorkspace(orderInformationToProjectIdsMap, getUploadSession(session),
                                    () -> goToPhotoworldAgain(AbsActivityCewe.TabStrategy.CLEAR));
                        } catch (Exception e) {
                            Log.e(getClass(), e);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    Log.e(getClass(), e);
                }
            };

            ButtonData data = new ButtonData(caption, onClickListener);

            return Result.ok(data);
        });

    }

    /**
     * Tries three ways in order and returns the first session: the existing session if the cloud
     * source reports online, a login through a refresh token fetched with the XTCI session, or a
     * forced login dialog that also accepts an upload-only session.
     */
    protected CMPSession getUploadSession(final String xtciSession) throws Exception {
        try {
            //check if the cloud source is online
            SourceCWCloud cwSource = (SourceCWCloud) SourceManager.get().guessSourceByDataSourceId("cwcloud").get();
            DataSourceCeweMyPhotos currentCWSource = cwSource.getDataSource();
            // Waits for the online check to finish before choosing a path.
            boolean isOnline = cwSource.isOnline(new AuthContextProvider(AdvertisementCMPActivity.this), true).await().get();

            if (isOnline) {
                return currentCWSource.getApi().getSession();  //session is still valid
            }

            //check if connected via the XTCI session
            if (SourceCWCloud.isUserConnectedViaXTCISession(AdvertisementCMPActivity.this, xtciSession)) {

                //get a CMP refresh token via the XTCI session and authenticate with it
                JSONObject obj = SourceCWCloud.getCMPRefreshTokenViaXTCISession(AdvertisementCMPActivity.this, xtciSession);
                // Authenticates the source found by source id; if that fails, control falls
                // through to the login dialog.
                SourceCWCloud upCwCloudSrc = (SourceCWCloud) SM.get().getSourceBySourceId("SourceCWCloud").get();

                Result result = upCwCloudSrc.authenticate(AdvertisementCMPActivity.this, obj);
                if (result.isOk()) {
                    return currentCWSource.getApi().getSession();  //we should now be connected since the xtci session token login was successfull
                }
            }

            //set options to authenticate (accept an upload-only session)
            SourceCWCloud.AuthOptions.Builder authOptions = new SourceCWCloud.AuthOptions.Builder()
                    .setAcceptUploadOnlySession(true);

            //force the login dialog
            return SourceCWCloud.authenticate(AdvertisementCMPActivity.this,
                    currentCWSource,
                    SourceCWCloud.DlgType.LOGIN, null, null, null,
                    SourceCWCloud.getFullscreenViewCmpLoginCreator(AdvertisementCMPActivity.this, authOptions),
                    authOptions)
                    .get();

        } catch (Throwable throwable) {
            // Exceptions are rethrown unchanged; Errors and other Throwables are wrapped so the
            // method only declares Exception.
            if (Exception.class.isAssignableFrom(throwable.getClass())) {
                throw (Exception) throwable;
            } else {
                throw new Exception(throwable);
            }
        }
    }

    protected void startUploadAndSwitchToWorkspace(final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                                                   final CMPSession uploadSession,
                                                   final Runnable onDoneRunnable) {
        // Override point for subclasses; the base version only starts the upload.
        startUpload(orderInformationToProjectIdsMap, uploadSession, onDoneRunnable);
    }

    protected void startUpload(final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                               final CMPSession uploadSession,
                               final Runnable onDoneRunnable) {

        //connect to XTCI before uploading
        SourceCWCloud.connectToXTCI_ff(AdvertisementCMPActivity.this);

        // ordersLeft counts down per order and projectsLeft per project, so only the last project
        // of the last order captures 1 and 1. E.g. orders A with 3 projects and B with 1: B's
        // single push sees projectsRemaining 1 and ordersRemaining 1 only if B comes second in
        // iteration order.
        int ordersLeft = orderInformationToProjectIdsMap.keySet().size();
        for (DTOrderInformation.CWOrderInfomation orderInformation : orderInformationToProjectIdsMap.keySet()) {

            Set<String> projectIds = orderInformationToProjectIdsMap.get(orderInformation);

            if (projectIds != null) {
                int projectsLeft = projectIds.size();

                for (final String projectID : projectIds) {
                    // Final copies of the counters for the lambda to capture.
                    final int projectsRemaining = projectsLeft;
                    final int ordersRemaining = ordersLeft;

                    // only the last project of the last order triggers onDone
                    UtilServiceProjects.push(AdvertisementCMPActivity.this, Collections.singletonList(projectID),
                            UtilServiceProjects.getOpsOrderData(orderInformation, projectID),
                            uploadSession, (obj) -> {

                                // onDone follows this one push's callback, not the completion of
                                // every push; if the final key's set is null or empty, nothing
                                // calls onDone.
                                if (projectsRemaining == 1 && ordersRemaining == 1) {
                                    onDoneRunnable.run();
                                }

                            });

                    projectsLeft--;
                }

            }

            ordersLeft--;
        }
    }

    private void goToPhotoworldAgain(AbsActivityCewe.TabStrategy strategy) {
        // Shared exit for the No button, Back and the end of the upload.
        ProjectSpecifics.backToStartAfterCheckout(AdvertisementCMPActivity.this, strategy);
    }

    @Override
    public void onBackPressed() {
        goToPhotoworldAgain(AbsActivityCewe.TabStrategy.CLEAR);
    }

    public static void launch(Context context, final HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                              String session) {
        context.startActivity(getLaunchIntent(context, orderInformationToProjectIdsMap, session));
    }

    public static Intent getLaunchIntent(Context context, final HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                                         String session) {
        Intent intent;
        intent = new Intent(context, AdvertisementCMPActivity.class);
        // The map goes in as a Serializable HashMap, matching the cast in onCreate.
        intent.putExtra(EXTRA_ORDER_INFO_MAP, orderInformationToProjectIdsMap);
        intent.putExtra(EXTRA_SESSION, session);
        return intent;
    }

    @Override
    protected void onDestroy() {
        LoggerFactory.getLogger(getClass()).debug("onDestroy");
        super.onDestroy();
    }
}
