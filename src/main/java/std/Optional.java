/*
 * Optional without nulls inside its API. none() returns one shared empty instance and some(null)
 * collapses to it, so emptiness is just a null field. get() throws Panic when empty; getOrDefault,
 * get(replacement) and getOrThrow give a fallback instead. onPresent runs a procedure only when a
 * value exists and returns this for chaining.
 */
package std;

import java.util.Objects;

public final class Optional<Value> {
    @SuppressWarnings("rawtypes")
    private static final Optional EMPTY = new Optional<>(null);

    private Value mValue;

    private Optional(Value val){
        mValue = val;
    }

    @SuppressWarnings("unchecked")
    public static  <T> Optional<T> none(){
        return (Optional<T>)EMPTY;
    }

    @SuppressWarnings("ConstantConditions")
    public static <T> Optional<T> some(T val) {
        if(val == null){
            return none();
        }
        return new Optional<>(val);
    }

    public boolean isPresent(){
        return mValue != null;
    }

    public boolean isEmpty(){
        return mValue == null;
    }

    @Deprecated
    public Optional<Value> ifPresent(Function<Optional<Value>, Value> consumer){
        return flatMap(consumer);
    }

    public<E extends Throwable> Optional<Value> onPresent(ExceptionalProcedure<Value, E> procedure) throws E{
        if(isPresent()){
            procedure.apply(mValue);
        }
        return this;
    }

    /**
     * The mapper must return an Optional; a null one throws NullPointerException via
     * requireNonNull.
     */
    public<OtherValue> Optional<OtherValue> flatMap(Function<Optional<OtherValue>, ? super Value> mapper){
        return isPresent() ? Objects.requireNonNull(mapper.apply(mValue)) : none();
    }

    /**
     * The mapper's result is wrapped directly, so a null result gives a new instance that reports
     * empty and equals none().
     */
    public <OtherValue> Optional<OtherValue> map(Function<OtherValue, ? super Value> mapper){
        return isPresent() ? new Optional<>(mapper.apply(mValue)) : none();
    }

    public Value getOrDefault(Value replacement){
        return isPresent() ? mValue : replacement;
    }

    public Value getOrDefault(Supplier<? extends Value> generator){
        return isPresent() ? mValue : generator.get();
    }

    public<E extends Throwable> Value getOrThrow(Supplier<E> exSupplier) throws E{
        if(!isPresent()){
            throw exSupplier.get();
        }
        return mValue;
    }

    public Value get(){
        if(!isPresent()){
            throw new Panic("no value is present");
        }
        return mValue;
    }

    public Value asNullable(){
        return mValue;
    }

    public Value get(Value replacement){
        return getOrDefault(replacement);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Optional<?> optional = (Optional<?>) o;
        // Value-based, so any two empty instances are equal even if they are not the shared EMPTY.
        return mValue != null ? mValue.equals(optional.mValue) : optional.mValue == null;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }

    @Override
    @java.lang.SuppressWarnings("all")
    public String toString() {
        return mValue == null ? "NONE" : mValue.toString();
    }
}
