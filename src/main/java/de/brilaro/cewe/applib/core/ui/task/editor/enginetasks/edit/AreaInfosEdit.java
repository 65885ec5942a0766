/*
 * Keeps one info badge (error or warning) per area, keyed by area id, and paints it centred on
 * that area. add, rem and clear change the map under the instance lock. drawAreaInfos walks every
 * entry and paints those shown always or belonging to the selected area. drawAreaInfo paints the
 * badge of one given area, optionally pressed or showing a loading spinner. Both drawing methods
 * share the two badge drawables, the dimming paint and the tool radius, which sets badge and icon
 * size.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AreaInfosEdit {

	/**
	 * Map from area id to its icon data, guarded by this instance's lock; add replaces any earlier
	 * entry for the same id.
	 */
	private final HashMap<String, IcoInfo> mIcoInfos = new HashMap<String, IcoInfo>();


	private Drawable mBackgroundErr;
	private Drawable mBackgroundWarning;
	/**
	 * Translucent black (alpha 0xAA) that dims the whole area behind non-warning badges.
	 */
	private Paint mPaintErrBg;

	/**
	 * Half the side of the square badge background; icons are scaled to 1.3 times this height.
	 */
	private final float mToolRadius;
	private final PEE_Cewe mPee;

	/**
	 * Spinner bitmaps for tool processing mode; they stay null until the first IcoInfo is built,
	 * which sets them.
	 */
	private Bitmap mIcoLoadingDark;
	private Bitmap mIcoLoadingBright;

	AreaInfosEdit(final PEE_Cewe pee, final float toolRadius) {
		mPee = pee;
		mToolRadius = toolRadius;

		mBackgroundErr = pee.mController.getResources().getDrawable(R.drawable.viewimage_btn_info);
		mBackgroundWarning = pee.mController.getResources().getDrawable(R.drawable.viewimage_btn_info_warning);

		mPaintErrBg = new Paint();
		mPaintErrBg.setColor(0xAA000000);
	}

	/**
	 * @return always false in this implementation
	 */
	boolean drawAreaInfos(final Area selectedArea, final Canvas canvas, final float viewMatS, final int prjRotation,
			final boolean drawForToolClick, final GroupId drawForToolGroup) {
		// Locks the project data first and then this object; add, rem and clear take only this
		// object's lock.
		synchronized (mPee.getData()) {

			synchronized (this) {

				final String areaId = selectedArea != null ? selectedArea.getId() : null;


				// An explicit iterator lets entries be removed during the walk without a
				// ConcurrentModificationException.
				final Iterator<Map.Entry<String, IcoInfo>> it = mIcoInfos.entrySet().iterator();

				while (it.hasNext()) {
					final Map.Entry<String, IcoInfo> e = it.next();

					// Entries with drawAlways are painted whether or not an area is selected; the
					// rest are painted only when their key equals the selected area's id.
					if (e.getValue().drawAlways || areaId != null && e.getKey().equals(areaId)) {
						try {
							final Area a = mPee.getData().getArea(e.getKey());

							// When a tool group is given, areas whose parent group id is not that
							// same reference are skipped.
							if(drawForToolGroup != null && drawForToolGroup != a.getParentGroup().getId()){
								continue;
							}

							// Moves the origin to the area's scaled top left and rotates about its
							// centre, so the following coordinates are local to the area; the
							// restore at the end undoes both.
							canvas.save();
							canvas.translate(a.getLeft() * viewMatS, a.getTop() * viewMatS);
							canvas.rotate(a.getRotation(), a.getWidth() / 2.0f * viewMatS, a.getHeight() / 2.0f * viewMatS);
							final float areaWidth = a.getWidth() * viewMatS;
							final float areaHeight = a.getHeight() * viewMatS;


							// Always the normal, not the active, bitmap here.
							final Bitmap ico = e.getValue().ico.get(false);

							final Drawable background;

							final boolean dig = e.getValue().isWarning;


							if (dig) {
								background = mBackgroundWarning;
							} else {
								background = mBackgroundErr;
							}

							// A square of side 2 x mToolRadius centred in the area; e.g. a scaled
							// area of 200 x 100 with radius 30 gives bounds (70, 20, 130, 80).
							background.setBounds((int) (areaWidth / 2.0f - mToolRadius), (int) (areaHeight / 2.0f - mToolRadius),
									(int) (areaWidth / 2.0f - mToolRadius + 2.0f * mToolRadius),
									(int) (areaHeight / 2.0f - mToolRadius + 2.0f * mToolRadius));

							// Uses integer halves of the icon size; e.g. an icon 39 wide gives 19,
							// so left = 100 - 19 = 81 in a 200 wide area.
							final float left = (float) areaWidth / 2f - (float) (ico.getWidth() / 2);
							final float top = (float) areaHeight / 2f - (float) (ico.getHeight() / 2);


							if (drawForToolClick) {
								background.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
							} else {
								background.setState(new int[]{android.R.attr.state_enabled});
							}

							// The area and project rotation together decide whether the badge must
							// be turned back to stay upright.
							final UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation.getOrientation(a.getRotation() + prjRotation);
							if (orientation == UtilWDYPPM.Orientation.DEFAULT) {
								if (!dig) {
									canvas.drawRect(0, 0, areaWidth, areaHeight, mPaintErrBg);
								}
								background.draw(canvas);
								canvas.drawBitmap(ico, left, top, null);
							} else {
								// Rotates about the icon centre, so the dimming rect drawn after
								// this turns with it.
								canvas.rotate(UtilWDYPPM.Orientation.getRotation(orientation), (float) (ico.getWidth() / 2) + left, (float) (ico.getHeight() / 2)
										+ top);
								if (!dig) {
									canvas.drawRect(0, 0, areaWidth, areaHeight, mPaintErrBg);
								}
								background.draw(canvas);
								canvas.drawBitmap(ico, left, top, null);
							}

							canvas.restore();
						} catch (final ProjectDocument.ValidationException e1) {
							// An area lookup that fails validation drops its entry, so later
							// passes do not try it again.
							it.remove();
						}
					}
				}
			}
			return false; // in this implementation always false
		}
	}

	void add(final Area area, final IAreaInfoProvider.IAreaInfo areaInfo) {
		// The icon height 0.65 x radius is passed as a half height, which gives 1.3 x radius. The
		// same resource serves the normal and active states. Warnings are tinted black; others
		// keep the resource colours.
		final String key = area.getId();
		synchronized (this) {
			mIcoInfos.put(key, new IcoInfo(new BmpIcon(mPee.mController.getContext(), 0.65f * mToolRadius, areaInfo.getIcoResId(), areaInfo
					.getIcoResId(), areaInfo.isWarning() ? Color.BLACK : null), areaInfo.isAlwaysVisible(), areaInfo.isWarning()));
		}
	}

	synchronized void rem(final String areaId) {
		mIcoInfos.remove(areaId);
	}

	synchronized void clear() {
		mIcoInfos.clear();
	}

	/**
	 * Paints the badge for one area at the canvas's current origin, using the given width and
	 * height; nothing is drawn if the area has no entry.
	 */
	void drawAreaInfo(final Area a, final Canvas canvas, final boolean pressed, final float width, final float height, final int prjRotation, final boolean isInToolProcessingMode) {
		final IcoInfo c;
		// Only the lookup is locked; drawing goes on outside the lock with the fetched entry.
		synchronized (this) {
			c = mIcoInfos.get(a.getId());
		}

		if (c == null) {
			return;
		}

		final boolean dig = c.isWarning;
		final Drawable background;

		if (dig) {
			background = mBackgroundWarning;
		} else {
			background = mBackgroundErr;
		}

		final Bitmap ico;
		// A non-null entry means an IcoInfo was built, so the spinner bitmaps are set; dark is
		// used for warnings, bright otherwise.
		if (isInToolProcessingMode) {
			ico = dig ? mIcoLoadingDark : mIcoLoadingBright;
		} else {
			ico = c.ico.get(pressed);
		}
		// Unlike drawAreaInfos, the project rotation is subtracted from the area rotation here.
		final UtilWDYPPM.Orientation orientationRelativeToPrj = UtilWDYPPM.Orientation.getOrientation(a.getRotation() - prjRotation);
		background.setBounds((int) (width / 2.0f - mToolRadius), (int) (height / 2.0f - mToolRadius), (int) (width / 2.0f - mToolRadius + 2.0f * mToolRadius),
				(int) (height / 2.0f - mToolRadius + 2.0f * mToolRadius));
		final float left = (float) width / 2f - (float) (ico.getWidth() / 2);
		final float top = (float) height / 2f - (float) (ico.getHeight() / 2);

		if (pressed) {
			background.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
		} else {
			background.setState(new int[]{android.R.attr.state_enabled});
		}


		if (orientationRelativeToPrj == UtilWDYPPM.Orientation.DEFAULT) {
			if (!c.isWarning) {
				canvas.drawRect(0, 0, width, height, mPaintErrBg);
			}
			background.draw(canvas);
			canvas.drawBitmap(ico, left, top, null);
		} else {
			// save and restore surround only the rotated branch; the DEFAULT branch leaves the
			// canvas transform untouched.
			canvas.save();
			canvas.rotate(UtilWDYPPM.Orientation.getRotation(orientationRelativeToPrj), (float) (ico.getWidth() / 2) + left, (float) (ico.getHeight() / 2) + top);
			if (!c.isWarning) {
				canvas.drawRect(0, 0, width, height, mPaintErrBg);
			}
			background.draw(canvas);
			canvas.drawBitmap(ico, left, top, null);
			canvas.restore();
		}


	}

	/**
	 * Immutable per-area record built by add, holding the icon and its visibility and warning
	 * flags.
	 */
	private class IcoInfo {

		final BmpIcon ico;
		// if false, the icon only appears when its area is selected
		final boolean drawAlways;
		final boolean isWarning;


		IcoInfo(final BmpIcon ico, final boolean drawAlways, final boolean isWarning) {
			this.ico = ico;
			this.drawAlways = drawAlways;
			this.isWarning = isWarning;

			// Each construction decodes the spinner again and overwrites the outer instance's
			// shared loading bitmaps.
			final int res = R.drawable.spinner_48_outer_holo;
			mIcoLoadingBright = BmpIcon.colorBitmap(mPee.mController.getContext(), res, 0xffffffff,
					mToolRadius * 0.65f);
			mIcoLoadingDark = BmpIcon.colorBitmap(mPee.mController.getContext(), res, 0xff000000,
					mToolRadius * 0.65f);
		}

	}

}
