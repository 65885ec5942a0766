/*
 * Builds a dialog that shows a list of items in a vertical scrolling list and calls back with the
 * tapped item. DefaultDialogBuilderContent does the actual dialog work: onCreate creates it,
 * setCancelable and getContext forward to it, and create() hands it the list view and wraps the
 * dialog it returns. Each create() call builds a new DialogArray whose show, dismiss and isShowing
 * forward to that inner content dialog. onCreate must run before any other member, because they
 * all dereference mBuilderContent.
 */
package de.brilaro.android.views.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import de.brilaro.android.core.ui.dialogs.ContextContainer;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogArray;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderArray$ListenerOnItemClicked;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.androidstandard.AbsDefaultBuilder;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderContent;
import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;

import java.util.List;
import java.util.Objects;

public class DefaultDialogBuilderArray<Type> extends AbsDefaultBuilder implements
        DialogBuilder, 
        ContextContainer{

    /**
     * Optional; only when it is non-null does create() register a click handler on the list.
     */
    private DialogBuilderArray$ListenerOnItemClicked<Type> mListenerOnItemClicked;

    /**
     * Null until onCreate runs; getContext, setCancelable and create all dereference it without a
     * check.
     */
    private DefaultDialogBuilderContent mBuilderContent;

    /**
     * Items handed to AdapterArray; create() throws NullPointerException with its message while
     * this is null.
     */
    private List<Type> mContent;

    @Override
    public void onCreate(Context context) {
        mBuilderContent = new DefaultDialogBuilderContent();
        mBuilderContent.onCreate(context);
    }

    public Context getContext() {
        return mBuilderContent.getContext();
    }
    
    @Override
    public DefaultDialogBuilderArray<Type> setCancelable(final boolean cancelable) {
        mBuilderContent.setCancelable(cancelable);
        return this;
    }

    @Override
    public DialogArray create() {
        // All setup runs in the instance initializer, so it happens when create() constructs this
        // object and uses the builder's state as it is at that moment.
        return new DialogArray() {
            DialogContent dialog;
            {
                Objects.requireNonNull(mContent, "Please add content, before creating the dialog!");

                final MVW_ScrollListVert mvwScrollListVert = new MVW_ScrollListVert<AdapterArray<Type>>(
                        mBuilderContent.getContext());
                mvwScrollListVert.setChildrenClickable(true);
                mvwScrollListVert.setGravity(Gravity.FILL);

                final AdapterArray adapter = new AdapterArray<Type>(mBuilderContent.getContext(), mContent);
                adapter.setEnabledSeparator(true);
                adapter.setItemBackgroundDrawable(getContext().getResources().getDrawable(
                        android.R.drawable.menuitem_background));

                if (mListenerOnItemClicked != null) {
                    // Needed because inside the anonymous click listener "this" would refer to the
                    // listener, not to the dialog passed to the callback.
                    final DialogArray thiz = this;
                    mvwScrollListVert.getClickedHandler().registerListner(new MCSHClicked.MCSHClickedListener() {

                        @Override
                        public void onClicked(View view, int touchedAtBlockId) {
                            // The clicked block index is used as the adapter position; its id is
                            // narrowed to int and its item cast to Type. dismiss() is called after
                            // the callback returns.
                            mListenerOnItemClicked.onItemClicked(thiz, (int) adapter.getItemId(touchedAtBlockId),
                                    (Type) adapter.getItem(touchedAtBlockId));
                            dismiss();
                        }
                    });
                }
                mvwScrollListVert.setAdapter(adapter);
                mBuilderContent.setContent(mvwScrollListVert);
                // The inner dialog is created only after the scroll list and its adapter are set
                // as content.
                dialog = mBuilderContent.create();
                // This field is not declared in this class; its dismiss events are forwarded with
                // the inner DialogContent, not with this DialogArray.
                if (mListenerOnDismiss != null){
                    dialog.setOnDismissListener(new Dialog.ListenerOnDismiss<DialogContent>() {

                        @Override
                        public void onDismiss(DialogContent content, boolean success) {
                            mListenerOnDismiss.onDismiss(content, success);
                        }
                    });
                    
                }
            }
            
            @Override
            public DialogArray show() {
                dialog.show();
                return this;

            }

            @Override
            public DialogArray dismiss() {
                dialog.dismiss();
                return this;
            }

            @Override
            public boolean isShowing() {
                // Reports false when dialog is null; show and dismiss make no such check.
                return dialog != null && dialog.isShowing();
            }

            @Override
            public void setOnDismissListener(Dialog.ListenerOnDismiss<DialogArray> listener) {
                final DialogArray thiz = this;
                // The wrapper gives the caller this DialogArray instead of the inner
                // DialogContent, along with the success flag.
                dialog.setOnDismissListener(new Dialog.ListenerOnDismiss<DialogContent>() {

                    @Override
                    public void onDismiss(DialogContent content, boolean success) {
                        listener.onDismiss(thiz, success);
                        
                    }
                });
            }
            
        };
    }
}
