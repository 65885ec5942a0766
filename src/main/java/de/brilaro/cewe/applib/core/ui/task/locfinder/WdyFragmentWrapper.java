/*
 * Creates a fragment through a factory on first show and attaches it to a FrameLayout that serves
 * as the dialog's content view. createContentView must run before onBeforeShow, because the
 * fragment is added to the container's generated ID; onDestroy removes the fragment and drops the
 * instance so the next show builds a new one.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.fragment.IFragmentDialog;
import de.brilaro.android.core.fragment.IFragmentDialogContent;
import de.brilaro.cewe.applib.core.utils.Compat;

import std.Callable;
import std.concurrent.Exec;

/**
 * Hosts a fragment as the content of a fragment dialog.
 */
class WdyFragmentWrapper implements IFragmentDialogContent {

	private final Callable<Fragment> mFragmentFactory;
	private Fragment mFragment;
	private View mContainer;
	private IFragmentDialog mDialog;

	public WdyFragmentWrapper(Callable<Fragment> factory) {
		mFragmentFactory = factory;
	}

	@Override
	public void onCreate(IFragmentDialog dialog) {
		mDialog = dialog;
	}

	@Override
	public void onDestroy(IFragmentDialog dialog) {
		mDialog = null;
		if (mFragment != null) {
			FragmentManager fm = ((Activity) dialog.getContext()).getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(mFragment);
			ft.commit();
			fm.executePendingTransactions();
			mFragment = null;
		}
	}

	@Override
	public View createContentView(IFragmentDialog dialog) {
		mDialog = dialog;
		mContainer = new FrameLayout(dialog.getContext());
		// The fragment transaction locates its container by this generated ID.
		mContainer.setId(Compat.generateViewId());
		return mContainer;
	}

	@Override
	public void onDismissRequested(IFragmentDialog dialog) {

	}

	@Override
	public void onBeforeShow(IFragmentDialog dialog) {
		Exec.assertMainThread();
		if (mFragment == null) {
			mFragment = mFragmentFactory.call();


		}

		FragmentManager fm = ((Activity) dialog.getContext()).getFragmentManager();
		// Pending transactions are flushed first so isAdded reports the real state; a fragment
		// that is already added is removed at once and then added again to the current container.
		fm.executePendingTransactions();
		if (mFragment.isAdded()) {
			fm.beginTransaction().remove(mFragment).commit();
			fm.executePendingTransactions();
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(mContainer.getId(), mFragment);
		ft.commit();
	}

	@Override
	public void onBeforeDismiss(IFragmentDialog dialog) {

	}

	@Override
	public void onAfterDismiss(IFragmentDialog dialog) {

	}

	public IFragmentDialog getDialog() {
		return mDialog;
	}
}
