package de.brilaro.android.filepicker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import std.Destroyable;
import std.None;
import std.Optional;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * Implemoment e.g. in our case a scroll list, and we can use it different places as dialog, or in the fragments.
 */
public interface IFilePicker extends Destroyable
{

	/**
	 * Defines the ways how/if the selection is started
	 */
	public enum SelectionStartMode
	{
		/**
		 * NONE means no gesture starts a selection.
		 */
		NONE,
		SINGLE_CLICK,
		LONG_PRESS;

	}

	/**
	 * Receives an empty Optional when the folder has no name.
	 */
	public interface OnChangeLocNameListener
	{
		/**
		 * Returns the current location name via String. If we are on root this method will not be called
		 *
		 * @param displayedLocationNameMaybeWillNotUse
		 * 		  (nullable) returns the name of the current folder or null
		 */
		public void onHasChangedLocName(Optional<String> displayedLocationNameMaybeWillNotUse);
	}

	/**
	 * The Id may be empty, for example when the picker is not inside any folder.
	 */
	public interface OnChangeIdListener
	{
		/**
		 * Returns the current id of the folder can be used for save it somewhere
		 *
		 * @param iSource
		 * 		  {@link ISourceManager.ISource}
		 * @param id
		 * 		  (nullable) {@link Id}
		 */
		public void onHasChangedId(ISourceManager.ISource iSource,
								   Optional<Id> id);
	}

	/**
	 * Executes an action when a DTO file is clicked
	 */
	public interface OnClickListener
	{
		/**
		 * Executes a action when a file is clicked
		 *
		 * @param iSource
		 * 		  {@link de.brilaro.android.sourcemanager.ISourceManager.ISource}
		 * @param DTO
		 * 		  {@link DTO}
		 * @param view
		 * 		  {@link View}
		 */
		public void onHasClickedFile(ISourceManager.ISource iSource,
									 DTO DTO,
									 View view);
	}

	public interface OnDoubleClickListener
	{
		public void onDoubleClick(ISourceManager.ISource source,
								  DTO DTO,
								  View view);
	}

	public interface OnLongPressListener
	{
		/**
		 * Executes a action when you long pressed a file
		 *
		 * @param iSource
		 * 		  {@link de.brilaro.android.sourcemanager.ISourceManager.ISource}
		 * @param DTO
		 * 		  {@link DTO}
		 * @param view
		 * 		  {@link View}
		 */
		public void onHasLongPressed(ISourceManager.ISource iSource,
									 DTO DTO,
									 View view);


		/**
		 * Fired when the finger lifts after a long press that onHasLongPressed already reported,
		 * with the same entry.
		 */
		public void onUpAfterLongPress(ISourceManager.ISource iSource,
									   DTO DTO,
									   View view);
	}

	public static interface OnHasFilesChangedListener
	{
		/**
		 * Passes true when the current location now has at least one file, false when it has none.
		 */
		public void onHasFilesChanged(boolean hasFiles);
	}

	/**
	 * Our baggage, that we need for loading an location
	 */
	public static class LocationSettings implements Serializable
	{

		/**
		 * Can be the last visible or saved interesting file
		 */
		private final Id firstVisibleFile;
		private final String sourceId;


		/**
		 * The Directory of the folder we are so get displayed maybe an sub or the only displayed folder
		 */
		private final Id directory;
		/**
		 * The Root directory of the folder we are get displayed
		 */
		private final Id rootDirectory;

		/**
		 * If we are on the sources location instead of a folder
		 */
		private boolean isSourcesLocation = false;

