/*
 * Connects a Synology NAS as an online file source. It fills a key/value configuration, connects a
 * fresh Vfs Synology file system with it, and mounts that at a fixed path, which the data source
 * then reads through a chroot view. Login first retries the settings saved in private shared
 * preferences. If that fails, it shows a login form on the UI thread, waits for the user's input,
 * connects with it and saves the settings on success. The last typed values and the last error are
 * kept in fields, so a failed attempt reopens the form prefilled with an explanation. Logout
 * removes the saved keys and disconnects the mount.
 */
package de.brilaro.cewe.applib.core.sources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.BaseViewSettings;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.std.Box;
import de.brilaro.cewe.std.Std;
import de.brilaro.cewe.std.StrMap;
import de.brilaro.cewe.vfs.FileSystem;
import de.brilaro.cewe.vfs.Vfs;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.go.datasource.FileSystemDataSource;

import java.util.Locale;

import org.slf4j.LoggerFactory;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DSErr;

public class SourceSynology extends BaseSource<FileSystemDataSource> {

    public static final String ID = "SourceSynology";

    public static final String MOUNT_POINT = "/media/synology";
    public static final String DATASOURCE_ID = "synology";

    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String TRUST_CERTIFICATE = "trustCertificate";
    private static final String HTTPS = "https";
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String SESSION = "session";
    private static final String EAGER_LOADING = "eagerLoading";
    private static final String LANGUAGE = "language";

    private static final String EAGER_LIMIT = "eagerLimit";
    /**
     * Limit used both as the fallback when nothing is saved and as the fixed value for an
     * interactive login.
     */
    private static final int EAGER_LIMIT_VAL = 15000;

    private static final String SYNOLOGY = "synology";

    /**
     * These fields carry the user's last form input across login attempts on this instance;
     * loginInternal copies them into the next dialog so retyping isn't needed after a failure.
     */
    String lastHost = "";
    String lastUser = "";
    String lastPass = "";
    /**
     * 5001 matches the port fallback used when reading preferences and when parsing the form.
     */
    int lastPort = 5001;
    boolean lastSSL = true;
    DSErr lastError = null;

    private Context context;

    public SourceSynology(Context context) {
        super(SYNOLOGY, R.string.vfs_synology, R.drawable.ico_synology, R.string.vfs_synology_description);
        this.context = context;
    }

    private String getLanguage(){
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Reads every setting from preferences with defaults (empty login, password, host and session,
     * port 5001, HTTPS and certificate trust on, eager loading on with limit 15000). Returns true
     * when connect and mount both finish without throwing. Any exception is swallowed and reported
     * as false, so a missing login and a network failure look the same to callers.
     */
    private boolean tryLoginWithSavedCredentials(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SYNOLOGY, Context.MODE_PRIVATE);

        FileSystem fs = Vfs.newSynology();

        StrMap conf = new StrMap();
        conf.put(LOGIN, new Box().setString(sp.getString(LOGIN, "")));
        conf.put(PASSWORD, new Box().setString(sp.getString(PASSWORD, "")));
        conf.put(TRUST_CERTIFICATE, new Box().setBool(sp.getBoolean(TRUST_CERTIFICATE, true)));
        conf.put(HTTPS, new Box().setBool(sp.getBoolean(HTTPS, true)));
        conf.put(HOST, new Box().setString(sp.getString(HOST, "")));
        conf.put(PORT, new Box().setInt(sp.getInt(PORT, 5001)));
        conf.put(SESSION, new Box().setString(sp.getString(SESSION, "")));
        conf.put(EAGER_LOADING, new Box().setBool(sp.getBoolean(EAGER_LOADING, true)));
        conf.put(EAGER_LIMIT, new Box().setInt32(sp.getInt(EAGER_LIMIT, EAGER_LIMIT_VAL)));
        // The language always comes from the current default locale as a language tag, never from
        // storage.
        conf.put(LANGUAGE, new Box().setString(getLanguage()));


        // The mount only happens if connect did not throw, so a half-configured file system is
        // never mounted.
        try {
            fs.connect(Std.background(), "/", new Box().setStrMap(conf));
            Vfs.mount(MOUNT_POINT, fs);
            return true;
        } catch (Exception e) {
        }

        return false;

    }

