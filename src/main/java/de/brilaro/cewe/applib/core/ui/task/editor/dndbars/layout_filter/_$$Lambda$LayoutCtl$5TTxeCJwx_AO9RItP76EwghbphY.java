package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

/**
 * Single stateless instance; getRotImageSize runs the referenced LayoutCtl lambda for its side
 * effects.
 */
public final /* synthetic */ class _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY implements ImgDimProvider {

    public static final /* synthetic */ _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY INSTANCE = new _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY();

    private /* synthetic */ _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY() {}

    @Override // de.brilaro.cewe.wdyppm.v1.ImgDimProvider
    public final Dimension getRotImageSize(Id id) throws IOException {
        LayoutCtl._lambda$applyTemplate$13(id);
        // Always returns null, so callers get no dimension from this provider.
        return null;
    }
}
