/*
 * Extends BasicTemplate by keeping the design document that its placeholders came from, so a
 * chosen template leads back to its design.
 */
package de.brilaro.cewe.applib.calendar.ui.task.util

import de.brilaro.cewe.cwImageAssigner.BasicPlaceholder
import de.brilaro.cewe.cwImageAssigner.BasicTemplate
import de.brilaro.cewe.svg_designs.elements.DesignDocument

class ChooseBestLayoutTemplate(placeholders: List<BasicPlaceholder>, val design: DesignDocument): BasicTemplate<BasicPlaceholder>(placeholders)