    /**
     * Each online check attempts a full reconnect and remount with the saved settings; only when
     * that fails does the base class decide.
     */
    @Override
    protected boolean isOnlineInternal(AuthCacheProvider contextProvider, boolean curAuth) {
        boolean loggedIn = tryLoginWithSavedCredentials(context);
        if(loggedIn){
            return true;
        }

        return super.isOnlineInternal(contextProvider, curAuth);
    }

    @Override
    public Result<None, DSErr> loginInternal(ContextProvider contextProvider) {
        Context context = contextProvider.getContext();

        boolean loggedIn = tryLoginWithSavedCredentials(context);
        if(loggedIn){
            return Result.none();
        }

        FormModel formModel;
        try {
            FormModel initial = new FormModel();
            initial.password = lastPass;
            initial.user = lastUser;
            initial.host = lastHost;
            initial.ssl = lastSSL;
            initial.error = lastError;
            initial.port = lastPort;

            // get() blocks this thread until one of the dialog's buttons completes the future
            // posted by showDialog.
            formModel = showDialog(context, initial).get();
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).warn("failed to dialog", e);
            return Result.err(DSErr.auto(e));
        }

        // A null model means the close button was pressed; it is reported as an interrupted async
        // error so callers can treat it as a cancellation rather than a failed login.
        if (formModel == null) {
            return Result.err(DSErr.auto(new Err.ErrException(new AsyncErr(AsyncErr.AsyncErrType.Interrupted), 0)));
        }

        // The chained assignments store the input in the last* fields before connecting, so a
        // failure below reopens the form with what was typed; lastError is cleared here and set
        // again only in the catch.
        String localUser = lastUser = formModel.user;
        String localPwd = lastPass = formModel.password;
        String localHost = lastHost = formModel.host;
        boolean localSSL = lastSSL = formModel.ssl;
        int localPort = lastPort = formModel.port;
        lastError = null;

        FileSystem fs = Vfs.newSynology();
        StrMap conf = new StrMap();
        conf.put(LOGIN, new Box().setString(localUser));
        conf.put(PASSWORD, new Box().setString(localPwd));
        // Unlike the saved-settings path, an interactive login always trusts the certificate and
        // uses the default eager-loading settings instead of reading them.
        conf.put(TRUST_CERTIFICATE, new Box().setBool(true));
        conf.put(HTTPS, new Box().setBool(localSSL));
        conf.put(HOST, new Box().setString(localHost));
        conf.put(PORT, new Box().setInt(localPort));
        conf.put(EAGER_LOADING, new Box().setBool(true));
        conf.put(EAGER_LIMIT, new Box().setInt32(EAGER_LIMIT_VAL));
        conf.put(LANGUAGE, new Box().setString(getLanguage()));

