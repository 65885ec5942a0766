package de.brilaro.cewe.grendelppm.util

import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType

/**
 * The union of the bounds of the given planes of the group, as [Group.getPlaneBounds].
 */
fun getPlaneBounds(group: Group, vararg planeTypes: PlaneType): vec4d = group.getPlaneBounds(*planeTypes)
