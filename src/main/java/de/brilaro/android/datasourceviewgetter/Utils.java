/*
 * Helpers for the file browser: tinting drawable resources with source-state colors, and
 * classifying a DTO into the view type used to choose a cell. Classification checks for a null DTO
 * first, then the entry type, then, for regular files only, the mime type, which is read from the
 * DTO or guessed from its name.
 */
package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import de.brilaro.android.core.utils.BitmapFactoryCompat;
import de.brilaro.android.filepicker.R;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

public class Utils {

    /**
     * Colorize the bitmap with the color for online sources
     */
    public static Bitmap colorBitmapOnline(Context context, int idtodrawable) {
        return colorBitmap(context, idtodrawable, context.getResources().getColor(R.color.filepicker_source_online));
    }

    /**
     * Colorize the bitmap with the color for offline sources
     */
    public static Bitmap colorBitmapOffline(Context context, int idtodrawable) {
        return colorBitmap(context, idtodrawable, context.getResources().getColor(R.color.filepicker_source_offline));
    }

    /**
     * Colorize the bitmap with the color for default sources
     */
    public static Bitmap colorBitmapDefault(Context context, int idtodrawable) {
        return colorBitmap(context, idtodrawable, context.getResources().getColor(R.color.filepicker_source_default));
    }

    /**
     * Colorize the bitmap with the color for inside folder
     */
    public static Bitmap colorBitmapInFolder(Context context, int idtodrawable) {
        return colorBitmap(context, idtodrawable, context.getResources().getColor(R.color.filepicker_in_folder));
    }


    /**
     * colorizes the idtodrawable with the color
     */
    public static Bitmap colorBitmap(Context context, int idtodrawable, int color) {
        // Draws the decoded resource onto a new mutable ARGB_8888 bitmap, then multiplies it by
        // the color. In MULTIPLY mode alpha and each channel are multiplied, so transparent pixels
        // stay transparent and an opaque white pixel becomes exactly the color, e.g. 255,255,255
        // times 255,0,128 gives 255,0,128.
        Bitmap src = BitmapFactoryCompat.decodeResource(context, idtodrawable);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // The source is recycled only when mutable, since it has already been copied onto the
        // canvas.
        if (src.isMutable()) {
            src.recycle();
        }
        canvas.drawColor(color, PorterDuff.Mode.MULTIPLY);
        return result;
    }

    /**
     * A null DTO stands for an entry that is not loaded yet and maps to LoadingPage. A DTO without
     * an entry type maps to Regular.
     */
    public static IDataSourceViewGetter.ViewType getItemViewTypeEnum(DTO dataTransferObject) {
        if (dataTransferObject == null) {
            return IDataSourceViewGetter.ViewType.LoadingPage;
        }
        DTEntryType.EntryType entryType = dataTransferObject.get(DTEntryType.class, null);

        if (entryType == null) {
            return IDataSourceViewGetter.ViewType.Regular;
        }
        switch (entryType) {
            case Directory:
                return IDataSourceViewGetter.ViewType.Folder;
            case Regular:
                // A regular file whose mime type is neither Image nor Video falls through to the
                // device and link cases and is shown as Regular.
                DTMimeType.MimeType mimeType = getMimeType(dataTransferObject);
                if (mimeType == DTMimeType.MimeType.Image) {
                    return IDataSourceViewGetter.ViewType.Image;
                } else if (mimeType == DTMimeType.MimeType.Video) {
                    return IDataSourceViewGetter.ViewType.Video;
                }
            case Block:
            case CharacterDevice:
            case Pipe:
            case SymbolicLink:
            case Socket:
                return IDataSourceViewGetter.ViewType.Regular;
            default:
                return IDataSourceViewGetter.ViewType.Regular;
        }
    }

    public static DTMimeType.MimeType getMimeType(DTO dataTransferObject){
        DTMimeType.MimeType mimeType = dataTransferObject.get(DTMimeType.class, null);
        if (mimeType == null) {
            // The fallback segment is evaluated before the display-name lookup, so a DTO with no
            // stored mime type must carry an Id even when it has a display name.
            return DTMimeType.MimeType.guess(dataTransferObject.get(DTDisplayName.class, dataTransferObject.get(DTId.class, null).getLastSegment()));
        }
        return mimeType;
    }

}