        try {
            fs.connect(Std.background(), "/", new Box().setStrMap(conf));
            Vfs.mount(MOUNT_POINT, fs);

            // Preferences are written only after connect and mount succeed, so settings that
            // failed to connect are not saved. The language is not stored because it is recomputed
            // on each login.
            SharedPreferences.Editor sp = contextProvider.getContext().getSharedPreferences(SYNOLOGY, Context.MODE_PRIVATE).edit();
            sp.putString(LOGIN, conf.get(LOGIN).asString());
            sp.putString(PASSWORD, conf.get(PASSWORD).asString());
            sp.putBoolean(TRUST_CERTIFICATE, conf.get(TRUST_CERTIFICATE).bool());
            sp.putBoolean(HTTPS, conf.get(HTTPS).bool());
            sp.putString(HOST, conf.get(HOST).string());
            sp.putInt(PORT, conf.get(PORT).int32());
            sp.putString(SESSION, conf.get(SESSION).string());
            sp.putBoolean(EAGER_LOADING, conf.get(EAGER_LOADING).bool());
            sp.putInt(EAGER_LIMIT, conf.get(EAGER_LIMIT).int32());
            // commit writes synchronously, so a following isOnlineInternal call already sees the
            // new values.
            sp.commit();

            return Result.none();
        } catch (Exception e) {
            // The error is mapped for this data source id and kept in lastError, which the next
            // dialog shows as its message.
            return Result.err(lastError = FileSystemDataSource.auto(e, DATASOURCE_ID));
        }
    }

    @Override
    protected Result<None, DSErr> logoutInternal(ContextProvider contextProvider) {
        // Preferences are cleared before disconnecting, so even if disconnect throws, the next
        // login will not reuse the old credentials.
        SharedPreferences.Editor sp = contextProvider.getContext().getSharedPreferences(SYNOLOGY, Context.MODE_PRIVATE).edit();
        sp.remove(LOGIN);
        sp.remove(PASSWORD);
        sp.remove(TRUST_CERTIFICATE);
        sp.remove(HTTPS);
        sp.remove(HOST);
        sp.remove(PORT);
        sp.remove(SESSION);

        sp.remove(EAGER_LOADING);
        sp.remove(EAGER_LIMIT);
        sp.remove(LANGUAGE);

        sp.commit();

        try {
            Vfs.getDefault().disconnect(Std.background(), MOUNT_POINT);
            return Result.none();
        } catch (Exception e) {
            return Result.err(DSErr.auto(e));
        }
    }

    @Override
    protected FileSystemDataSource createDataSource() {
        // The chroot makes the mount point appear as the root, so data source paths are relative
        // to the Synology mount inside the default Vfs.
        FileSystemDataSource fileSystemDataSource = new FileSystemDataSource(Vfs.newChroot(Vfs.getDefault(), MOUNT_POINT), DATASOURCE_ID);
        fileSystemDataSource.setContext(context);
        return fileSystemDataSource;
    }

    /**
     * Returns a future completed with null when the form is closed, or with the form's current
     * values when login is pressed; the view work is posted to the UI thread if needed.
     */
    private ListenableFuture<FormModel> showDialog(final Context context, final FormModel model) {
        final SettableFuture<FormModel> res = SettableFuture.create();
        UIProperties.postIfNeeded(() -> {
            MomentsConnectionViewAdapter adapter = new MomentsConnectionViewAdapter(context);
            adapter.setModel(model);
            adapter.showDialog(() -> res.set(null), () -> res.set(adapter.getModel()));
        });
        return res;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public View getSettingsView(final ContextProvider contextProvider, ISourceManager.SettingsOwner settingsOwner) {
        return new BaseViewSettings(contextProvider, this, settingsOwner);
    }

    @Override
    public boolean hasMetaDataAPI() {
        return true;
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getPreferredLocation() {
        return 10;
    }

    /**
     * Plain value holder passed between the login flow and the form; error selects the message
     * shown above the fields.
     */
    class FormModel {
        DSErr error;
        String user;
        String host;
        String password;
        boolean ssl;
        int port;
    }


    class MomentsConnectionViewAdapter {
        Context context;
        View form;

        AppCompatEditText host;
        AppCompatEditText port;
        AppCompatEditText login;
        AppCompatEditText pwd;
        TextView errorText;
        Switch ssl;
        Button doLogin;
        Button doClose;

        /**
         * Inflates the login layout without a parent, looks up its fields and attaches
         * tap-for-help toasts to the text fields and the SSL help view.
         */
        MomentsConnectionViewAdapter(final Context context) {
            this.context = context;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            form = inflater.inflate(R.layout.syno_login_mask, null);

            host = (AppCompatEditText) form.findViewById(R.id.host_text);
            attachHelpHint(host, R.string.syno_edit_host_hint_details);
            port = (AppCompatEditText) form.findViewById(R.id.port_text);
            attachHelpHint(port, R.string.syno_edit_port_hint_details);
            login = (AppCompatEditText) form.findViewById(R.id.username_text);
            attachHelpHint(login, R.string.syno_edit_password_hint_details);
            pwd = (AppCompatEditText) form.findViewById(R.id.password_text);
            attachHelpHint(pwd, R.string.syno_edit_password_hint_details);
            ssl = (Switch) form.findViewById(R.id.ssl_switch);
            errorText = (TextView) form.findViewById(R.id.errorText);

            form.findViewById(R.id.ssl_switch_help).setOnClickListener(view -> {
                Toast.makeText(context, R.string.syno_edit_ssl_hint_details, Toast.LENGTH_LONG).show();
            });

            doClose = (Button) form.findViewById(R.id.closeButton);
            doLogin = (Button) form.findViewById(R.id.loginButton);
        }

        // Shows the help text when the right-hand area (the help icon) of the field is tapped.
        void attachHelpHint(final AppCompatEditText text, final int textId){
            // Touches inside the right padding area, where the help icon is drawn, are consumed by
            // returning true, so the field does not react to them. The toast appears only on
            // ACTION_UP, giving one toast per tap. Touches elsewhere return false and edit
            // normally.
            text.setOnTouchListener((v, event) -> {
                if(v instanceof EditText) {
                    if (event.getX() >= (v.getWidth() - ((EditText) v)
                            .getTotalPaddingRight())) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                }
                return false;
            });
        }

        void showDialog(final Runnable close, final Runnable login) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            // Not cancelable, so back or an outside tap cannot dismiss the dialog without one of
            // the two buttons completing the future.
            builder1.setCancelable(false);

            builder1.setView(form);

            AlertDialog dlg = builder1.create();
            dlg.show();

            // Each button dismisses the dialog before running its callback; the listeners capture
            // dlg, which is why they are set after create().
            doClose.setOnClickListener(view -> {
                dlg.dismiss();
                close.run();
            });

            doLogin.setOnClickListener(view -> {
                dlg.dismiss();
                login.run();
            });
        }

        /**
         * A null model becomes an empty FormModel, so the fields show empty text, SSL off and port
         * "0".
         */
        void setModel(FormModel model) {
            if (model == null) {
                model = new FormModel();
            }

            FormModel tmp = model;

            // AuthenticationDenied shows the invalid-credentials text, ResourceNotFound shows the
            // could-not-connect text, and any other type shows the generic login error with the
            // error's text on a new line.
            if (tmp.error != null) {
                if (tmp.error.getType() == DSErr.DSErrType.AuthenticationDenied) {
                    errorText.setText(R.string.form_login_user_password_invalid);

                } else if (tmp.error.getType() == DSErr.DSErrType.ResourceNotFound) {
                    errorText.setText(R.string.error_nointernet_could_not_connect);

                } else {
                    errorText.setText(context.getString(R.string.login_error) + "\n" +
                            tmp.error.toString());
                }
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.GONE);
            }

            host.setText(tmp.host);
            login.setText(tmp.user);
            pwd.setText(tmp.password);
            ssl.setChecked(tmp.ssl);
            port.setText(Integer.toString(tmp.port));
        }

        /**
         * Every text field is trimmed, the password included. The port falls back to 5001 when
         * empty or unparsable: "abc" or "99999999999" (overflows int) give 5001, while " 5000 "
         * gives 5000. The error is always null because a new attempt starts clean.
         */
        FormModel getModel() {
            FormModel formModel = new FormModel();
            formModel.error = null;
            formModel.host = host.getText() == null ? "" : host.getText().toString().trim();
            formModel.user = login.getText() == null ? "" : login.getText().toString().trim();
            formModel.password = pwd.getText() == null ? "" : pwd.getText().toString().trim();
            String portText = port.getText() == null ? "" : port.getText().toString().trim();
            formModel.port = 5001;
            if (!portText.isEmpty()) {
                try {
                    formModel.port = Integer.parseInt(portText);
                } catch (NumberFormatException e) {
                    formModel.port = 5001;
                }
            }
            formModel.ssl = ssl.isChecked();
            return formModel;
        }
    }
}
