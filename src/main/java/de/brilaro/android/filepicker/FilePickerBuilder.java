/*
 * Collects settings for a file picker and builds an ImplFilePickerBasic from them. Defaults are a
 * centered grid for the root view, a horizontal scroll list for files, selection start mode NONE
 * and no file selection. Setters return the builder for chaining; each build call makes a new
 * picker from the current settings.
 */
package de.brilaro.android.filepicker;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.views.IBitmapInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class FilePickerBuilder {
   private final ContextProvider mController;
   /**
    * Providers only accumulate; the same list is handed to every picker this builder builds.
    */
   private List<IBitmapInfoProvider> mBitmapInfoProviders = new ArrayList();
   private FilePickerSettings.ViewTypeRoot mViewTypeRoot = (new FilePickerSettings.VTR_CenteredGrid.Builder()).create();
   private FilePickerSettings.ViewTypeFiles mViewTypeFiles = (new FilePickerSettings.VTF_ScrollListHorz.Builder()).create();
   private IFileSelection mSelection;
   private IFilePicker.SelectionStartMode mSelectionStartMode;
   private ServicePermissions<?> mServicePermissions;

   public FilePickerBuilder(ContextProvider com, ServicePermissions<?> servicePermissions) {
      this.mSelectionStartMode = IFilePicker.SelectionStartMode.NONE;
      this.mController = com;
      this.mServicePermissions = servicePermissions;
   }

   public FilePickerBuilder addBitmapInfoProvider(IBitmapInfoProvider prov) {
      this.mBitmapInfoProviders.add(prov);
      return this;
   }

   public FilePickerBuilder setViewTypeRoot(FilePickerSettings.ViewTypeRoot vt) {
      this.mViewTypeRoot = vt;
      return this;
   }

   public FilePickerBuilder setViewTypeFiles(FilePickerSettings.ViewTypeFiles vtf) {
      this.mViewTypeFiles = vtf;
      return this;
   }

   public FilePickerBuilder setFileSelection(IFileSelection selection) {
      this.mSelection = selection;
      return this;
   }

   public FilePickerBuilder setSelectionStartMode(IFilePicker.SelectionStartMode mode) {
      this.mSelectionStartMode = mode;
      return this;
   }

   public IFilePicker build() {
      // The selection is null unless setFileSelection was called.
      ImplFilePickerBasic picker = new ImplFilePickerBasic(this.mController, this.mServicePermissions, this.mViewTypeRoot, this.mViewTypeFiles, this.mSelection);
      picker.addBitmapInfoProvider(this.mBitmapInfoProviders);
      // Providers and start mode are applied after construction rather than passed to the
      // constructor.
      picker.setSelectionStartMode(this.mSelectionStartMode);
      return picker;
   }
}
