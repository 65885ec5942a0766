package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.UtilBitmap;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * The plain bitmap loaders of a look and feel. EXACT decodes the entry itself, at its full size
 * and without any cached preview, and hands the decoded bitmap to the look and feel.
 */
public final class StandardBitmapLoader implements BitmapLookAndFeel.BitmapLoader {

    public static final StandardBitmapLoader EXACT = new StandardBitmapLoader();

    private StandardBitmapLoader() {
    }

    @Override
    public BitmapLookAndFeel.CacheUsage getCacheUsage() {
        return BitmapLookAndFeel.CacheUsage.Ignored;
    }

    @Override
    public Path onPrepareCache(BitmapLookAndFeel<?> lookAndFeel, DataSourceTransaction transaction, Id id,
            DataSourceTransaction cacheTransaction) {
        // nothing is read from or written to the cache
        return null;
    }

    @Override
    public BitmapLookAndFeel.AdvancedBitmapResult onLoad(BitmapLookAndFeel<?> lookAndFeel, DataSourceTransaction transaction, Id id,
            DataSourceTransaction cacheTransaction, Path cachePath) {
        Result<Result<IBitmap, DecErr>, DSErr> read = DS.read(transaction, id,
                in -> Result.ok(UtilBitmap.decodeBitmap(lookAndFeel.getGraphics(), in)));
        if (read.hasErr()) {
            return BitmapLookAndFeel.AdvancedBitmapResult.failed(read.getErr());
        }
        Result<IBitmap, DecErr> decoded = read.get();
        if (decoded.hasErr()) {
            return BitmapLookAndFeel.AdvancedBitmapResult.failed(decoded.getErr());
        }
        IBitmap bitmap = decoded.get();
        Result<IBitmap, DecErr> raster = lookAndFeel.execute(bitmap);
        if (raster.hasErr() || raster.get() != bitmap) {
            bitmap.destroy();
        }
        if (raster.hasErr()) {
            return BitmapLookAndFeel.AdvancedBitmapResult.failed(raster.getErr());
        }
        return BitmapLookAndFeel.AdvancedBitmapResult.ok(raster.get());
    }
}
