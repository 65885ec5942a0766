/*
 * Maps list positions to data-source ids, alongside the item count.
 */
package de.brilaro.android.filepicker;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public interface IAdapterId {
    int getCount();
    Result<Id, DSErr> getId(int position);
}
