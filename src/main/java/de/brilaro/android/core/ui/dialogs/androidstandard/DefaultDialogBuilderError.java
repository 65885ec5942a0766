/*
 * Builds the error dialog for a Throwable or an Err. When fixing is enabled, create matches the
 * error's trace against known kinds. Unknown-host socket errors and remote channel or service
 * errors lead to an internet dialog, the same data source errors from local storage lead to a file
 * access dialog, and permission errors lead to a permission dialog. Anything else gets a generic
 * dialog with the message plus error details. The setters only store values, so they must all run
 * before create, which may run once and on the main thread. The retry and close callbacks are
 * wired into the chosen dialog's buttons.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.widget.TextView;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.ContextContainer;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderError;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.IInternetErrorCallback;
import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.ViewErrorInternet;

import io.SocketErr;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.datasource.DSErr;

public class DefaultDialogBuilderError extends AbsDefaultBuilder<DialogBuilderError,Dialog> implements DialogBuilderError,ContextContainer {
   protected Context mContext;
   protected boolean mIsCancelable = true;
   protected boolean mIsFixingEnabled = true;
   protected TextRes mTitle;
   protected TextRes mMessage;
   protected Err<?> mErr;
   protected Throwable mThrowable;
   protected Runnable mRunAgain;
   protected RunClose mRunClose;
   protected Optional<ISourceNameProvider> mSourceNameProvider;
   protected Optional<IInternetErrorCallback> mCallback = Optional.none();
   protected boolean mEnableCatchAllDialog = true;

   /**
    * Set by create; while it holds a dialog, a second create throws.
    */
   protected Dialog mCreatedDialog;


   @Override
   public void onCreate(Context context) {
      mContext = context;
   }

   public Context getContext() {
      return mContext;
   }

   @Override
   public Dialog create() {
      if (mCreatedDialog != null) {
         throw new IllegalStateException("this implementation only allows to create once");
      }

      Exec.assertMainThread();


      // A set Throwable wins; the Err is converted to an exception only when no Throwable was
      // given.
      Throwable exception = mThrowable;
      if (exception == null && mErr != null) {
         exception = mErr.asException();
      }

      if (exception != null) {
         // try to find out if you can fix the error
         Dialog ret = null;
         if(mIsFixingEnabled){
            // exception is reassigned above, so the lambdas below cannot capture it; this
            // effectively final copy they can.
            Throwable t = exception;
            // The unmatched case makes the generic dialog the fallback; each Lang.is case pairs an
            // error class with one of its kinds.
            ret = Lang.matchTrace(exception,
                    Lang.unmatched(o -> createDefault()),
                    Lang.is(SocketErr.class, SocketErr.SocketErrType.UnknownHost, err -> createInternetErr(err.asException()).get()),
                    Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, err -> {
                       // Errors from the device's own storage get a file access dialog, and all
                       // others are treated as network problems.
                       if (isLocalError(t)) {
                          return createLocalChannelError(err).get();
                       } else {
                          return createInternetErr(err.asException()).get();
                       }
                    }),
                    Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, err -> {
                       if (isLocalError(t)) {
                          return createLocalChannelError(err).get();
                       } else {
                          return createInternetErr(err.asException()).get();
                       }
                    }),
                    Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, err -> createPermissionDeniedError().get())
            );
         }else{
            ret = createDefault();
         }

         mCreatedDialog = ret;
         return ret;
      }

      // With neither a Throwable nor an Err, the generic dialog shows only the message.
      mCreatedDialog = createDefault();
      return mCreatedDialog;
   }

   /**
    * With the catch-all disabled this returns null, so create returns null too. Without a set
    * message, a string resource is used instead.
    */
   protected Dialog createDefault(){
      if(mEnableCatchAllDialog){
         return create(mMessage != null ? mMessage.getText(getContext()) : getContext().getText(R.string.libwdy1_CrashHandler_yourReport), true).get();
      }
      return null;
   }

   protected boolean isLocalError(Throwable t) {
      return Lang.matchTrace(t,
              Lang.unmatched(o -> false),
              Lang.is(DSErr.class, err -> {
                 // A DSErr without a data source id counts as remote.
                 if (!err.getDataSourceId().isPresent()) {
                    return false;
                 }
                 // Only the ids "local-fs" and "mediastore" count as local; for example, an error
                 // from "mediastore" gives true. A trace with no DSErr gives false.
                 return err.getDataSourceId().get().equals("local-fs") || err.getDataSourceId().get().equals("mediastore");
              })
      );

   }

   protected Result<Dialog, Err> createInternetErr(Throwable t) {
      DialogBuilderContent db = DialogBuilderFactory.getInstance().newDialogBuilderContent(getContext());
      db.setCancelable(true);
      db.setTitle(TextRes.from(R.string.error_nointernet_title));
      db.setContent(new ViewErrorInternet(getContext(), t, mSourceNameProvider, mCallback));
      db.addButton(TextRes.from(R.string.button_opensettings), new OnClickListener() {
         @Override
         public void onClick(Dialog dialog) {
            // open settings
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
         }
      });

      if (mRunAgain != null) {
         db.addButton(TextRes.from(R.string.retry), new OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
               // The dialog is dismissed first, so the retry runs with it closed.
               dialog.dismiss();
               mRunAgain.run();
            }
         });
      }

      Dialog d = db.create();
      // Only a cancel reaches the close callback here, with true, as in the other fix dialogs. The
      // generic dialog's OK button passes false instead.
      d.setOnDismissListener((dd, canceled) -> {
         if (canceled && mRunClose != null) {
            mRunClose.run(true);
         }
      });
      return Result.ok(d);

   }

   protected Result<Dialog, Err> createPermissionDeniedError() {
      DefaultDialogBuilderMessage db = new DefaultDialogBuilderMessage();
      db.onCreate(getContext());
      // Because it is not cancelable, only its buttons close it.
      db.setCancelable(false);

      db.setMessage(R.string.error_permission_denied_generic);

      // As the first button, this lands in the negative slot of the message builder. The listener
      // must dismiss the dialog itself, because clicks there do not close it.
      db.addButtonOk(dialog -> {
         if (mRunClose != null) {
            mRunClose.run(true);
         }
         dialog.dismiss();
      });

      if (mRunAgain != null) {
         db.addButton(TextRes.from(R.string.retry), dialog -> {
            dialog.dismiss();
            mRunAgain.run();
         });
      }

      Dialog d = db.create();
      return Result.ok(d);
   }

   protected Result<Dialog, Err> createLocalChannelError(DSErr err) {
      DefaultDialogBuilderMessage db = new DefaultDialogBuilderMessage();
      db.onCreate(getContext());
      db.setCancelable(false);

      String text;
      // The path's name wins over the id. For example, a path ending in photo.jpg passes
      // "photo.jpg" as the argument, an error with only an id passes that id's last segment, and a
      // null error or one with neither uses the resource without an argument.
      if (err == null || (!err.getId().isPresent() && !err.getPath().isPresent())) {
         text = getContext().getString(R.string.error_file_access_failed);
      } else if (err.getPath().isPresent()) {
         text = getContext().getString(R.string.error_file_access_failed, err.getPath().get().getName());
      } else {
         text = getContext().getString(R.string.error_file_access_failed, err.getId().get().getLastSegment());
      }

      db.setTitle(R.string.error_file_access_failed_title);
      db.setMessage(text);

      db.addButtonOk(dialog -> {
         if (mRunClose != null) {
            mRunClose.run(true);
         }
         dialog.dismiss();
      });

      if (mRunAgain != null) {
         db.addButton(TextRes.from(R.string.retry), dialog -> {
            dialog.dismiss();
            mRunAgain.run();
         });
      }

      Dialog d = db.create();
      return Result.ok(d);
   }

   protected Result<Dialog, Err> create(CharSequence seq, boolean enableDetail) {
      DefaultDialogBuilderContent db = new DefaultDialogBuilderContent();
      db.onCreate(getContext());
      db.setCancelable(mIsCancelable);
      if (mTitle != null) {
         db.setTitle(mTitle);
      }
      // The text is wrapped in HTML so Html.fromHtml renders it enlarged; any details are appended
      // as separate lines through br tags.
      String msg = "<big>" + seq + "</big>";
      if (enableDetail) {

         if (mThrowable != null) {
            msg += "<br>" + mThrowable.toString();

            // The details are printed as well as shown.
            mThrowable.printStackTrace();
         }
         if (mErr != null) {
            msg += "<br>" + Err.ErrFormatter.CompactHtml.format(mErr);
            mErr.print();
         }
         db.enableScrollViewHorizontal();

      }
      TextView textView = new TextView(getContext());
      textView.setText(Html.fromHtml(msg.toString()));
      db.setContent(textView);


      // This passes false, whereas the fix dialogs pass true to the close callback.
      db.addButtonOk(dialog -> {
         if (mRunClose != null) {
            mRunClose.run(false);
         }
         dialog.dismiss();
      });

      return Result.ok(db.create());
   }

   @Override
   public DefaultDialogBuilderError setCancelable(boolean value) {
      mIsCancelable = value;
      return this;
   }

   public DialogBuilderError setTitle(TextRes title) {
      mTitle = title;
      return this;
   }

  @Override
  public DialogBuilderError setSourceNameProvider(Optional<ISourceNameProvider> sourceNameProvider) {
     mSourceNameProvider = sourceNameProvider;
      return this;
  }

  @Override
  public DialogBuilderError setInternetErrorCallback(Optional<IInternetErrorCallback> callback) {
     mCallback = callback;
     return this;
  }
  @Override
  public DialogBuilderError setMessage(TextRes msg) {
      mMessage = msg;
      return this;
   }

   @Override
   public DialogBuilderError setError(Err<?> err) {
      mErr = err;
      return this;
   }

   @Override
   public DefaultDialogBuilderError setThrowable(Throwable throwable) {
      mThrowable = throwable;
      return this;
   }

   @Override
   public DialogBuilderError setRetry(Runnable r) {
      mRunAgain = r;
      return this;
   }

   @Override
   public DialogBuilderError setClose(RunClose r) {
      mRunClose = r;
      return this;
   }

   /**
    * With fixing off, create always takes the generic dialog path.
    */
   public DialogBuilderError setFixEnabled(boolean isFixing){
      mIsFixingEnabled = isFixing;
      return this;
   }

   @Override
   public DialogBuilderError setEnableCatchAll(boolean enableCatchAll) {
      mEnableCatchAllDialog = enableCatchAll;
      return this;
   }
}
