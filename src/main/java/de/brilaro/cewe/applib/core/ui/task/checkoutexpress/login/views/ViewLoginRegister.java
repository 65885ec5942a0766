/*
 * A login form for express checkout that fills in remembered credentials from the cart, checks
 * email and password, and logs in through the XTCI service. Login takes one of two paths: a token
 * path, used when the first connect strategy is a specific OAuth2 name, or a plain name/password
 * login. A failed login that carries a server wait time stores an unlock timestamp in shared
 * preferences and disables the login button behind a countdown. The constructor re-applies that
 * lock if it has not yet run out. Forgot-password and register open an external website when the
 * first client strategy says "goto_url", and otherwise show in-app dialogs; the host learns of
 * results through IViewLoginRegister callbacks posted to the main thread.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.databinding.FormLoginBinding;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.dialog.DialogWebsite;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.UtilAuthXtci;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.ClientStrategyException;
import de.brilaro.cewe.xtci.model.ClientStrategyExceptions;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.User;
import de.brilaro.cewe.xtci.model.UserResponseContent;
import de.brilaro.cewe.xtci.model.XTCIResponse;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.Optional;

/**
 * The host must call setListener before a login or registration completes; both callback sites
 * check mListener for null and silently drop the event otherwise.
 */
public class ViewLoginRegister extends FrameLayout {
   /**
    * The minimum length applies only when validatePassword(true) is called; the maximum of 40 is
    * checked on every call.
    */
   private static final int MIN_PASSWORD_LENGTH = 8;
   private static final int MAX_PASSWORD_LENGTH = 40;

   private IViewLoginRegister mListener;
   /**
    * Set once the framework restores saved state, so the deferred prefill in the constructor
    * leaves restored field contents alone.
    */
   private boolean mOnRestoreInstanceStateCalled = false;
   private DebounceLock mDebounceLock = new DebounceLock();
   private ViewThreads mViewThreads = new ViewThreads(this);

   private FormLoginBinding binding;
   /**
    * When true, login always takes the token path, whatever the client strategy says.
    */
   private static final boolean DEBUG_STRATEGY_EXCEPTION = false;

   private static final int FAILED_LOGIN_TIMEFRAME_MINUTES = 60;
   private static final int FAILED_LOGIN_LOCKUP_DURATION_MILLIS = 15 * 1000;
   /**
    * Shared-preferences file whose KEY_TIMESTAMP entry holds the absolute time in epoch
    * milliseconds at which login unlocks; 0 or a past value means there is no active lock.
    */
   private static final String KEY_SHARED_PREF = "lock";
   private static final String KEY_TIMESTAMP = "timestamp";
   private static final String KEY_FAILED_ATTEMPTS = "attempts";
   /**
    * The countdown currently disabling the login button; it is cancelled before a new one starts,
    * so two timers never rewrite the label at once.
    */
   private CountDownTimer mLoginLock = null;

   public ViewLoginRegister(Context context) {
      this(context, null);
   }

