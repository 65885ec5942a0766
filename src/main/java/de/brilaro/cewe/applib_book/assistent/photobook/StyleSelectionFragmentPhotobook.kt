package de.brilaro.cewe.applib_book.assistent.photobook

import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

fun InfoAssistent.setStyle(dto: DTO) {
    // Uses the third segment of the style's id as the style key.
    setStyle((dto.get(DTId::class.java).get() as Id).getSegment(2))
}
