/*
 * Base for an editor menu bar that acts on one selected area. Subclasses add the buttons they need
 * through the addButton helpers, which lay them out in a row in landscape and in a column
 * otherwise. open() stores the area and shows the bar, and showing is refused while no area is
 * set. onShow() then runs updateButtons(), which sets each created button's visibility and enabled
 * state from the area's marker flags and the engine's z-order checks. Clicks go to the
 * MenuBarListener, and the buttons are refreshed afterwards.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBase;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;

public abstract class AbsMenuBar<TArea extends AreaBase> extends ViewMenuBar {
	protected UIController mController;
	protected CWProject<? extends ProjectDocument> mProject;
	private LinearLayout mContent;

	protected View mBtnRemove;
	private View mBtnAreaBorder;
	private View mBtnAreaUp;
	private View mBtnAreaDown;

	protected TArea mSelectedArea;
	private AreaHelper mAreaHelper;
	private MenuBarListener mListener;
	protected final UIS_Editor mEditor;

	public interface MenuBarListener<TArea extends AreaBase> {
		boolean onAreaBorder(TArea selectedArea);

		boolean onAreaDown();

		boolean onAreaUp();

		boolean onAreaDelete(TArea selectedArea);
	}

	public AbsMenuBar(UIS_Editor editor, CWProject<? extends ProjectDocument> prj) {
		super(editor.getContext());

		mAreaHelper = AreaHelper.CreateWithProject(prj);

		mEditor = editor;
		mController = editor.getController();
		mProject = prj;

		mContent = new LinearLayout(editor.getContext());
		// The initial orientation comes from the device; onConfigurationChanged keeps it in step
		// afterwards.
		if (UtilOrientation.isDeviceInLandscapeMode(mController)) {
			mContent.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			mContent.setOrientation(LinearLayout.VERTICAL);
		}
		mContent.setGravity(Gravity.CENTER);

		addView(mContent);
	}

	public int getButtonCount() {
		return mContent.getChildCount();
	}

	/**
	 * Open the MenuBar and pass the area for which it should work
	 *
	 * @param area the area to work with
	 */
	public synchronized void open(TArea area) {
		// The area must be stored before showing, because the overridden show() returns false
		// while it is null.
		mSelectedArea = area;
		super.show(null);
	}

	protected abstract void edit();

	public synchronized void close() {
		super.hide(true);
		// Because the area is cleared here, a later show() without a new open() is refused.
		mSelectedArea = null;
	}

	@Override
	protected boolean show(RunnableOnce onAfterAnimation) {
		if (mSelectedArea == null) {
			return false;
		}

		return super.show(onAfterAnimation);
	}

	@Override
	protected void onHide() {
	}

	protected ViewIconTextFixedWidth addButton(int iconRes, int textRes) {
		ViewIconTextFixedWidth btnTaskCommon = createButton(iconRes, textRes);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Gives 3 dp on each side, so adjacent buttons end up 6 dp apart.
		params.leftMargin = params.rightMargin = UIProperties.dipToPix(3);

		mContent.addView(btnTaskCommon, params);

		return btnTaskCommon;
	}

	protected View addButtonAreaUp() {
		mBtnAreaUp = addButton(R.drawable.icon_content_tofront, R.string.dlg_level_forward);
		// With no listener the click does nothing; only a true result from the listener triggers a
		// refresh of the button states.
		mBtnAreaUp.setOnClickListener(v -> {
			if (mListener != null) {
				if (mListener.onAreaUp()) {
					updateButtons();
				}
			}
		});

		return mBtnAreaUp;
	}

	protected View addButtonAreaDown() {
		mBtnAreaDown = addButton(R.drawable.icon_content_toback, R.string.dlg_level_backward);
		mBtnAreaDown.setOnClickListener(v -> {
			if (mListener != null) {
				if (mListener.onAreaDown()) {
					updateButtons();
				}
			}
		});
		return mBtnAreaDown;
	}

	protected View addButtonRemArea() {
		mBtnRemove = addButton(R.drawable.icon_content_delete, R.string.editor_contextmenu_delete);
		mBtnRemove.setOnClickListener(v -> {
			if (mListener != null && mListener != null) {
				mListener.onAreaDelete(mSelectedArea);
			}
			// Unlike the other buttons, the refresh runs whatever the listener returns, and even
			// when no listener is set.
			updateButtons();
		});
		return mBtnRemove;
	}

	protected View addButtonAreaBorder() {
		mBtnAreaBorder = addButton(R.drawable.icon_border, R.string.dlg_adjust_border);
		mBtnAreaBorder.setOnClickListener(v -> {
			if (mListener != null) {
				if (mListener != null && mListener.onAreaBorder(mSelectedArea)) {
					updateButtons();
				}
			}
		});
		return mBtnAreaBorder;
	}

	@Override
	protected void onShow() {
		updateButtons();
	}

	protected void updateButtons() {
		// Without a selected area there is nothing to evaluate, so the buttons keep their previous
		// state.
		if (mSelectedArea == null) {
			return;
		}

		if (mBtnRemove != null) {
			mBtnRemove.setVisibility(View.VISIBLE);

			// For fixed-removal areas, delete is enabled only if one of the entangled areas has a
			// drawing abstraction or the selected area is not empty; an empty slot with no drawing
			// among its entangled areas gets a disabled button.
			if (mSelectedArea.getArea().getMarkerHelper().isFixedRemovalArea()) {
				Iterable<Area> entangled = AreaHelper.getAllEntangledAreas(mSelectedArea.getArea());
				boolean drawable = false;
				for (Area area : entangled) {
					if (area.hasAbstraction(AreaDrawing.class)) {
						drawable = true;
						break;
					}
				}

				// we may state that a drawable exists, or that prefilled but not yet drawn slots count
				mBtnRemove.setEnabled(drawable || !mSelectedArea.isEmpty());
			} else {
				mBtnRemove.setEnabled(true);// always true if not restricted
			}

			// When both content and area removal are fixed, this overrides the result above and
			// disables the button.
			if (mSelectedArea.getArea().getMarkerHelper().isFixedRemovalContent() && mSelectedArea.getArea()
					.getMarkerHelper().isFixedRemovalArea()) {
				mBtnRemove.setEnabled(false);
			}
		}

		// A fixed z hides both ordering buttons; otherwise they are shown and enabled according to
		// the engine controller's checks.
		if (mSelectedArea.getArea().getMarkerHelper().isFixedZ()) {
			if (mBtnAreaUp != null) {
				mBtnAreaUp.setVisibility(View.GONE);
			}

			if (mBtnAreaDown != null) {
				mBtnAreaDown.setVisibility(View.GONE);
			}
		} else {
			if (mBtnAreaUp != null) {
				mBtnAreaUp.setVisibility(View.VISIBLE);
				mBtnAreaUp.setEnabled(mEditor.getPrjEngineCtrl().canChangeZUp());
			}

			if (mBtnAreaDown != null) {
				mBtnAreaDown.setVisibility(View.VISIBLE);
				mBtnAreaDown.setEnabled(mEditor.getPrjEngineCtrl().canChangeZDown());
			}
		}

		if (mBtnAreaBorder != null) {
			// The border button is hidden if the border is fixed, the area lacks a border
			// abstraction, or its sub-group is not the user sub-group, compared by reference with
			// ==.
			if (mSelectedArea.getArea().getMarkerHelper().isFixedBorder() || !mSelectedArea.getArea()
					.hasAbstraction(AreaBorder.class) ||
					mSelectedArea.getArea().getParentSubGroup().getId() != SubGroupId.USER()) {
				mBtnAreaBorder.setVisibility(View.GONE);
			} else {
				mBtnAreaBorder.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape, including undefined, falls back to vertical.
		if (mContent != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mContent.setOrientation(LinearLayout.HORIZONTAL);
		} else if (mContent != null) {
			mContent.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * Requires addButtonRemArea() to have run first, since mBtnRemove is cast and used directly.
	 */
	protected void setBtnRemoveText(int txt) {
		((ViewIconTextFixedWidth) mBtnRemove).setText(txt);
	}

	/**
	 * Replaces any previous listener; passing null makes the button clicks skip the listener.
	 */
	public void setListener(MenuBarListener listener) {
		mListener = listener;
	}
}
