package de.brilaro.android_native.vut_jni.animation

/**
 * Caches per owner class, value class and scalar class what was looked up by reflection once.
 */
internal object ReflectionTables {
    private val tables = HashMap<List<Class<*>>, Any>()

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> getOrPut(owner: Class<*>, valueType: Class<*>, scalarType: Class<*>, create: () -> T): T {
        return tables.getOrPut(listOf(owner, valueType, scalarType)) { create() as Any } as T
    }
}
