package de.brilaro.cewe.applib.core.modules.cref

import de.brilaro.cewe.xtci.CREF

/**
 * Representing CREF including optional type tag.
 *
 * @property cref representing CREF
 * @property type refers to {@link CREF_Provider}
 */
class CREF_Response(val cref: CREF, val type: String)
