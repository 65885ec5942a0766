package de.brilaro.property;

/**
 * <b>DEPRECATED!</b><br>
 * This was already proposed between user and internal storage, but it is instead very
 * handy to specify this own a property basis. See contract about usage or {@link de.brilaro.property.Internal} and
 * {@link de.brilaro.property.User}. To avoid a machine decision problem, we need this in every maschine readable
 * chunk de.brilaro.property.Relevance is the  implication, which may be mutual or asymmetric:
 * A property with user relevance must also be noticed by the user where as a property with internal relevance is
 * only required
 * by the application but is not required to be handled by a user. This also implies, that a config screen must
 * show
 * any entity with user relevance and a debugging tool must show any internal relevant property.
 */
@Deprecated
public enum Relevance {
    /**
     * A property which is internal relevant is used internally by the application. It is maybe even not applicable
     * to expose such a parameter to the user, which would be an error. Manipulation of such values may lead to
     * unpredicted application behaviour but does not lead to a crash or to an unrecoverable state.
     */
    INTERNAL,
    /**
     * See {@link de.brilaro.property.Relevance#INTERNAL}. A user relevant property must be presented to the user.
     * Nevertheless it may also be internal used relevance. The application itself must guarantee a stability against
     * unbound unicode values or extreme numbers which leads to violation of properties or anything else like
     * out-of-memory, consumption of all file handles or any other crash.
     */
    USER
}
