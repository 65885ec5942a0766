/*
 * Runs the app-setup step where the user picks a retail partner, either from a fetched list or by
 * typing a code. The constructor builds the XTCI client and its service configuration and then
 * calls initAsync. initAsync fetches the partner key accounts in the background. Its callback
 * either moves on to the country chooser, when no partners come back, or builds the list view, the
 * action bar and a yes/no confirm dialog. Confirming a partner, or entering a code that resolves,
 * ends in onForward. onForward notifies the listener, completes setup with the stored locale and
 * the key account id, and detaches the splash keep-alive that the constructor attached. Leaving
 * from the list for the country chooser first stores the group entry and the list's account-limit
 * flag. isAccountLimitEnabled reads them back on a later visit.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.events.state.RetailPartnerSelectionState;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.RetailerAction;
import de.brilaro.cewe.applib.core.modules.DummyConfig;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.views.LottieSplashKeepAliveManager;
import de.brilaro.cewe.applib.core.ui.views.future.ComponentFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCI;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.GenericKeyaccountsResponse;
import de.brilaro.cewe.xtci.model.Keyaccount;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

/**
 * Lets the user choose a retail partner from a list or by entering a code; a chosen partner leads
 * to UtilAppSetup.retailPartnerSelectionSetupComplete. Without any partners it proceeds to UIS_CountryChooser.
 */
public class UIS_PartnerChoose extends AbsUISAppSetup
{

   /**
    * Called from onForward with the controller, before setup is completed; a null listener is
    * skipped.
    */
   public interface OnPartnerSelectedListener
   {
      void onPartnerSelected(UIController controller);
   }

   /**
    * Passed as the group argument to both getKeyaccounts queries, the full list fetch and the code
    * lookup.
    */
   private static final int MULTICUSTOMER_GENERIC_GROUP = 5;

   private OnPartnerSelectedListener mOnPartnerSelectedListener;

   private final String mKeyaccountGroup;

   private ViewPartnerChooseByList mViewPartnerChooseByList;
   private KeyaccountGroupProvider.Entry mKeyaccountGroupEntry;
   private final Set<Locale> mDeactivatedCountries;
   private ListeningExecutorService mExec;

   /**
    * Non-null while a confirm dialog is open. A second selection made during that time closes this
    * dialog instead of opening a new one.
    */
   private Dialog mDlgAcceptPartner;

   /**
    * Taken from the group entry at construction and handed to retailPartnerSelectionSetupComplete
    * in onForward.
    */
   private Locale mLocale;

   private XTCI mXTCI;
   private CWCXTCIService mXTCIConfiguration;

