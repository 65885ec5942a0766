/*
 * Carries six captured values, three paths, a PricelistResponse, an OrderingDetailsResponse and an
 * ImplArticleProvider.XtciParameters. On apply, it passes them in field order, followed by the
 * given DataSourceTransaction, to ImplArticleProvider._lambda$insertBlobs$5 and returns that
 * call's result.
 */
package de.brilaro.cewe.resources.internal;

import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PricelistResponse;

import std.Function;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public final class _$$Lambda$ImplArticleProvider$s4fQ585UMee7R6s50AU0RhvWnU4 implements Function {
    public final Path f$0;
    public final PricelistResponse f$1;
    public final Path f$2;
    public final OrderingDetailsResponse f$3;
    public final Path f$4;
    public final ImplArticleProvider.XtciParameters f$5;

    public _$$Lambda$ImplArticleProvider$s4fQ585UMee7R6s50AU0RhvWnU4(Path path, PricelistResponse pricelistResponse, Path path2, OrderingDetailsResponse orderingDetailsResponse, Path path3, ImplArticleProvider.XtciParameters xtciParameters) {
        this.f$0 = path;
        this.f$1 = pricelistResponse;
        this.f$2 = path2;
        this.f$3 = orderingDetailsResponse;
        this.f$4 = path3;
        this.f$5 = xtciParameters;
    }

    @Override // std.Function
    public final Object apply(Object obj) {
        // The argument must be a DataSourceTransaction; any other type fails the cast with a
        // ClassCastException.
        return ImplArticleProvider._lambda$insertBlobs$5(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, (DataSourceTransaction) obj);
    }
}