   public ViewLoginRegister(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ViewLoginRegister(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setFocusable(true);
      setFocusableInTouchMode(true);
      requestFocus();

      // Inflates the form layout and attaches it directly under this FrameLayout, so the binding's
      // views are this view's children.
      binding = FormLoginBinding.inflate(LayoutInflater.from(getContext()), this, true);
      binding.headerText.setVisibility(View.GONE);
      binding.advText.setVisibility(View.GONE);

      binding.forgotPassword.setText(getContext().getString(R.string.forget_password_btn));
      binding.footerHeadline.setText(getContext().getString(R.string.form_login_register_header));
      binding.registerButton.setText(getContext().getString(R.string.button_register));

      // Each button goes through the shared DebounceLock with a 200 ms window, so quick repeated
      // taps do not start overlapping network dialogs.
      binding.forgotPassword.setOnClickListener(view -> mDebounceLock.tryDebounced(200l, this::onClickedForgetPassword));
      binding.loginButton.setOnClickListener(view -> mDebounceLock.tryDebounced(200l, this::onClickedLogin));
      binding.registerButton.setOnClickListener(view -> mDebounceLock.tryDebounced(200l, this::onClickedNewUser));


      binding.email.setInputDoneListener(view -> validateEmail());
      // Input-done validation passes false, so only the empty and too-long errors appear while
      // typing.
      binding.password.setInputDoneListener(view -> validatePassword(false));


      // The cart is fetched inside the waiting-dialog helper, and all view changes then happen on
      // the main thread via mViewThreads.
      UtilDialog.runInWaitingDialogAndHandleErrors(context, () -> {
         CWMCart cart = AbsApplicationCewe.getMCart(getContext());

         mViewThreads.main(() -> {
            if (!mOnRestoreInstanceStateCalled) {
               String email = cart.getRememberedLogin();
               String password = cart.getRememberedPassword();
               binding.email.setText(email);
               if (password != null) {
                  binding.password.setText(password);
               }
               // Remember-me starts checked only when a password was stored, so the
               // stored-password state and the checkbox match.
               binding.rememeberme.setChecked(password != null);
            }

            // Registered after the programmatic setChecked above, so that prefill call cannot
            // trigger clearPassword; only a later uncheck by the user drops the stored password.
            binding.rememeberme.setOnCheckedChangeListener((view, b) -> {
               if (!b) {
                  cart.clearPassword();
               }
            });

            // For example, a stored timestamp of now + 10 000 ms calls lockLogin(10000); a missing
            // key (0) or a past time leaves the button enabled.
            long timestamp = getContext().getSharedPreferences(KEY_SHARED_PREF, 0).getLong(KEY_TIMESTAMP, 0L);
            if (System.currentTimeMillis() < timestamp) {
               lockLogin(timestamp - System.currentTimeMillis());
            }

         });
      });
   }

   @Override
   protected void onRestoreInstanceState(Parcelable state) {
      super.onRestoreInstanceState(state);
      mOnRestoreInstanceStateCalled = true;
   }

   public void setListener(IViewLoginRegister cb) {
      mListener = cb;
   }

   protected boolean isRememberMe() {
      return binding.rememeberme.isChecked();
   }

   protected String getEmail() {
      return binding.email.getText().trim().toLowerCase();
   }

   protected String getPassword() {
      return binding.password.getText();
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      binding.getRoot().setEnabled(enabled);
      binding.email.setEnabled(enabled);
      binding.password.setEnabled(enabled);
      binding.forgotPassword.setEnabled(enabled);
      binding.registerButton.setEnabled(enabled);
      binding.loginButton.setEnabled(enabled);
   }

   /**
    * On failure, shows the enter-mail error on the email field and returns false; the lowercase
    * and trim here repeat what getEmail already did.
    */
   protected boolean validateEmail() {
      if (!getEmail().toLowerCase().trim().matches(BaseFormView.EMAIL_VALIDATION_REGEX)) {
         binding.email.setError(getContext().getString(R.string.form_register_entermail));
         return false;
      }
      return true;
   }

   /**
    * Checks run in order: empty, then minimum length (only when the flag is set), then maximum. A
    * 5-character password passes with false and fails with true; a 41-character one always fails
    * with the too-long error.
    */
   protected boolean validatePassword(boolean minimumLengthCheck) {

      String password = binding.password.getText();
      if(password.isEmpty()) {
         binding.password.setError(getContext().getString(R.string.form_register_nopassword));
         return false;
      } else if(minimumLengthCheck && password.length() < MIN_PASSWORD_LENGTH) {
         binding.password.setError(getContext().getString(R.string.form_register_shortpassword, MIN_PASSWORD_LENGTH + ""));
         return false;
      } else if(password.length() > MAX_PASSWORD_LENGTH) {
         binding.password.setError(getContext().getString(R.string.form_register_longpassword, MAX_PASSWORD_LENGTH + ""));
      return false;
      }
      return true;
   }

   public boolean formValidates(boolean minimumLengthCheck) {
      boolean valid = true;
      // Uses &= rather than &&, so the password is still validated and its error shown even when
      // the email is already invalid.
      valid &= validateEmail();
      valid &= validatePassword(minimumLengthCheck);
      return valid;
   }

   /**
    * Click on Login
    */
   private void onClickedLogin() {
      // The normalized email serves as both login name and contact email; the password is taken
      // exactly as typed.
      final UserResponseContent newUser = new UserResponseContent();
      newUser.setLogin(new InnerElementString(getEmail().toLowerCase()));
      newUser.setContactEmail(new InnerElementString(getEmail().toLowerCase()));
      newUser.setPwd(new InnerElementString(getPassword()));

      requestFocus();
      // The minimum length is not enforced on login, so existing accounts with short passwords can
      // still sign in.
      if (formValidates(false)) {
         UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> ensureLogin(newUser));
      }
   }

