package de.brilaro.cewe.grendelppm.context.bindings.cache

/**
 * The resources that failed to load while rendering, by id.
 */
class RenderError(val errorsById: List<Pair<String, Throwable>>) :
    Exception("failed to load ${errorsById.joinToString { it.first }}", errorsById.firstOrNull()?.second) {

    val errors: List<Throwable>
        get() = errorsById.map { it.second }

    companion object {
        /**
         * Null when there are no errors.
         */
        @JvmStatic
        fun fromErrorsOrNull(errors: List<Pair<String, Throwable>>): RenderError? =
            if (errors.isEmpty()) null else RenderError(errors)
    }
}