		/**
		 * Reverses asBundle, so the key names "sourceId", "dir", "fvf", "root" and
		 * "isSourcesLocation" must stay identical in both methods.
		 */
		public LocationSettings(Bundle bundle)
		{
			// Every key is optional; a missing or unparsable entry leaves the matching field null,
			// and sourceId may be null here although the other constructors reject a null one.
			String id = bundle.getString("sourceId");
			if( id != null )
			{
				sourceId = id;
			}
			else
			{
				sourceId = null;
			}
			String dir = bundle.getString("dir");
			if( dir != null )
			{
				// A string that Id.parse cannot read yields an empty Optional, so directory ends
				// up null rather than the constructor failing.
				Optional<Id> optToId = Id.parse(dir);
				directory = optToId.asNullable();
			}
			else
			{
				directory = null;
			}
			String fvf = bundle.getString("fvf");
			if( fvf != null )
			{
				Optional<Id> optToId2 = Id.parse(fvf);
				firstVisibleFile = optToId2.asNullable();
			}
			else
			{
				firstVisibleFile = null;
			}
			String root = bundle.getString("root");
			if( root != null )
			{
				Optional<Id> optToId3 = Id.parse(root);
				rootDirectory = optToId3.asNullable();
			}
			else
			{
				rootDirectory = null;
			}
			// Stored as an int because asBundle writes 1 or 0; any positive value counts as true,
			// and a missing key falls back to 0, which is false.
			int isSourcesLocation = bundle.getInt("isSourcesLocation", 0);
			if( isSourcesLocation > 0 )
			{
				this.isSourcesLocation = true;
			}
			else
			{
				this.isSourcesLocation = false;
			}

		}

		/**
		 * Only sourceId is required; each empty Optional is stored as a null field, and
		 * isSourcesLocation keeps its default of false.
		 */
		public LocationSettings(String sourceId,
								Optional<Id> directory,
								Optional<Id> firstVisibleFile,
								Optional<Id> rootDirectory)
		{
			Objects.requireNonNull(sourceId, "SourceId can't be null!");
			this.sourceId = sourceId;
			this.directory = directory.asNullable();
			this.firstVisibleFile = firstVisibleFile.asNullable();
			this.rootDirectory = rootDirectory.asNullable();
		}


		public String getSourceId()
		{
			return sourceId;
		}


		public boolean isSourcesLocation()
		{
			return isSourcesLocation;
		}

		public void setSourcesLocation(boolean sourcesLocation)
		{
			isSourcesLocation = sourcesLocation;
		}

		/**
		 * Wraps the nullable field again, so a null directory reads back as an empty Optional,
		 * assuming Optional.some accepts null.
		 */
		public Optional<Id> getDirectory()
		{
			return Optional.some(directory);
		}

		public Optional<Id> getFirstVisibleFile()
		{
			return Optional.some(firstVisibleFile);
		}

		public Optional<Id> getRoot()
		{
			return Optional.some(rootDirectory);
		}

		/**
		 * Nullable Ids are passed through Optional.some so the main constructor can store them as
		 * nulls again.
		 */
		public LocationSettings(String sourceId,
								Id directory,
								Id firstVisibleFile,
								Id rootDirectory)
		{
			this(sourceId, Optional.some(directory), Optional.some(firstVisibleFile), Optional.some(rootDirectory));
		}

		public LocationSettings(ISourceManager.ISource source,
								Id directory,
								Id firstVisibleFile,
								Id rootDirectory)
		{
			// Fails on a null source before the sourceId check runs, because source.getId() is
			// called first.
			this(source.getId(), Optional.some(directory), Optional.some(firstVisibleFile), Optional.some(rootDirectory));
		}

		/**
		 * Leaves a key out when its field is null so the Bundle constructor restores it as null;
		 * the flag is always written, as 1 or 0.
		 */
		public Bundle asBundle()
		{
			Bundle bundle = new Bundle();
			if( sourceId != null )
			{
				bundle.putString("sourceId", sourceId);
			}
			if( directory != null )
			{
				// Ids travel as their JSON form, which Id.parse reads back on restore.
				bundle.putString("dir", directory.toJson());
			}

			if( firstVisibleFile != null )
			{
				bundle.putString("fvf", firstVisibleFile.toJson());
			}

			if( rootDirectory != null )
			{
				bundle.putString("root", rootDirectory.toJson());
			}
			bundle.putInt("isSourcesLocation", isSourcesLocation ? 1 : 0);
			return bundle;
		}

	}

