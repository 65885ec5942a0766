package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

/**
 * Single stateless instance; getRotImageSize returns the result of the referenced LayoutCtl
 * lambda.
 */
public final /* synthetic */ class _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY implements ImgDimProvider {

    public static final /* synthetic */ _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY INSTANCE = new _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY();

    private /* synthetic */ _$$Lambda$LayoutCtl$5TTxeCJwx_AO9RItP76EwghbphY() {}

    @Override // de.brilaro.cewe.wdyppm.v1.ImgDimProvider
    public final Dimension getRotImageSize(Id id) throws IOException {
        // Returns the dimension computed by the referenced lambda.
        return LayoutCtl._lambda$applyTemplate$13(id);
    }
}
