/*
 * Horizontal info bar that shows position, size, rotation and resolution readouts for the area
 * being edited. Each readout is a ViewsInfo group whose splitter, icon, optional title, value text
 * and optional extra view are appended straight into this layout, so the order of the addInfo
 * calls fixes the on-screen order. setInfoType first hides every group and then shows a chosen
 * subset, with a splitter before each shown group except the first. setInfoAreaImage fills in the
 * values, and setWarningResState colours the resolution value and sets its warning icon.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;

import java.util.ArrayList;

/**
 * View which displays the current information (type of tool/values
 * size,position,rotation).
 * 
 */
public class ViewBarInfo extends LinearLayout
{
	
	/**
	 * Text colours that setWarningResState applies to the resolution value at LOW and MEDIUM
	 * quality.
	 */
	public final static int WARNING_RED_COLOR = 0xffc0002a;
	public final static int WARNING_YELLOW_COLOR = 0xffe9dc21;
	
	private ViewsInfo mInfoPosition, mInfoSize, mInfoRotation, mInfoResolution;
	/**
	 * Every group created through addInfo, in creation order; setInfoType hides all of them before
	 * showing a subset.
	 */
	private ArrayList<ViewsInfo> mInfoViews;
	private ImageView mIvWarning;
	
	/**
	 * Constructor.
	 * 
	 * @param pContext
	 */
	public ViewBarInfo(Context pContext)
	{
		super(pContext);
		setGravity(Gravity.CENTER_VERTICAL);
		
		mInfoViews = new ArrayList<ViewsInfo>();
		mInfoPosition = addInfo(null, R.drawable.icons_infobar_move, null);
		mInfoSize = addInfo(R.string.pb_infobar_size_label,
				R.drawable.icons_infobar_size, null);
		mInfoRotation = addInfo(null, R.drawable.icons_infobar_rotation, null);
		
		// The warning icon is built before the resolution group so it can be passed in as that
		// group's extra view, which places it right after the resolution value. It starts hidden
		// and is capped at 24dp.
		mIvWarning = new ImageView(pContext);
		mIvWarning.setAdjustViewBounds(true);
		mIvWarning.setVisibility(View.GONE);
		mIvWarning.setMaxWidth(UIProperties.dipToPix(24));
		mIvWarning.setMaxHeight(UIProperties.dipToPix(24));
		
		mInfoResolution = addInfo(R.string.pb_infobar_resolution,
				R.drawable.icons_infobar_dpi, mIvWarning);
		
	}
	
	/**
	 * Creates the 2dp grey vertical divider with an 8dp margin on each side and adds it at the
	 * current end of this layout straight away.
	 */
	private View createLine()
	{
		int colorLine = 0xff686868;
		int width = UIProperties.dipToPix(2);
		int margin = UIProperties.dipToPix(8);
		LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		View v = new View(getContext());
		v.setBackgroundColor(colorLine);
		addView(v, lp);
		return v;
	}
	
	/**
	 * The views are added to the layout inside the ViewsInfo constructor; this method only records
	 * the group so setInfoType can hide it later.
	 */
	public ViewsInfo addInfo(Integer pResTitle, int pResIcon, View pAdditional)
	{
		ViewsInfo info = new ViewsInfo(pResTitle, pResIcon, pAdditional);
		mInfoViews.add(info);
		return info;
	}
	
	/**
	 * Inner class because it adds its views to the enclosing bar. textTitle and additional stay
	 * null when no title resource or extra view was given.
	 */
	public class ViewsInfo
	{
		public View splitter;
		public ImageView icon;
		public TextView textTitle;
		public TextView textContent;
		public View additional;
		/**
		 * Remembers the splitter choice from the last show(boolean) call so that show() can
		 * restore it.
		 */
		public boolean mShowSplitter;
		
		public ViewsInfo(Integer pResTitle, int pResIcon, View pAdditional)
		{
			additional = pAdditional;
			Context context = getContext();
			int iconSize = UIProperties.dipToPix(30);
			int separatorSize = UIProperties.dipToPix(5);
			
			mShowSplitter = false;
			splitter = createLine();
			// The splitter is created first so it sits to the left of the icon, and it starts
			// hidden; setInfoType decides when it appears.
			splitter.setVisibility(View.GONE);
			
			icon = new ImageView(context);
			icon.setAdjustViewBounds(true);
			icon.setImageResource(pResIcon);
			LayoutParams lp = new LayoutParams(iconSize, iconSize);
			lp.leftMargin = separatorSize;
			lp.rightMargin = separatorSize;
			addView(icon, lp);
			
			if (pResTitle != null)
			{
				textTitle = new TextView(context);
				textTitle.setGravity(Gravity.RIGHT);
				textTitle.setText(pResTitle.intValue());
				LayoutParams lp2 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp2.rightMargin = UIProperties.dipToPix(2);
				addView(textTitle, lp2);
			}
			
			textContent = new TextView(context);
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.rightMargin = separatorSize;
			addView(textContent, lp2);
			
			if (pAdditional != null)
			{
				LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp3.rightMargin = separatorSize;
				addView(pAdditional, lp3);
			}
		}
		
		public void setIcon(int pResIcon)
		{
			icon.setImageResource(pResIcon);
		}
		
		public void setText(String pString)
		{
			textContent.setText(pString);
		}
		