   public UIS_PartnerChoose(UIController controller, KeyaccountGroupProvider.Entry keyaccountGroupEntry, String keyaccountGroup, Set<Locale> deactivatedCountries, OnPartnerSelectedListener onPartnerSelectedListener) throws SwitchingException
   {
      super(controller);
      mOnPartnerSelectedListener = onPartnerSelectedListener;
      // Paired with the detach at the end of onForward.
      LottieSplashKeepAliveManager.INSTANCE.attach();

      Tracking.trackState(RetailPartnerSelectionState.INSTANCE);
      getActionbarConfigurator().setTitle("");
      getActionbarConfigurator().apply();

      mKeyaccountGroupEntry = keyaccountGroupEntry;
      mLocale = keyaccountGroupEntry.getLocale();
      mKeyaccountGroup = keyaccountGroup;
      mDeactivatedCountries = deactivatedCountries;

      mXTCI = new XTCIImpl();
      DummyConfig cfg = new DummyConfig(getCEWEConfiguration());
      // The debug request and response logging is installed only when the CORE_DEBUG entry is
      // true; a missing entry counts as false.
      if (cfg.getEntry("CORE_DEBUG").getBoolean(false))
      {
         mXTCI.setRequestCallback(new XTCIImpl.DEBUG_Log());
         mXTCI.setResponseCallback(new XTCIImpl.DEBUG_Log());
      }

      mXTCIConfiguration = new CWCXTCIService(cfg);
      // Scopes the service configuration to the same key account id that every getKeyaccounts call
      // passes explicitly.
      mXTCIConfiguration.setKeyaccount(mKeyaccountGroupEntry.getKeyaccountId());

      // A pool of two low-priority named threads, handed to ViewPartnerChooseByList once the
      // partner list has arrived.
      mExec = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2, new NamedThreadFactory("partnerlogos", Thread.MIN_PRIORITY, true)));

      // Runs last, so every field that the fetch and its callbacks read is already set.
      initAsync();
   }

   private void setupActionbar(final UIController controller)
   {
      // Inflates the menu with the code icon; its click listener is wired only when the options
      // menu is created, and it opens the code dialog.
      getActionbarConfigurator().setActionbarMenu(R.menu.appsetup_partnerchoose_icon)
            .setListenerOnCreateOptionsMenu(menu ->
            {

               ((ImageView) ((LinearLayout) menu.findItem(R.id.action_choose_code).getActionView()).findViewById(R.id.action_enter_code)).setOnClickListener(new View.OnClickListener()
               {
                  @Override
                  public void onClick(View v)
                  {
                     UIS_PartnerChoose.this.createPartnerCodeDialog(controller);
                  }
               });
            });

      getActionbarConfigurator().setTitle(R.string.choose_partner_title);
      Log.w(getClass(), "Setting ActionBarCustomViewTitle from UIS_PartnerChoose! (no title)");
      getActionbarConfigurator().apply();
   }

   private void createPartnerCodeDialog(final UIController controller)
   {
      UIS_PartnerChoose uis = this;

      // A confirmed code goes to handleCode on this state; the dialog is not dismissed from here.
      RelativeLayout contentView = new ViewEnterPartnerCode(controller.getContext())
            .setListener(new ViewEnterPartnerCode.Listener()
            {
               @Override
               public void onConfirmed(final String code)
               {
                  uis.handleCode(code);
               }
            });
      contentView.setBackgroundColor(controller.getDefaultColorBackground());

      Dialog dialog = UtilDialog.createFullscreen(controller.getContext(), contentView, getContext().getResources().getString(R.string.dialog_enter_code_hint))
            .setBackButtonListener(new Dialog.ListenerOnButton()
            {
               @Override
               public void onClick(Dialog dialog)
               {

               }
            })
            .create();

      dialog.show();
   }

   private void initAsync()
   {
      // Each call starts a new fetch; the retry actions below call initAsync again rather than
      // reusing the old future.
      FutureManager.FutureEnvironmentBuilder b = new ComponentFutureManager(getController()).prepare(getPartners());
      b.backtrace();

      /* retry on network errors and on error code 1005 */
      b.setThrowableInterceptor((future, throwable) ->
      {
         if (XTCIException.isNetworkException(throwable))
         {
            UIS_PartnerChoose uis = this;
            showDialogInternetProblem(getController(), () ->
            {
               uis.initAsync();
            });
            return true;
         }

         if (XTCIException.isException(throwable, 1005))
         {
            UIS_PartnerChoose uis = this;
            DefaultFutureManager.showExceptionDialog(mContext, throwable, () ->
            {
               uis.initAsync();
            }, null, null);
            return true;
         }

         return false;
      });

      b.attach().addCallback(new PostFutureCallback<GenericKeyaccountsResponse>()
      {
         @Override
         public void onCompleted(final GenericKeyaccountsResponse result)
         {
            // A null content, a null list and an empty list are all treated as no partners and
            // lead to the country chooser.
            if (result.getContent() == null || result.getContent().getKeyaccounts() == null || result.getContent().getKeyaccounts().size() == 0)
            {
               UIS_PartnerChoose.this.goToCountryChooser();
            }
            else
            {
               setupActionbar(UIS_PartnerChoose.this.getController());

               // The first view callback moves on to the country chooser, the second opens the
               // code dialog. The account-limit flag is restored from the last visit for the same
               // group entry.
               mViewPartnerChooseByList = new ViewPartnerChooseByList(UIS_PartnerChoose.this.getController(),
                     UIS_PartnerChoose.this.getContext(),
                     result.getContent().getKeyaccounts(),
                     mExec,
                     mKeyaccountGroupEntry,
                     UIS_PartnerChoose.this.isAccountLimitEnabled(),
                     view ->
                     {
                        UIS_PartnerChoose.this.goToCountryChooser();
                     }, view ->
               {
                  UIS_PartnerChoose.this.createPartnerCodeDialog(UIS_PartnerChoose.this.getController());
               });
               mViewPartnerChooseByList.setSelectedCallback(new ViewPartnerChooseByList.OnSelectedCallback()
               {
                  @Override
                  public Void onPartnerSelected(final Keyaccount keyaccount)
                  {
                     // Acts as a toggle: with no pending dialog a confirm dialog opens; with one
                     // pending, that dialog is closed and no new one opens.
                     if (mDlgAcceptPartner == null)
                     {
                        // For example, short name "Shop A" with a German locale gives "Shop A,
                        // Germany" when the device language is English, because getDisplayCountry
                        // uses the default locale.
                        final String qualifiedPartnerName = keyaccount.getShortName() + ", " + mKeyaccountGroupEntry.getLocale().getDisplayCountry();
                        final String message = mContext.getString(R.string.dialog_partner_message, qualifiedPartnerName);

                        mDlgAcceptPartner = DialogBuilderFactory.showNoYesDialog(mContext, TextRes.from(R.string.dialog_partner_title),
                              TextRes.from(message),
                              d2 ->
                              {
                                 // "No" clears the selection and the pending reference, so the
                                 // next tap opens a fresh dialog.
                                 mViewPartnerChooseByList.deselect();
                                 d2.dismiss();
                                 mDlgAcceptPartner = null;
                              },
                              d2 ->
                              {
                                 // "Yes" forwards with this key account's id; the pending
                                 // reference stays set.
                                 onForward(keyaccount.getId());
                                 d2.dismiss();
                              });
                     }
                     else
                     {
                        // its possible to select an other keyaccount (block ui), so cancel the pending dialog
                        mDlgAcceptPartner.dismiss();
                        mDlgAcceptPartner = null;
                     }
                     // The callback's return type is Void, so null is the only value to return.
                     return null;
                  }
               });
               setContentView(mViewPartnerChooseByList);
            }
         }
      });
   }

   /**
    * @return {@code true} if keyaccountLimit is enabled
    */
   private boolean isAccountLimitEnabled()
   {
      try
      {
         if (Objects.equals(UtilJKVC.getInstance().loadDataTransient("keyaccountGroupEntry", UIS_PartnerChoose.class).get(), mKeyaccountGroupEntry))
         {
            return UtilJKVC.getInstance().loadDataTransient("keyaccountLimitEnabled", UIS_PartnerChoose.class).get();
         }
      } catch (InterruptedException | ExecutionException ignore)
      {
      }

      //we default to enabled
      return true;
   }

   /**
    * Same query as getPartners, except the entered code is passed in place of null to filter the
    * result.
    */
   private ListenableFuture<GenericKeyaccountsResponse> getPartnersForCode(final String code)
   {
      return GCD.submit("getMulticustomerPartners", () ->
            mXTCI.getKeyaccounts(mXTCIConfiguration.getXTCIServerData(), mXTCIConfiguration.getXTCIClientData(), mKeyaccountGroupEntry.getKeyaccountId(), MULTICUSTOMER_GENERIC_GROUP, code, null));
   }

   private ListenableFuture<GenericKeyaccountsResponse> getPartners()
   {
      return GCD.submit("getMulticustomerPartners", () ->
            mXTCI.getKeyaccounts(mXTCIConfiguration.getXTCIServerData(), mXTCIConfiguration.getXTCIClientData(), mKeyaccountGroupEntry.getKeyaccountId(), MULTICUSTOMER_GENERIC_GROUP, null, null));
   }

   private void showDialogInvalidCode()
   {
      DialogBuilderFactory.showMessageDialog(getContext(), TextRes.from(R.string.message_title_hint),
            TextRes.from(R.string.dialog_enter_code_invalid));
   }

   /**
    * Builds a dialog that cannot be cancelled. "Open settings" leaves the dialog up, while "Retry"
    * dismisses it before running retry.
    */
   static void showDialogInternetProblem(final UIController controller, final Runnable retry)
   {
      DialogBuilderMessage dlgMsg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(controller.getContext());
      dlgMsg.setCancelable(false);
      dlgMsg.setTitle(TextRes.from(R.string.error_nointernet_title)).setMessage(TextRes.from(R.string.nointernet_partnerselection));
      dlgMsg.addButton(TextRes.from(R.string.button_opensettings), dialog -> controller.openNetworkSettings());
      dlgMsg.addButton(TextRes.from(R.string.retry_button), dialog ->
      {
         dialog.dismiss();
         retry.run();
      });
      dlgMsg.create().show();
   }

   /**
    * The action is logged after every confirmed code, including blank codes that proceedWithCode
    * rejects.
    */
   private void handleCode(final String code)
   {
      proceedWithCode(code);

      Tracking.logAction(new TrackingAction(RetailerAction.CODE.name(), ActionType.LOG_ONLY));
   }

   private void proceedWithCode(final String code)
   {
      // A code that is empty or only whitespace is rejected locally and no request is sent.
      if (code.trim().length() == 0)
      {
         showDialogInvalidCode();
         return;
      }

      // The message object sets the checking-code text shown while the lookup is pending.
      FutureManager.FutureEnvironmentBuilder b = new ComponentFutureManager(getController(), null).prepare(getPartnersForCode(code)).setMessageObject(R.string.code_checkingcode);
      // Always returns true. Network errors offer a retry with the same code, and every other
      // error is shown as an invalid code.
      b.setThrowableInterceptor((future, throwable) ->
      {
         if (XTCIException.isNetworkException(throwable))
         {
            showDialogInternetProblem(getController(), () ->
            {
               proceedWithCode(code);
            });
         }
         else
         {
            showDialogInvalidCode();
         }
         return true;
      });
      b.attach().addCallback(new PostFutureCallback<GenericKeyaccountsResponse>()
      {
         @Override
         public void onCompleted(final GenericKeyaccountsResponse result)
         {
            // A null content counts as an invalid code. When several partners match, the first
            // one in the list is used.
            if (result.getContent() == null || result.getContent().getKeyaccounts() == null || result.getContent().getKeyaccounts().size() == 0)
            {
               showDialogInvalidCode();
            }
            else
            {
               Keyaccount keyaccount = result.getContent().getKeyaccounts().get(0);
               LoggerFactory.getLogger(getClass()).debug("you have to use the keyaccount: {}", keyaccount.getId());
               onForward(keyaccount.getId());
            }
         }
      });
   }

   /**
    * Order: notify the listener, complete setup with the locale and id, then detach the splash
    * keep-alive.
    */
   private void onForward(final int keyaccount)
   {
      if (mOnPartnerSelectedListener != null)
         mOnPartnerSelectedListener.onPartnerSelected(getController());

      UtilAppSetup.retailPartnerSelectionSetupComplete(getController(), mLocale, keyaccount);
      LottieSplashKeepAliveManager.INSTANCE.detach();
   }

   private void goToCountryChooser()
   {
      // The values are saved only when the list view exists. When the fetch returned no partners,
      // nothing is stored and isAccountLimitEnabled later falls back to true.
      if (mViewPartnerChooseByList != null)
      {
         UtilJKVC.getInstance().saveDataTransient("keyaccountGroupEntry", UIS_PartnerChoose.class, mKeyaccountGroupEntry);
         UtilJKVC.getInstance().saveDataTransient("keyaccountLimitEnabled", UIS_PartnerChoose.class, mViewPartnerChooseByList.getAccountLimitEnabled());
      }
      // The group entry, group and deactivated countries received at construction are passed on
      // unchanged.
      setGoingForward(() -> new UIS_CountryChooser(getController(), mKeyaccountGroupEntry, mKeyaccountGroup, mDeactivatedCountries));
   }

   @Override
   public String getName()
   {
      return "PartnerChooseByCode";
   }

}
