package de.brilaro.property;

/**
 * Basic access wto the property, did not support serialization or any style of persistence.
 * This is why a property is nothing more but an observer and a view controller, which acts as
 * a multiplexer greatly reducing the combinatorial explosion of a observer/view application in general.
 * @param <T> the generic type
 */
public interface PropertyWrite<T> extends PropertyRead<T> {
    /**
     * Sets a new value.
     * @param newValue must be within the given range
     * @throws java.lang.NullPointerException if any value is null, exception breakdown, no value was assigned
     * @throws de.brilaro.property.OutOfRangeException if the value is out of range of this property, no value was
     * assigned
     */
    void set(T newValue) throws OutOfRangeException;

    /**
     * Adds a {@link de.brilaro.property.PropertyInterceptor} for this property.
     * PropertyInterceptors are executed on a lowest priority ordered basis if
     * {@link de.brilaro.property.OutOfRangeException} is thrown, if not, all of them will be executed.
     * We track this by a strong reference to the interceptors, so no problem occurs
     */
    void addInterceptor(PropertyInterceptor<? super T> propertyInterceptor);


    /**
     * Removes a {@link de.brilaro.property.PropertyInterceptor} from this property.
     */
    void removeInterceptor(PropertyInterceptor<? super T> propertyInterceptor);

    /**
     * Puts an {@link de.brilaro.property.PropertyObserver} for this property.
     * For each property an {@link de.brilaro.property.PropertyObserver}
     * can only be registered once. If an
     * {@link de.brilaro.property.PropertyObserver} notifies if invalid values, the app
     * should throw an {@link de.brilaro.property.OutOfRangeException}. For implementation details
     * see addInterceptor.
     * We track this by a strong reference to the observer,
     * but a weak reference to the
     * {@link de.brilaro.property.PropertyRead} itself. If the
     * {@link de.brilaro.property.PropertyObserver} has added itself and the
     * {@link de.brilaro.property.PropertyRead} loses all reachability, the GC may clean up this
     * property on a central bookkeeping location which keeps track.
     * Its expected, that the
     * {@link de.brilaro.property.PropertyObserver} is properly removed prior to gc.
     * Forgotten removed observers leads to multiplex behavior and may be used intentionally.
     */
    void addObserver(PropertyObserver<? super T> propertyObserver);

    /**
     * Removes a {@link de.brilaro.property.PropertyObserver} for this property.
     */
    void removeObserver(PropertyObserver<? super T> propertyObserver);

    /**
     * Puts a {@link de.brilaro.property.PropertyAccessListener} for this property.
     * They are used for observing access into a property. This is not usual for an application, but
     * can be used for debugging or profiling. As an example, consider the property beeing a Collection, which has
     * a get method. In contrast to the usual rules, the {@link de.brilaro.property.PropertyObserver} observes
     * on any set action. Not a get. This will yield to sparse updates of a collection based view, if the content of
     * the collection itself is being modified. This is may be oben by design like other classes do, but not allowed
     * here, because we introduce the semantic instance covariant identity. If an object becomes equal to another
     * one or not, only by the means of outside modifications, is not formally correct (otherwise you also have to
     * stop the application by concurrent modifications of hash codes). So to avoid the shortcomings hereby, we
     * introduce this kind of {@link de.brilaro.property.PropertyAccessListener}, which are closely related to
     * the {@link de.brilaro.property.PropertyObserver}, but we do not call it an observer.
     * The important thing is, that a
     * {@link de.brilaro.property.PropertyAccessListener} is ONLY called, if the {@link #get()} method was invoked
     * through an application. However, a
     * {@link de.brilaro.property.PropertyInterceptor} will never have such a behaviour, nor
     * {@link de.brilaro.property.PropertyObserver}, because they are directly related to the corresponding
     * property.<br>
     * We track this by a strong reference to the {@link de.brilaro.property.PropertyAccessListener},
     * but a weak reference to the
     * {@link de.brilaro.property.PropertyRead} itself. If the
     * {@link de.brilaro.property.PropertyAccessListener} has added itself and the
     * {@link de.brilaro.property.PropertyRead} loses all reachability, the GC may clean up this
     * property on a central bookkeeping location which keeps track.
     * Its expected, that the
     * {@link de.brilaro.property.PropertyAccessListener} is properly removed prior to gc.
     * Forgotten removed listeners leads to multiplex behavior and may be used intentionally.
     */
    void addAccessListener(PropertyAccessListener<? super T> accessListener);

    /**
     * Removes the given {@link de.brilaro.property.PropertyAccessListener} from this property.
     */
    void removeAccessListener(PropertyAccessListener<? super T> accessListener);

    /**
     * Invalidates this property, the content is invalid but and can be ignored by any observer.
     * This marks the property as be initialized (e.g. a null pointer exception on get is no longer
     * thrown) but is semantically invalid as well. This also resets all
     * {@link de.brilaro.property.PropertyAccessListener}s and ignores all
     * {@link de.brilaro.property.PropertyObserver}s.
     * @throws java.lang.UnsupportedOperationException if the property is confined. This should be done with exclusive
     * or explicit controlled access only.
     */
    void invalidate();

    /**
     * Returns true if this property has not been invalidated nor set.
     * <div class="note">
     * <b>Note:</b>
     * If a property was set to a null value, it is not invalid anymore but still null.
     * The contract should force an initialization value, but this cannot be guaranteed, because
     * we cannot break the API contract of java, so it may be that a get call invokes a null pointer exception.
     * I.e. the interface contract for {@link de.brilaro.property.PropertyRead} is more where
     * a
     * {@link java.util.Optional} but informally guarantees only that this is it not a
     * {@link java.lang.NullPointerException}
     * </div>
     */
    boolean isEmpty();
    
    /**
     * Returns true if this property has been invalidated or set.
     */
    boolean isPresent();

}