		public void hide()
		{
			if (splitter != null) splitter.setVisibility(View.GONE);
			if (icon != null) icon.setVisibility(View.GONE);
			if (textTitle != null) textTitle.setVisibility(View.GONE);
			if (textContent != null) textContent.setVisibility(View.GONE);
			if (additional != null) additional.setVisibility(View.GONE);
		}
		
		public void show()
		{
			show(mShowSplitter);
		}
		
		/**
		 * Also makes the extra view visible, for example the resolution warning icon, whatever
		 * state setWarningResState last left it in.
		 */
		public void show(boolean showSplitter)
		{
			mShowSplitter = showSplitter;
			if (showSplitter) splitter.setVisibility(View.VISIBLE);
			else splitter.setVisibility(View.GONE);
			
			if (icon != null) icon.setVisibility(View.VISIBLE);
			if (textTitle != null) textTitle.setVisibility(View.VISIBLE);
			if (textContent != null) textContent.setVisibility(View.VISIBLE);
			if (additional != null) additional.setVisibility(View.VISIBLE);
		}
		
		public void setTextColor(int pColor)
		{
			textContent.setTextColor(pColor);
		}
	}
	
	/**
	 * Sets all needed information to display.
	 * 
	 * @param pXMM
	 *            X/Y pos.
	 * @param pYMM
	 * @param pWidthMM
	 *            Image Width/Height.
	 * @param pHeightMM
	 * @param pRotationDegree
	 *            Rotation in degree.
	 */
	public void setInfoAreaImage(double pXMM, double pYMM, double pWidthMM,
			double pHeightMM, int pRotationDegree, Integer pCurDpi,
			boolean pFinishedModifyingFirst)
	{
		// Values are divided by 10 and formatted with one decimal in the default locale, so 125.0
		// becomes 12.5.
		mInfoPosition.setText(getResources().getString(
				R.string.pb_infobar_positions,
				String.format("%.1f", pXMM / 10d),
				String.format("%.1f", pYMM / 10d)));
		
		mInfoSize.setText(getResources().getString(
				R.string.pb_infobar_size,
				String.format("%.1f", pWidthMM / 10d),
				String.format("%.1f", pHeightMM / 10d)));
		
		mInfoRotation.setText(getResources().getString(
				R.string.pb_infobar_rotation, pRotationDegree));
		
		// A non-null dpi shows the resolution group with its stored splitter choice, even if the
		// last setInfoType did not select it; null hides the group.
		if (pCurDpi != null)
		{
			mInfoResolution.show();
			mInfoResolution
					.setText(" " + pCurDpi + " " + getContext().getString(R.string.pb_infobar_resolution_unit));
		} else mInfoResolution.hide();
	}
	
	/**
	 * Set the info values without a resolution.
	 * 
	 * @param pXMM
	 *            X/Y pos.
	 * @param pYMM
	 * @param pWidthMM
	 *            Image Width/Height.
	 * @param pHeightMM
	 * @param pRotationDegree
	 *            Rotation in Degree
	 */
	public void setInfoArea(double pXMM, double pYMM, double pWidthMM,
			double pHeightMM, int pRotationDegree, boolean pFinishedModifyingFirst)
	{
		setInfoAreaImage(pXMM, pYMM, pWidthMM, pHeightMM, pRotationDegree, null,
				pFinishedModifyingFirst);
	}
	
	/**
	 * LOW selects the warning icon and red text, and MEDIUM selects the active warning icon and
	 * yellow text. Any other value, including null, hides the icon and resets the text to black.
	 */
	public void setWarningResState(AreaHelper.ResQuality pResQuality)
	{
		mIvWarning.setVisibility(View.VISIBLE);
		if (pResQuality == AreaHelper.ResQuality.LOW)
		{
			mIvWarning
					.setImageResource(R.drawable.uis_editor_ico_tool_warning);
			mInfoResolution.setTextColor(ViewBarInfo.WARNING_RED_COLOR);
		} else if (pResQuality == AreaHelper.ResQuality.MEDIUM)
		{
			mIvWarning
					.setImageResource(R.drawable.uis_editor_ico_tool_warning_active);
			mInfoResolution.setTextColor(ViewBarInfo.WARNING_YELLOW_COLOR);
		} else
		{
			mIvWarning.setVisibility(View.GONE);
			mInfoResolution.setTextColor(Color.BLACK);
		}
	}
	
	public void setInfoType(AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType pType)
	{
		for (ViewsInfo vi : mInfoViews)
		{
			vi.hide();
		}
		
		// Switching on a null type throws NullPointerException. INNER_MATRIX and SCALE show the
		// same three groups, and only the first shown group has no splitter.
		switch (pType)
		{
		case INNER_MATRIX:
			mInfoPosition.show(false);
			mInfoSize.show(true);
			mInfoResolution.show(true);
			break;
		case ROTATION:
			mInfoRotation.show(false);
			break;
		case SCALE:
			mInfoPosition.show(false);
			mInfoSize.show(true);
			mInfoResolution.show(true);
			break;
		case MOVE:
			mInfoPosition.show(false);
			break;
		default:
			break;
		}
	}
	
	public void setInfoType(ViewsInfo... pViews)
	{
		for (ViewsInfo vi : mInfoViews)
		{
			vi.hide();
		}
		// The first listed group gets no splitter and each later one does, so dividers appear only
		// between shown groups.
		boolean first = true;
		for (ViewsInfo vi : pViews)
		{
			vi.show(!first);
			first = false;
		}
	}
	
}