   /**
    * A null email keeps the remembered login unchanged. The password is stored only when
    * remember-me is checked, and the listener is notified on the main thread after the cart is
    * updated.
    */
   private void finishLogin(String email, String password) throws InterruptedException {
      CWMCart mCart = AbsApplicationCewe.getMCart(getContext());
      if (email != null) {
         mCart.rememberLogin(email);
      }
      if (isRememberMe() && password != null) {
         mCart.rememberPassword(password);
      }

      mViewThreads.main(() -> {
         if (mListener != null) {
            mListener.onFinishedLogin();
         }
      });
   }

   private void ensureLogin(final User user) throws InterruptedException, XTCIException, XTCIServiceException, OAuth2Exception {
      final XTCIService mXtciService = AbsApplicationCewe.getXtciService(getContext());
      if (mXtciService.isLoggedIn()) {
         // Skips a new network login when the session already belongs to this login name and
         // either uses an OAuth token or holds the same password. finishLogin then gets a null
         // email, so the remembered login is not rewritten.
         if (mXtciService.getLoginName().equals(user.getLogin().getValue()) && (mXtciService.usesOAuthToken() || mXtciService.getLoginPassword().equals(user.getPwd().getValue()))) {
            finishLogin(null, getPassword());
         } else {
            // A session for another user or password is ended first, so login never runs on top of
            // a foreign session.
            mXtciService.logout();
            login(user);
         }
      } else {
         login(user);
      }
   }

   private void login(final User user) throws InterruptedException, XTCIException, XTCIServiceException, OAuth2Exception {
      final ClientStrategyException cse = UtilAuthXtci.getClientStrategyExceptionWithConnectTarget(getContext());
      try {
         // The token path is chosen only by an exact match on the connect strategy name; any other
         // strategy, or none, uses the plain login.
         if (DEBUG_STRATEGY_EXCEPTION || (cse != null && cse.getConnectStrategy().equals("kruidvat-oauth2"))) {
            loginInternalWithPasswordAuth(user, cse);
         } else {
            loginInternal(user);
         }
      }catch (Exception e) {
         // Service exceptions go straight up; only XTCIException responses are inspected for a
         // server-imposed wait time.
         if(e instanceof XTCIServiceException) {
            throw (XTCIServiceException)e;
         }
         if(e instanceof XTCIException) {
            XTCIResponse response = ((XTCIException) e).getResponse();
            if (response != null) {
               // For example, a wait time of 30 s gives 30 000 ms, stores now + 30 000 as the
               // unlock time and starts a 30-second countdown. The error is still rethrown
               // afterwards so the waiting-dialog helper can report it.
               int waitForTime = response.getHead().getErrorcode().getWaitTimeInSec() * 1000;
               if (waitForTime > 0) {
                  long nowTimeStamp = System.currentTimeMillis();
                  long timestampUnlocked = nowTimeStamp + waitForTime;
                  getContext().getSharedPreferences(KEY_SHARED_PREF, 0).edit().putLong(KEY_TIMESTAMP, timestampUnlocked).apply();
                  lockLogin(waitForTime);
               }
            }
         }
         throw e;
      }
   }

