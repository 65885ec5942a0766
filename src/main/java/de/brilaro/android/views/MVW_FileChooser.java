/*
 * A vertical directory browser: a bold path label on top, a grid of folder and file icons in the
 * middle, and a right-aligned row of Cancel and Select buttons that callers wire up through the
 * getters. A click on a grid cell goes to the listener set in the constructor. A directory goes to
 * changeDir, which builds, filters and sorts the listing and hands it to DirAdapter. A file goes
 * to pressFile, which records it and keeps its cell highlighted. setChooseMode sets which files
 * appear and re-lists the current directory so the filter applies at once.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.widgets.MVW_GridVertFixedSize;
import de.brilaro.android.views.filepicker.IconFactory;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MVW_FileChooser extends LinearLayout {
	private MVW_GridVertFixedSize mViewGrid;
	private TextView mCurrentFolderView;
	private Bitmap mBitmapIconFileEnabled;
	private Bitmap mBitmapIconFilePressed;
	private Bitmap mBitmapIconFolderEnabled;
	private Bitmap mBitmapIconFolderPressed;
	private Button mCancel, mChoose;
	private int mColorPressedState;
	private int mTextColor;
	private int mMaxFolderWidth;
	private File mCurrentPath;
	private File mCurrentFile;
	private DirAdapter mDirAdapter;
	private int mMode; // 1: files are listed too, otherwise only directories
	private String mExtensionFile;
	private boolean mShowHidden;
	/**
	 * Cell of the chosen file, kept pressed until the next grid click releases it.
	 */
	private ViewIconTextFixedWidth mViewSelected;
	private int mMaxWidth=Integer.MAX_VALUE;
	private int mMaxHeight=Integer.MAX_VALUE;
	
	public MVW_FileChooser(Context context) {
		this(context, null);
	}

	public MVW_FileChooser(Context context, String path) {
		super(context);
		// When no path is passed, nothing is listed until changeDir or setChooseMode is called.
		mCurrentPath = Environment.getExternalStorageDirectory();

		mColorPressedState = 0xff1A667E;

		mTextColor = 0xff000000;
		setOrientation(LinearLayout.VERTICAL);

		int maxFileLength = UIProperties.dipToPix(100);
		// Folder labels get 75% of the cell size, for example 75 dp worth of pixels for a 100 dp
		// cell.
		mMaxFolderWidth = (int) (0.75 * maxFileLength);

		mViewGrid = new MVW_GridVertFixedSize(context);
		mViewGrid.setDesiredSize(maxFileLength, maxFileLength);
		mViewGrid.setChildrenClickable(true);
		mViewGrid.getClickedHandler().registerListner(new MCSHClicked.MCSHClickedListener() {

			@Override
			public void onClicked(View view, int index) {
				// Clears the previous file highlight first, so only the most recently chosen file
				// stays pressed.
				if(mViewSelected != null) {
					mViewSelected.setKeepPressed(false);
					mViewSelected.invalidate();
				}

				// Grid positions map straight onto the adapter list, because the grid is backed by
				// mDirAdapter.
				File temp = (File) mDirAdapter.getItem(index);

				if(temp.isDirectory()) {
					changeDir(temp);
				} else {
					pressFile(temp);
				}
			}
		});
		mCurrentFolderView = new TextView(context);
		mCurrentFolderView.setSingleLine(true);
		mCurrentFolderView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mCurrentFolderView.setTypeface(Typeface.DEFAULT_BOLD);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.leftMargin = UIProperties.GetPadding();
		param.rightMargin = UIProperties.GetPadding();
		addView(mCurrentFolderView, param);

		param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.topMargin = UIProperties.GetMargin();
		addView(mViewGrid, param);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// setButtonsVisible finds this row by id 3, so both places must use the same id.
		buttons.setId(3);
		buttons.setGravity(Gravity.RIGHT);
		LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param2.rightMargin = UIProperties.dipToPix(8);
		int buttonwidth = UIProperties.dipToPix(80);

		mCancel = new Button(context);
		mCancel.setText(R.string.view_dirchooser_cancel);
		mCancel.setMinWidth(buttonwidth);
		buttons.addView(mCancel, param2);
		mChoose = new Button(context);
		mChoose.setText(R.string.view_dirchooser_select);
		mChoose.setMinWidth(buttonwidth);
		buttons.addView(mChoose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mDirAdapter = new DirAdapter();
		mViewGrid.setAdapter(mDirAdapter);
		
		mBitmapIconFolderEnabled = IconFactory.createIcon(context, UIProperties.dipToPix(60), 0xffffffff, R.drawable.ic_action_collection);
		mBitmapIconFolderPressed = IconFactory.createIcon(context, UIProperties.dipToPix(60), mColorPressedState, R.drawable.ic_action_collection);
		mBitmapIconFileEnabled = IconFactory.createIcon(context, UIProperties.dipToPix(60), 0xffffffff, R.drawable.ic_action_copy);
		mBitmapIconFilePressed = IconFactory.createIcon(context, UIProperties.dipToPix(60), mColorPressedState, R.drawable.ic_action_copy);
	
		if(path != null) {
			changeDir(new File(path));
		}
	}

	public void setButtonsVisible(boolean visible) {
		LinearLayout buttons = (LinearLayout) findViewById(3);
		if(visible) {
			buttons.setVisibility(VISIBLE);
		} else {
			buttons.setVisibility(GONE);
		}
	}

	public void setChooseMode(int mode, String extensionOnlyFile){
		mMode = mode;
		mExtensionFile = extensionOnlyFile;
		// Re-lists mCurrentPath so the new mode and extension take effect immediately.
		changeDir(mCurrentPath);
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
		mCurrentFolderView.setTextColor(color);
	}

	public File getCurrentPath() {
		return mCurrentPath;
	}
	
	public File getCurrentFile(){
		return mCurrentFile;
	}

	public void setMaxWidth(int width) {
		mMaxWidth = width;
	}
	
	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	public Button getButtonCancel() {
		return mCancel;
	}

	public Button getButtonSelect() {
		return mChoose;
	}

	/**
	 * Backs the grid with the list built by changeDir; update replaces the whole list and triggers
	 * a redraw.
	 */
	private class DirAdapter extends BaseAdapter {
		private List<File> mFiles = new ArrayList<File>(0);

		public void update(List<File> files) {
			mFiles = files;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views always come from this adapter, so the cast holds.
			ViewIconTextFixedWidthFileChoose viewitem = (ViewIconTextFixedWidthFileChoose) convertView;
			File f = mFiles.get(position);

			if(viewitem == null) {
				// New cells start with folder icons; the icons are reset below for every position
				// anyway.
				viewitem = new ViewIconTextFixedWidthFileChoose(getContext(), mBitmapIconFolderEnabled, mBitmapIconFolderPressed, mMaxFolderWidth, 2);
				String name = f.getName();
				boolean dir = f.isDirectory();
				Log.w(DirAdapter.class, "File: " + name + " eh um dir? " + dir);
				viewitem.setTextColor(mTextColor, mColorPressedState);
			}

			// Icons are set on every call because a recycled cell may last have shown the other
			// kind of entry.
			if(f.isDirectory()) {
				viewitem.setIconEnabled(mBitmapIconFolderEnabled);
				viewitem.setIconPressed(mBitmapIconFolderPressed);
			} else {
				viewitem.setIconEnabled(mBitmapIconFileEnabled);
				viewitem.setIconPressed(mBitmapIconFilePressed);
			}
			viewitem.setText(f.getName());

			return viewitem;
		}

	}

	public void changeDir(File path) {

		// For a ".." entry, the parent is the directory it was listed in, so the grandparent is
		// the level above. For example, new File("/a/b", "..") leads to /a.
		if(path.getName().equals("..") && !path.getParentFile().equals("/")) {
			mCurrentPath = path.getParentFile().getParentFile();
		} else {
			mCurrentPath = path;
		}

		mCurrentFolderView.setText(mCurrentPath.getAbsolutePath());
		ArrayList<File> fileList = new ArrayList<File>();
		// Only directories that have a parent get a ".." entry.
		if(mCurrentPath.getParentFile() != null)
			fileList.add(new File(mCurrentPath, ".."));

		// listFiles returns null for an unreadable directory, and the list then holds at most
		// "..".
		File[] array = mCurrentPath.listFiles();
		File f;
		if(array != null) {
			for(int i = 0; i < array.length; i++) {
				f = array[i];
				// Directories always pass this check. In mode 1, files are kept when no extension
				// is set or when the extension matches. Every other mode drops all files.
				if(!f.isDirectory()) {
					switch (mMode) {
						case 1:
							if (mExtensionFile != null && mExtensionFile != null && !UtilFile.getExt(f.getName()).equals(mExtensionFile)){
								continue;
							}
							break;
						default:
							continue;
					}					
				}
				// mShowHidden is never set in this class, so it stays false and hidden entries are
				// dropped.
				if(!mShowHidden && f.isHidden())
					continue;
				fileList.add(array[i]);
			}
		}
		// Puts ".." first when it is the first argument and orders the rest by lower-cased name.
		Collections.sort(fileList, new Comparator<File>() {

			@Override
			public int compare(File first, File second) {
				String path0 = first.getName();
				String path1 = second.getName();
				if(path0.equals("..")) {
					return -1;
				}
				path0 = path0.toLowerCase();
				path1 = path1.toLowerCase();
				return (path0.compareTo(path1));
			}
		});

		mDirAdapter.update(fileList);
	}

	/**
	 * Shows the chosen file's full path in the label, and getCurrentFile returns it from now on.
	 */
	private void pressFile(File file) {
		mCurrentFolderView.setText(file.getAbsolutePath());
		mCurrentFile = file;
		// The grid's pressed view is the cell just clicked; it stays highlighted until the
		// listener releases it.
		mViewSelected = (ViewIconTextFixedWidth) mViewGrid.getPressedView();
		if(mViewSelected != null) {
			mViewSelected.setKeepPressed(true);
		}
	}

	/**
	 * Adds icon setters so a recycled cell can switch between folder and file bitmaps.
	 */
	class ViewIconTextFixedWidthFileChoose extends ViewIconTextFixedWidth {

		public ViewIconTextFixedWidthFileChoose(Context context, Bitmap bmpEnabled, Bitmap bmpPressed, int fixedWidth, int labelLines) {
			super(context, bmpEnabled, bmpPressed, fixedWidth, labelLines);
		}

		public void setIconEnabled(Bitmap enabled) {
			mIconEnabled = enabled;
		}

		public void setIconPressed(Bitmap pressed) {
			mIconPressed = pressed;
		}

	}
}
