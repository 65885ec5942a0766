/*
 * Builds a small vertical form for exporting a project: a file-name field above a directory
 * chooser without its own buttons. The caller checks validatePath and then reads the chosen
 * directory and name through getCurrentPath and getFileName.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.views.MVW_FileChooser;
import de.brilaro.cewe.applib.core.R;

import java.io.File;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;

public class ViewExportProject extends LinearLayout
{
	private MVW_FileChooser	mViewDc;
	private EditText			mEtFilename;
	private DTO			mProject;
	private TextView			mTvErrorName;

	public ViewExportProject(Context context, final DTO project)
	{
		super(context);
		mProject = project;
		initUI();
	}

	private void initUI()
	{
		Context context = getContext();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		mEtFilename = new EditText(context);
		mEtFilename.setHint(R.string.export_enter_name);
		// The name starts as the project's display name, falling back to an empty string, with
		// each slash turned into a hyphen, so A/B becomes A-B.
		mEtFilename.setText(mProject.get(DTDisplayName.class, "").replaceAll("/", "-"));
		addView(mEtFilename);

		mTvErrorName = new TextView(context);
		mTvErrorName.setTextColor(Color.RED);
		mTvErrorName.setVisibility(GONE);
		mTvErrorName.setTypeface(null, Typeface.BOLD);
		addView(mTvErrorName);

		mViewDc = new MVW_FileChooser(context);
		mViewDc.setButtonsVisible(false);
		mViewDc.setFocusable(true);
		mViewDc.setFocusableInTouchMode(true);
		// Focus goes to the chooser so the name field does not take focus when the view appears.
		mViewDc.requestFocus();
		mViewDc.setBackgroundColor(Color.WHITE);
		mViewDc.setTextColor(Color.BLACK);
		mViewDc.setChooseMode(0, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mViewDc, params);
	}

	public boolean validatePath()
	{
		File path = mViewDc.getCurrentPath();
		// Fails only when the chooser has no current directory; the file name is not checked here.
		if(path == null)
			return false;

		mEtFilename.getText().toString();
		return true;
	}

	public File getCurrentPath()
	{
		return mViewDc.getCurrentPath();
	}

	public String getFileName()
	{
		return mEtFilename.getText().toString();
	}
}
