package de.brilaro.cewe.prints.model;

import de.brilaro.property.DefineCollection;
import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineInteger;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyWrite;

import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * One print of a prints project: the photo, the article (format and paper), the number of copies,
 * how the photo fills the print and, once the user moved or zoomed the photo, its matrix in the
 * print.
 */
public interface Print {

    PropertyWrite<Id> resource();

    Property<String> articleId();

    @DefineInteger(value = 1, min = 1)
    PropertyWrite<Integer> quantity();

    @DefineEnum("CLASSIC")
    PropertyWrite<PrintAspectRatio> aspectRatio();

    /**
     * The photo's placement in the print as the nine values of a 3x3 matrix, row by row; null
     * when the photo is placed by its aspect ratio alone.
     */
    @DefineCollection(notNull = false)
    PropertyWrite<List<Float>> matrix();
}
