/*
 * Abstracts how a data-source Id becomes a readable path string.
 */
package de.brilaro.android.views.exif;

import std.datasource.abstractions.dao.Id;

public interface IPrettyPathProvider
{
    public String getPrettyPath(Id id);
}
