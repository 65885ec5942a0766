/*
 * A dialog that can be dismissed and exposes its Context, plus a listener notified with the
 * dismissed dialog.
 */
package de.brilaro.android.core.fragment;

import android.content.Context;

public interface IFragmentDialog {

    void dismiss();

    Context getContext();

    public interface ListenerOnDismiss {
        void onDismiss(IFragmentDialog dialog);
    }
}