   /**
    * Negative durations are ignored. The previous timer is cancelled before the new one is built
    * on the main thread, and each tick shows the remaining seconds rounded: 14 600 ms shows
    * "(15)". onFinish restores the plain label and re-enables the button.
    */
   private void lockLogin(long waitForTime) {
      if(waitForTime < 0) return;

      if (mLoginLock != null) mLoginLock.cancel();
      main.runNow(() -> {
         binding.loginButton.setEnabled(false);
         mLoginLock = new CountDownTimer(waitForTime, 1000) {
            @Override
            public void onTick(long l) {
               binding.loginButton.setText(getContext().getText(R.string.button_login) + " (" + Math.round(l/1000f) + ")");
            }

            @Override
            public void onFinish() {
               binding.loginButton.setText(R.string.button_login);
               binding.loginButton.setEnabled(true);
            }
         };
         mLoginLock.start();
      });
   }

   /**
    * First exchanges the credentials for an access token via password auth, then opens the service
    * session with that token. The raw password is still passed to finishLogin so remember-me can
    * store it.
    */
   private void loginInternalWithPasswordAuth(User user, ClientStrategyException cse) throws InterruptedException, XTCIException, XTCIServiceException, OAuth2Exception {
      final String token = UtilAuthXtci.getAccessTokenResponseByPasswordAuth(cse, user);
      final XTCIService mXtciService = AbsApplicationCewe.getXtciService(getContext());
      mXtciService.loginWithToken(user.getLogin().getValue(), token);

      finishLogin(user.getLogin().getValue(), user.getPwd().getValue());
   }

   private void loginInternal(final User user) throws InterruptedException, XTCIException, XTCIServiceException {
      final XTCIService mXtciService = AbsApplicationCewe.getXtciService(getContext());
      // Any failure throws before finishLogin, so nothing is remembered and the listener is not
      // notified.
      mXtciService.login(user.getLogin().getValue(), user.getPwd().getValue());

      finishLogin(user.getLogin().getValue(), user.getPwd().getValue());
   }