	/**
	 * Return the Root view of this File picker get displayed
	 *
	 * @return {@link android.view.View}
	 */
	public View getView();

	/**
	 * This should reload the current folder both via DataSource/SourceManager Notification
	 */
	public void notifyDataSetChanged();

	/**
	 * Loads a new Location into this FilePicker
	 *
	 * @param locationSettings
	 * 		  {@link LocationSettings}
	 */
	public void load(LocationSettings locationSettings);

	/**
	 * Returns the current selection observer
	 */
	public IFileSelection getSelection();

	/**
	 * Selects all entries in the current location
	 *
	 * @return a {@link Task} with the affected entries
	 */
	public Task<List<DTOContainer>> selectAllInCurrentLocation();

	/**
	 * Deselect all entries in the current location
	 *
	 * @return a {@link Task} with the affected entries
	 */
	public Task<List<DTOContainer>> deselectAllInCurrentLocation();


	/**
	 * Takes the config filter mime type for the data source also selects its own one.
	 *
	 * @param mimeType
	 * 		  to select
	 */
	public void setFilterMimeType(DTMimeType.MimeType.Filter mimeType);

	/**
	 * Tells us if we the ability to go up
	 *
	 * @return boolean
	 */
	public boolean canGoUp();

	/**
	 * Goes 'up' in the file system tree (just one level)
	 *
	 * @return {@link Task}
	 */
	public Task<None> goUp();

	/**
	 * Returns the Id of the folder that is displayed on the current view.
	 *
	 * @return {@link Id}
	 */
	public Optional<Id> getCurrentLocation();

	/**
	 * Matches the last value given to OnHasFilesChangedListener.
	 */
	public boolean currentLocationHasFiles();

	/**
	 * Empty until a location has been loaded.
	 */
	public Optional<LocationSettings> getLocationSettings();

	public void setLoadingAlpha(float loadingAlpha);

	public void setLoadingDrawable(Drawable loadingDrawable);

	public void setLoadingTextColor(int argb);

	/**
	 * Register on the FilePicker a listener that his informed if the current location has files or not
	 *
	 * @param onHasFilesChangedListener
	 * 		  the listener to inform
	 */
	public OnHasFilesChangedListener registerOnHasFilesChangedListener(OnHasFilesChangedListener onHasFilesChangedListener);

	/**
	 * Each register method returns a listener, so callers can keep the returned value and compare
	 * it with the one they passed.
	 */
	public OnLongPressListener registerOnLongPressListener(OnLongPressListener onLongPressListener);

	/**
	 * Registers your OnChangeLocNameListener in the picker does, you can run additionally code or do something with the
	 * given location name
	 */
	public OnChangeLocNameListener registerOnChangeLocNameListener(OnChangeLocNameListener onChangeLocNameListener);

	/**
	 * Notified whenever the displayed folder changes, so its Id can be saved and later reloaded
	 * through LocationSettings.
	 */
	public OnChangeIdListener registerOnChangeIdListener(OnChangeIdListener onChangeIdListener);

	/**
	 * Registers an onClickListener if we click on an file gets his callback within the given listener
	 *
	 * @param onClickListener
	 * 		  the listener that implements {@link OnClickListener} for callback
	 */
	public OnClickListener registerOnClickListener(OnClickListener onClickListener);


	/**
	 * Double clicks are reported here apart from the single-click OnClickListener.
	 */
	public OnDoubleClickListener registerOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener);

	/**
	 * Returns the internal MVW_ScrollView callback which can be used to process the drag and drop data (or to add a
	 * onClickListener for each item in the grid).
	 */
	public MVW_BasicScrollList getScrollListForDnD();

}
