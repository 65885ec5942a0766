/*
 * Lets the user log in to an SMB server. loginInternal keeps showing a host, user and password
 * form on the UI thread and blocks on its future. It then tries the entered credentials against
 * the data source until they succeed, the user closes the form, or an error occurs that is not
 * retried. The form's search button scans the /24 subnet of each IPv4 address the device has,
 * probing every reachable address with an anonymous SMB login and listing the names that answer.
 * mHostSearchMap links the two parts: the scan writes hostname-to-address pairs and login reads
 * them back.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.BaseViewSettings;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.net.UtilNetwork;
import de.brilaro.vfs.smb.ds.DataSourceSmb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.ds.DSAuthenticationServer;
import std.datasource.abstractions.ds.DSLogout;

public class SourceSmb extends BaseSource<DataSourceSmb> {

    public static final String ID = "SourceSmb";
    /**
     * Holds hostname to IPv4 address pairs found by the host scan. It is cleared at the start of
     * each scan and read by loginInternal to resolve the typed host. Scan tasks write to it from
     * pool threads, so every access synchronizes on the map itself.
     */
    private Map<String,String> mHostSearchMap = new HashMap<>();



    /**
     * Form content of the login dialog: an optional error row, then host, user and password rows.
     * The getters read the fields as typed once the user presses okay.
     */
    class ViewCifsInfos extends TableLayout {

        private EditText mEtHost;
        private EditText mEtUser;
        private EditText mEtPwd;

        public ViewCifsInfos(Context context, String host, String user, String pwd, DSErr errWrong) {
            super(context);
            int padding = UIProperties.GetPadding();
            setPadding(padding, padding, padding, padding);
            setOrientation(TableLayout.VERTICAL);
            setMinimumWidth(UIProperties.dipToPix(350));
            // loginInternal passes null on the first showing, so the error row appears only after
            // a failed attempt it chose to retry.
            if (errWrong != null) {
                TableRow row = new TableRow(context);
                TextView textView = new TextView(context);
                if (errWrong.getType() == DSErr.DSErrType.AuthenticationDenied) {
                    textView.setText(R.string.form_login_user_password_invalid);
                } else if (errWrong.getType() == DSErr.DSErrType.ResourceNotFound) {
                    textView.setText(R.string.error_nointernet_could_not_connect);
                } else {
                    textView.setText(R.string.login_error);
                }
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.error_text));
                TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                param.weight = 1;
                param.column = 0;
                // Span 3 stretches the message across the three columns of the host row below:
                // label, edit field and search button.
                param.span = 3;
                textView.setLayoutParams(param);
                row.addView(textView);
                addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            TableRow hostRow = new TableRow(context);
            TextView tvHost = new TextView(context);
            tvHost.setText(R.string.pb_cifs_dialog_host);
            hostRow.addView(tvHost, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            mEtHost = new EditText(context, null, R.attr.editTextStyle);
            mEtHost.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEtHost.setText(host);
            hostRow.addView(mEtHost, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            ImageButton search = new ImageButton(context);
            search.setImageResource(R.drawable.global_ic_action_search);
            // Opens the host search dialog, where picking an entry writes it into mEtHost through
            // setHost. Exceptions are only printed and the form stays open.
            search.setOnClickListener((View v) -> {
                try {
                    searchHosts(context, ViewCifsInfos.this);
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            });
            hostRow.addView(search, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            addView(hostRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow userRow = new TableRow(context);
            TextView tvUser = new TextView(context);
            tvUser.setText(R.string.pb_cifs_dialog_user);
            userRow.addView(tvUser, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            mEtUser = new EditText(context);
            mEtUser.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEtUser.setText(user);
            userRow.addView(mEtUser, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            addView(userRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow pwdRow = new TableRow(context);
            TextView tvPwd = new TextView(context);
            tvPwd.setText(R.string.pb_cifs_dialog_pwd);
            pwdRow.addView(tvPwd, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            mEtPwd = new EditText(context);
            // The password variation is combined with TYPE_CLASS_TEXT so that the field masks what
            // is typed.
            mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtPwd.setText(pwd);
            pwdRow.addView(mEtPwd, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            addView(pwdRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        }

        public void setHost(String host) {
            mEtHost.setText(host);
        }

        public String getHost() {
            return mEtHost.getText().toString();
        }

        public String getUser() {
            return mEtUser.getText().toString();
        }

        public String getPwd() {
            return mEtPwd.getText().toString();
        }
    }

    public SourceSmb() {
        super("cifs", R.string.vfs_smb, R.drawable.ico_network, R.string.vfs_smb_description);
    }


    /**
     * The loop fills each new form with the previous input. It blocks the calling thread on the
     * dialog's future while the dialog itself is posted to the UI thread. A successful
     * authentication returns none. AuthenticationDenied or ResourceNotFound loops again with that
     * error shown in the form. Any other error is returned as is.
     */
    @Override
    public Result<None, DSErr> loginInternal(ContextProvider contextProvider) {
        Context context = contextProvider.getContext();
        String user = "";
        String pwd = "";
        String host = "";
        DSErr errWrong = null;
        while (true) {
            ViewCifsInfos dialogView;
            try {
                dialogView = showDialog(context, host, user, pwd, errWrong).get();
            } catch (Exception e) {
                LoggerFactory.getLogger(getClass()).warn("failed to dialog", e);
                return Result.err(DSErr.auto(e));
            }
            // A null view comes only from the close button, which completes the future with null;
            // it is reported as an interrupted AsyncErr.
            if (dialogView == null) {
                return Result.err(DSErr.auto(new Err.ErrException(new AsyncErr(AsyncErr.AsyncErrType.Interrupted), 0)));
            }

            user = dialogView.getUser();
            pwd = dialogView.getPwd();
            host = dialogView.getHost();
            String hostIP;
            if (host != null) {
                // A name picked from the scan list resolves through the map to the exact address
                // that answered the probe.
                synchronized (mHostSearchMap) {
                    hostIP = mHostSearchMap.get(host);
                }

                // If the name is not in the map, DNS is queried on this thread and the first
                // address whose text contains ':' is used. If no such address exists, hostIP stays
                // null and the typed host is passed unchanged below.
                if (hostIP == null) {
                    // prefer an IPv6 address of the host if one is known
                    try {
                        InetAddress[] addresses = InetAddress.getAllByName(host);
                        for (InetAddress address : addresses) {
                            String hostAddress = address.getHostAddress();
                            if (hostAddress != null && hostAddress.contains(":")) {
                                hostIP = hostAddress;
                                break;
                            }
                        }
                    } catch (UnknownHostException e) {
                        // A name that cannot be resolved is passed on as typed, so the server
                        // error decides whether the form is shown again.
                        hostIP = host;
                    }
                }
            } else {
                hostIP = null;
            }

            final String resolvedIP = hostIP;
            final String finalHost = host;
            final String finalUser = user;
            final String finalPwd = pwd;
            // Empty user or password fields become null. For example, host "nas" with both fields
            // empty calls updateAuthentication(ip, null, null, true), the same null pair the scan
            // uses for its anonymous probe.
            Result<None,DSErr> result = getDataSource().execute(DataSource.IsolationLevel.None, tx -> {
                if (tx.getAbstraction(DSAuthenticationServer.class).isOk()) {
                    Result<None,DSErr> res = tx.getAbstraction(DSAuthenticationServer.class).get().updateAuthentication(resolvedIP == null ? finalHost : resolvedIP, finalUser.isEmpty() ? null : finalUser, finalPwd.isEmpty() ? null : finalPwd, true);
                    if( res.isOk() ) {
                        return Result.none();
                    }
                    return Result.err(res.getErr());
                }
                return Result.err(new DSErr(DSErr.DSErrType.AbstractionNotAvailable, "Authentication-Method not implemented!"));

            });
            if (result.isOk()) {
                return Result.none();
            }
            // The error is kept so the next form shows the message that matches it.
            if ((result.getErr().getType() == DSErr.DSErrType.AuthenticationDenied) || (result.getErr().getType() == DSErr.DSErrType.ResourceNotFound)) {
                errWrong = result.getErr();
            } else {
                return Result.err(result.getErr());
            }
        }
    }

    /**
     * Builds the dialog on the UI thread and completes the future with null on close or with the
     * view on okay. Okay is ignored while the host is blank (for example "   "). Because the
     * dialog is not cancelable, the only way out is one of the two buttons.
     */
    private ListenableFuture<ViewCifsInfos> showDialog(Context context, String host, String user, String pwd, DSErr errWrong) {
        SettableFuture<ViewCifsInfos> future = SettableFuture.create();
        UIProperties.postIfNeeded(() -> {

            final ViewCifsInfos dialogView = new ViewCifsInfos(context, host, user, pwd, errWrong);
            Dlg.buildContent(context).setContent(dialogView).setTitle(TextRes.from(R.string.pb_cifs_dialog_title)).addButton(TextRes.from(R.string.button_close), (Dialog d) -> {
                d.dismiss();
                future.set(null);
            }).addButton(TextRes.from(R.string.button_okay), (Dialog d) -> {
                if (dialogView.getHost()!=null && !dialogView.getHost().trim().isEmpty()) {
                    d.dismiss();
                    future.set(dialogView);
                }
            }).setCancelable(false).create().show();
        });
        return future;
    }

    /**
     * Shows a list dialog with a progress footer and starts the background scan. The map is
     * cleared first so entries from an earlier scan are not reused. Scan tasks append names to the
     * adapter as they are found. When the scan future completes, the footer is removed and a
     * placeholder is added if nothing answered.
     */
    private void searchHosts(Context context, final ViewCifsInfos viewCifsInfos) throws SocketException, ExecutionException {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                // Forces each row to the full list width.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                return v;
            }
        };
        ProgressBar pb = new ProgressBar(context);
        ListView listView = new ListView(context);
        listView.addFooterView(pb);
        listView.setAdapter(adapter);
        int width = UIProperties.dipToPix(300);
        int height = UIProperties.dipToPix(200);
        FrameLayout view = new FrameLayout(context);
        view.setMinimumWidth(UIProperties.dipToPix(300));
        view.setMinimumHeight(UIProperties.dipToPix(200));
        view.addView(listView, new FrameLayout.LayoutParams(width, height));
        Dialog dlg = Dlg.buildContent(context).setTitle(R.string.pb_cifs_dialog_search_hosts).setContent(view).addButtonCancel((d) -> {
            d.dismiss();
        }).setCancelable(false).create().show();


        listView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            String host = (String) parent.getItemAtPosition(position);
            // Clicking the progress footer yields null, because addFooterView(View) registers the
            // footer without data, so that click is ignored.
            if (host == null) {
                return;
            }
            viewCifsInfos.setHost(host);
            dlg.dismiss();
        });

        synchronized (mHostSearchMap) {
            mHostSearchMap.clear();
        }
        ListenableFuture<List<String>> hosts = getHostAddressInBackground(adapter);
        hosts.addCallback(new PostFutureCallback<List<String>>() {
            @Override
            protected void onCompleted(List<String> result) {
                listView.removeFooterView(pb);
                if (result.size() == 0) {
                    adapter.add(context.getString(R.string.pb_cifs_dialog_no_hosts));
                }
            }
        });

        // Any dismissal, by cancel or by picking a host, cancels the scan future. getHostAddress
        // reacts only to an InterruptedException while waiting on a probe, and then cancels every
        // probe.
        dlg.setOnDismissListener((dialog, dismiss) -> {
            hosts.cancel(true);
        });

    }

    private List<String> getHostAddress(final ArrayAdapter adapter) throws ExecutionException, SocketException {
        ExecutorService executor = Executors.newFixedThreadPool(64);
        List<String> ips = UtilNetwork.getIPAddresses(true);
        ArrayList<Future<? extends Collection<String>>> futures = new ArrayList<>();
        for (String ip : ips) {
            if (ip.contains(":")) {
                continue;
            }
            // Cuts at the last dot, so a dotted IPv4 address is assumed here.
            String subnet = ip.substring(0, ip.lastIndexOf('.'));
            for (int i = 1; i < 255; i++) {
                String address = subnet + "." + i;
                Future<List<String>> result = executor.submit(() -> {
                    String hostname = getHostname(address);
                    if (hostname != null) {
                        // probe the host with an anonymous SMB login
                        Result<Boolean, DSErr> result1 = new DataSourceSmb().execute(DataSource.IsolationLevel.None, (DataSourceTransaction tx) -> {
                            if (tx.getAbstraction(DSAuthenticationServer.class).isOk()) {
                                Result<None, DSErr> res = tx.getAbstraction(DSAuthenticationServer.class).get().updateAuthentication(address, null, null, true);
                                if (res.isOk()) {
                                    return Result.ok(true);
                                }
                                return Result.err(res.getErr());
                            }
                            return Result.err(new DSErr(DSErr.DSErrType.AbstractionNotAvailable, "Authentication-Method not implemented!"));
                        });
                        // A denied login still shows that an SMB server answered, so it is listed
                        // just like a success.
                        if (result1.isOk() || (result1.getErr().getType() == DSErr.DSErrType.AuthenticationDenied)) {
                            List<String> res = new ArrayList<>(1);
                            res.add("smb://" + address + "/");
                            synchronized (mHostSearchMap) {
                                // Keyed by hostname so login can turn the picked name back into
                                // this address; if two addresses share a name, the last write
                                // wins.
                                mHostSearchMap.put(hostname, address);
                            }
                            // The adapter must be changed on the main thread, so the name is
                            // posted there and the list grows while the scan runs.
                            new Handler(Looper.getMainLooper()).post(() -> adapter.add(hostname));
                            return res;
                        }
                    }
                    return new ArrayList<>(0);
                });
                futures.add(result);
            }
        }
        List<String> hosts = new ArrayList<String>();
        for (Future<? extends Collection<String>> host : futures) {
            try {
                Log.d("cifs", "### cifs: get result ");
                // get() blocks on each probe in turn. An ExecutionException from a failed probe
                // propagates out of getHostAddress and ends collection.
                hosts.addAll(host.get());
            } catch (InterruptedException e) {
                Log.d("cifs", "### cifs: InterruptedException!");
                e.printStackTrace();
                // Cancels every probe, including finished ones, where cancel has no effect, then
                // stops collecting.
                for (Future<? extends Collection<String>> host1 : futures) {
                    host1.cancel(true);
                }
                break;
            }
        }
        // Lets tasks already submitted finish but accepts no new ones, so the pool threads end
        // once idle.
        executor.shutdown();
        Log.d("cifs", "### cifs: shutdown ");
        return hosts;
    }

    private ListenableFuture<List<String>> getHostAddressInBackground(final ArrayAdapter adapter) throws ExecutionException, SocketException {
        // Runs the whole blocking scan on the GCD queue "smbSearch" so the UI thread never waits
        // on the probes.
        return GCD.submit("smbSearch", () -> SourceSmb.this.getHostAddress(adapter));
    }

    /**
     * Returns null if the address does not answer within 500 ms or an IOException occurs.
     * getHostName tries a reverse lookup and falls back to the address text, so a reachable host
     * always yields a non-null string.
     */
    private String getHostname(@Nonnull String address) {
        try {
            InetAddress ia = InetAddress.getByName(address);
            if (ia.isReachable(500)) {
                return ia.getHostName();
            }
        } catch (IOException io) {
        }
        return null;
    }

    @Override
    public View getSettingsView(ContextProvider contextProvider, ISourceManager.SettingsOwner settingsOwner) {
        return new BaseViewSettings(contextProvider, this, settingsOwner);
    }

    @Override
    public Result<None, DSErr> logoutInternal(ContextProvider cp) {
        Common.onSourceLogout(cp, getDataSource());
        return getDataSource().execute(DataSource.IsolationLevel.None, tx -> {
            return tx.getAbstraction(DSLogout.class).flatMap(DSLogout::logout);
        }).logErr();
    }

    @Override
    protected DataSourceSmb createDataSource() {
        return new DataSourceSmb();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getPreferredLocation() {
        return 7;
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return false;
    }
}
