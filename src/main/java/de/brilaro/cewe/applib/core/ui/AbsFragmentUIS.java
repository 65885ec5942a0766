package de.brilaro.cewe.applib.core.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.FragmentView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

import kotlin.jvm.functions.Function0;

/**
 * A UI state that shows one fragment (created by the given factory) above the assistant's button
 * bar; the bar starts hidden. The fragment's view has the given id, by which its state is saved
 * and restored with the UI state.
 */
public abstract class AbsFragmentUIS<F extends Fragment> extends AbsUIS {

	private static final String KEY_FRAGMENT_VIEW = "fragmentView";

	private final FragmentView<F>               mFragmentView;
	private final ViewButtonNavigationBottomBar mButtonBar;

	public AbsFragmentUIS(UIController<?> controller, Function0<? extends F> fragmentFactory, int fragmentViewId) throws SwitchingException {
		this(controller, fragmentFactory, fragmentViewId, null);
	}

	@SuppressWarnings("unchecked")
	public AbsFragmentUIS(UIController<?> controller, Function0<? extends F> fragmentFactory, int fragmentViewId, Bundle savedState) throws SwitchingException {
		super(controller, "fragment " + fragmentViewId);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		mFragmentView = new FragmentView<>(getContext());
		mFragmentView.setId(fragmentViewId);
		mFragmentView.setFragmentFactory((Function0<F>) fragmentFactory);
		root.addView(mFragmentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mButtonBar = new ViewButtonNavigationBottomBar(getContext());
		root.addView(mButtonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mButtonBar.hide();
		addView(root);
		if (savedState != null) {
			SparseArray<Parcelable> viewState = savedState.getSparseParcelableArray(KEY_FRAGMENT_VIEW);
			if (viewState != null) {
				mFragmentView.restoreHierarchyState(viewState);
			}
		}
	}

	public FragmentView<F> getFragmentView() {
		return mFragmentView;
	}

	public ViewButtonNavigationBottomBar getButtonBar() {
		return mButtonBar;
	}

	public void showButtonBar() {
		mButtonBar.show();
	}

	public void hideButtonBar() {
		mButtonBar.hide();
	}

	/**
	 * Keeps the fragment's state (by the fragment view's id), so the bundle constructor can show it
	 * again.
	 */
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		if (bundle == null) {
			bundle = new Bundle();
		}
		SparseArray<Parcelable> viewState = new SparseArray<>();
		mFragmentView.saveHierarchyState(viewState);
		bundle.putSparseParcelableArray(KEY_FRAGMENT_VIEW, viewState);
		return bundle;
	}
}