   /**
    * Click on reset password
    */
   private void onClickedForgetPassword() {
      UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
         XTCIService mXtciService = AbsApplicationCewe.getXtciService(getContext());
         // Only the first client strategy is checked; a "goto_url" password strategy opens its
         // target in a website dialog, and every other case opens the in-app reset dialog
         // prefilled with the current email.
         ClientStrategyExceptions exceptions = mXtciService.getOrderingDetails().getContent().getClientStrategyExceptions();
         if (exceptions != null) {
            List<ClientStrategyException> strategies = exceptions.getClientStrategyExceptions();
            if (strategies != null && strategies.size() > 0) {
               final ClientStrategyException cse = strategies.get(0);
               if (cse.getPasswordStrategy().equals("goto_url")) {
                  main.runNow(() -> {
                     onExternalAction(cse.getPasswordTarget());
                  });
                  return;
               }
            }
         }
         mViewThreads.main(() -> {
            ViewForgetPassword.showAsDialog(getContext(), getEmail());
         });
      });
   }

   /**
    * Click on register
    */
   private void onClickedNewUser() {
      UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
         // The login state is read inside the waiting dialog; the user is asked to log out first
         // only when a session exists.
         boolean isLoggedIn=AbsApplicationCewe.getXtciService(getContext()).isLoggedIn();
         Log.d(getClass(), "### CFWA-devname >> onClickedNewUser() and is logged? "+isLoggedIn);


         mViewThreads.main(() -> {
            if (isLoggedIn) {
               DialogBuilderMessage dialogBuilderMessage = DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext());
               dialogBuilderMessage.setTitle(R.string.message_title_hint);
               dialogBuilderMessage.setMessage(R.string.error_still_logged_in);
               dialogBuilderMessage.addButton(R.string.no, new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                  @Override
                  public void onClick(Dialog dialog) {
                     dialog.dismiss();
                  }
               });
               dialogBuilderMessage.addButton(R.string.yes, new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                  @Override
                  public void onClick(final Dialog dialog) {
                     dialog.dismiss();
                     UtilDialog.runInWaitingDialogAndHandleErrors(ViewLoginRegister.this.getContext(), () -> {
                        try {
                           // A logout failure does not stop registration: the throwable is passed
                           // to Interrupt.rethrow first and otherwise only logged at debug level.
                           AbsApplicationCewe.getXtciService(ViewLoginRegister.this.getContext()).logout();
                        } catch (Throwable t) {
                           //No matter what happens, its just remote and has not importance
                           Interrupt.rethrow(t);
                           LoggerFactory.getLogger(getClass().getName()).debug("Could probably not end remote session", t);
                        }

                        CWMCart cwmCart = AbsApplicationCewe.getMCart(ViewLoginRegister.this.getContext());
                        // Clears the payment method left over from the previous session before
                        // registration starts.
                        cwmCart.getProperties().setPaymentMethod(null);// ensure no strange paymentmethod is set
                        ViewLoginRegister.this.checkSSOToNewUser();
                     });
                  }
               });
               dialogBuilderMessage.create().show();

            } else {
               // start dialog for new user
               UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> ViewLoginRegister.this.checkSSOToNewUser());
            }
         });
      });
   }

   /**
    * Mirrors the forgot-password check using the user-insert strategy. Without a redirect, it logs
    * that registration started and opens the short register dialog prefilled with the typed email
    * and password.
    */
   private void checkSSOToNewUser() throws InterruptedException, XTCIException, XTCIServiceException {
      XTCIService mXtciService = AbsApplicationCewe.getXtciService(getContext());
      ClientStrategyExceptions exceptions = mXtciService.getOrderingDetails().getContent().getClientStrategyExceptions();
      if (exceptions != null) {
         List<ClientStrategyException> strategies = exceptions.getClientStrategyExceptions();
         if (strategies != null && strategies.size() > 0) {
            final ClientStrategyException cse = strategies.get(0);
            if (cse.getUserinsertStrategy().equals("goto_url")) {
               main.runNow(() -> {
                  onExternalAction(cse.getUserinsertTarget());
               });
               return;
            }
         }
      }
      Tracking.logAction(new TrackingAction(OrderAction.REGISTRATION_STARTED.name(), ActionType.LOG_ONLY));
      main.runNow(() -> {
         ViewShortRegister.showAsDialog(getContext(), getEmail(), getPassword()).addCallback(new PostFutureCallback<Boolean>() {
            @Override
            protected void onCompleted(Boolean result) {
               // The success action is logged on every completion, whatever the result, while the
               // listener is called only when the dialog reports true.
               Tracking.logAction(new TrackingAction(OrderAction.REGISTRATION_SUCCESSFULL.name(), ActionType.LOG_ONLY));
               if (result && ViewLoginRegister.this.mListener != null) {
                  ViewLoginRegister.this.mListener.onRegisteredUserAndLoggedIn();
               }
            }

            @Override
            public void onFinished() {
               super.onFinished();
            }
         });
      });
   }

   /**
    * Shows the given target in a website dialog. Completion and cancel are ignored, and errors are
    * shown through Dlg.fixShowError with the internet-error callback, with the stack trace also
    * printed.
    */
   private void onExternalAction(String url) {
      new DialogWebsite(getContext(), url, new DialogWebsite.DialogWebsiteListener() {
         @Override
         public void onComplete(Bundle values) {
         }

         @Override
         public void onCancel() {
         }

         @Override
         public void onError(DialogWebsite.DialogWebsiteError error) {
            Dlg.fixShowError(ViewLoginRegister.this.getContext(), error, Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
            error.printStackTrace();
         }
      }).show();
   }

   public interface IViewLoginRegister {
      /**
       * Called after every successful login, including the shortcut for an already matching
       * session.
       */
      void onFinishedLogin();

      /**
       * Called only when the short register dialog completes with true.
       */
      void onRegisteredUserAndLoggedIn();
   }
}
