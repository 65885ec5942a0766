package std;

import org.slf4j.LoggerFactory;

/**
 * A {@link Result} can be used instead of an exception to signal an error expected to be occurring.
 * This avoids using the exception mechanism to some degree.
 * When compared to evaluating the return value,
 * there is no difference regarding usability but we don't have the disadvantage of exceptions.
 * That is, the execution profile can be influenced negatively.
 *
 * Thumb rule:
 * - A Result should be used in any case where a return type is expected to return a result to the caller.
 * - Exceptions signal unexpected technical or semantic errors and are handled on an upper level or occur from 3rd party like a getter or IO.
 *
 * Parameter semantic:
 * - Value: The type of value in case the intention could be performed successfully
 * - Err: The type of error data in case the intention could not be performed
 */
public final class Result<Value, Err>
{
  /**
   * safe final static instance for 'Ok'
   */
  private static final Result<Boolean, ?> TRUE = new Result<>( Boolean.TRUE, null );

  /**
   * safe final static instance for 'Nok'
   */
  private static final Result<Boolean, ?> FALSE = new Result<>( Boolean.FALSE, null );

  /**
   * safe final static instance for 'void return type'
   */
  private static final Result<None, ?> VOID1 = new Result<>( None.NIL, null );

  /**
   * safe final static instance for 'void error type'
   */
  private static final Result<?, None> VOID2 = new Result<>( null, None.NIL );

  /**
   * Set by nearly every accessor, including get, getErr, isOk and match. getOrNull, logErr,
   * assertOk and the transformers leave it untouched.
   */
  private boolean mChecked;

  private final Value mValue;
  private final Err mErr;
  /**
   * Filled only while AssertResultErrConsumption is active, recording where the result was
   * created. The capture costs a full stack walk per construction.
   */
  private StackTraceElement[] mCreatedAt;

  /**
   * Empty value AND empty err is not allowed. See {@link #none()} to create such a result
   */
  Result( final Value apValue, final Err apError )
  {
    this.mValue = apValue;
    this.mErr = apError;

    if( FeaturesLang.AssertResultErrConsumption.isActive() )
    {
      this.mCreatedAt = Thread.currentThread().getStackTrace();
    }
  }

  /**
   * Creates a result containing a non empty value.
   *
   * @param apValue The value representing that the call has been successful.
   * @param <V> Type of the result value
   * @param <E> Type of the error holding an object describing the problem
   * @return The result containing the value.
   */
  public static <V, E> Result<V, E> ok( final V apValue )
  {
    // A null value would read as "not ok" in isOk, so null is rejected here rather than stored.
    if( apValue == null )
    {
      throw new IllegalArgumentException( "contract violation - value must not be null" );
    }

    // Reference comparison is intended: only the canonical Boolean instances map to the shared
    // TRUE or FALSE singletons. A boxed Boolean created some other way gets a fresh instance. The
    // shared instances share their mChecked flag across all callers.
    if( apValue == Boolean.TRUE )
    {
      return (Result<V, E>)TRUE;
    }
    else if( apValue == Boolean.FALSE )
    {
      return (Result<V, E>)FALSE;
    }

    return new Result<>( apValue, null );
  }

  /**
   * Creates a result containing no value (void).
   *
   * @param <E>
   * @return The result containing the value.
   * @deprecated use {@link #none()} instead
   */
  @Deprecated
  public static <E> Result<None, E> noValue()
  {
    return (Result<None, E>)VOID1;
  }

  /**
   * Creates a result containing no value (void).
   *
   * @param <E>
   * @return The result containing the value.
   */
  public static <E> Result<None, E> none()
  {
    // Returns a shared singleton, so mChecked on it is shared by every caller of none().
    return (Result<None, E>)VOID1;
  }

  /**
   * Creates a result containing no value but an error.
   *
   * @param apError The error describing a problem.
   * @param <V> Type of the result value
   * @param <E> Type of the error holding an object describing the problem
   * @return The result containing the value.
   */
  public static <V, E> Result<V, E> err( final E apError )
  {
    if( apError == null )
    {
      throw new IllegalArgumentException( "contract violation - error must not be null" );
    }

    // Never returns a shared instance, so each error result carries its own mChecked flag and
    // creation trace.
    return new Result<>( null, apError );
  }

  /**
   * Converts this result of type Result<Value type, OtherErr type> to type of
   * Result<Value type, Err type>.
   *
   * @param apError The result holding the error.
   * @param <V> Type of the result value
   * @param <E> Type of the error holding an object describing the problem
   * @return The result containing the value.
   * @deprecated use {@link #castErr(Result)} instead
   */
  @Deprecated
  public static <V, E> Result<V, E> err( final Result<?, E> apError ) throws Panic
  {
    return castErr( apError );
  }

  /**
   * Converts this result of type Result<Value type, OtherErr type> to type of Result<Value type, Err type>.
   *
   * @return instance of {@link Result} of type of Result(Value type, Err type>.
   * @throws Panic in case the result contains no error.
   */
  public static <V, E> Result<V, E> castErr( final Result<?, ? extends E> apError ) throws Panic
  {
    // Called only for its Panic when no error is held. The cast below is unchecked, and its only
    // guard is that the value is null.
    apError.getErr();
    return (Result<V, E>)apError;
  }

  /**
   * Converts this result of type Result<OtherValue type, Err type> to a result of type
   * Result<Value type, Err type>.
   *
   * @return instance of {@link Result} of type of Result(Value type, Err type>.
   * @throws Panic in case the result contains no value.
   */
  public static <V, E> Result<V, E> castOk( final Result<? extends V, ?> apValue ) throws Panic
  {
    // Throws Panic if there is no value, so only an ok result passes through the unchecked cast.
    apValue.get();
    return (Result<V, E>)apValue;
  }

  /**
   * Applies the corresponding method for the overall contained value
   * depending on the internal status.
   *
   * @param apForValueFunction Specifies the Function to access the value in case the intention could be performed successful.
   * @param apForErrFunction   Specifies the Function to access the error in case the intention could not be performed successful.
   * @param <Candidate>        Result type of the different functions, which may never be null.
   * @return The object normally returned by one of the functions provided. It contains the
   * result for the applied function.
   * @deprecated use {@link #match(Function)} instead
   */
  @Deprecated
  public final <Candidate> Candidate match( final Function<Candidate, Value> apForValueFunction,
                                           final Function<Candidate, Err> apForErrFunction )
  {
    mChecked = true;
    // With a null value function, an ok result falls through to the error function, which is then
    // called with a null error.
    if( apForValueFunction != null && mValue != null )
    {
      return apForValueFunction.apply( mValue );
    }

    if( apForErrFunction != null )
    {
      return apForErrFunction.apply( mErr );
    }

    throw new Panic( "value AND error is null" );
  }

  /**
   * Applies the corresponding result for the overall contained value
   * depending on the internal status.
   *
   * @param apForValueFunction Specifies the Function to access the value in case the intention could be performed successful.
   * @param apForErrFunction   Specifies the Function to access the error in case the intention could not be performed successful.
   * @param <OtherValue>       Value type of the result of the different functions.
   * @param <OtherErr>         Error type of the result of the different functions.
   * @return The object normally returned by one of the functions provided. It contains the
   * result for the applied function.
   * @deprecated use {@link #match(Function)} instead
   */
  @Deprecated
  public final <OtherValue, OtherErr> Result<OtherValue, OtherErr> matchR( final Function<Result<OtherValue, OtherErr>, Value> apForValueFunction,
                                                                          final Function<Result<OtherValue, OtherErr>, Err> apForErrFunction )
  {
    mChecked = true;
    if( apForValueFunction != null && mValue != null )
    {
      return apForValueFunction.apply( mValue );
    }

    if( apForErrFunction != null )
    {
      return apForErrFunction.apply( mErr );
    }

    throw new Panic( "value AND error is null" );
  }

  /**
   * Getter for the value.
   *
   * @return the value, which is never null
   * @throws Panic when the result contains no value. Error details are available as cause.
   */
  public final Value get() throws Panic
  {
    // A value always wins over an error, so a result holding both counts as ok.
    mChecked = true;
    if( mValue != null )
    {
      return mValue;
    }
    else
    {
      // A std.Err is converted to an exception to serve as the Panic cause. Any other error object
      // is passed as the cause directly.
      if( mErr instanceof std.Err )
      {
        //Normally a Panic should be thrown to give notice to the developer
        throw new Panic( "calling get() on a Result which contains an Err", ((std.Err)mErr).asException() );
      }
      else
      {
        throw new Panic( "calling get() on a Result which contains an Exception", mErr );
      }
    }
  }

  /**
   * Getter for the error state.
   *
   * @return the error, which is never null
   * @throws Panic when the none result contains any error
   */
  public final Err getErr() throws Panic
  {
    mChecked = true;

    if( mErr == null )
    {
      //Normally a Panic should be thrown to give notice to the developer
      throw new Panic( "no error available. Result is: '" + mValue + "'" );
    }
    else
    {
      return mErr;
    }
  }

  /**
   * Getter for the error state as an exception
   *
   * @return the error as an exception, which is never null
   * @throws Panic when has no error
   */
  public Throwable asException() throws Panic
  {
    mChecked = true;

    if( mErr == null )
    {
      //Normally a Panic should be thrown to give notice to the developer
      throw new Panic( "no error available. Result is: '" + mValue + "'" );
    }
    else
    {
      if( mErr instanceof std.Err )
      {
        return ((std.Err)mErr).asException();
      }
      else
      {
        if( mErr instanceof Throwable )
        {
          return (Throwable)mErr;
        }
        else
        {
          // Neither a std.Err nor a Throwable, so the error is wrapped using its toString text.
          return new Exception( mErr.toString() );
        }
      }
    }
  }

  /**
   * Gets value or throws provided exception with error cause
   *
   * @param apToException Provides error
   * @return result value if any
   * @throws E provided error by ()
   */
  public final <E extends Throwable> Value getOrThrow( final Function<E, Err> apToException ) throws E
  {
    mChecked = true;
    if( mValue == null )
    {
      // The mapper receives the raw error, not a Throwable. If the mapper returns null, the throw
      // statement raises a NullPointerException.
      throw apToException.apply( mErr );
    }
    else
    {
      return mValue;
    }
  }

  /**
   * Gets value or throws provided exception with error cause
   *
   * @param apToException Provides error
   * @return result value if any
   * @throws E presented by apToException
   */
  public final <E extends Throwable> Value getOrThrowCause( final Function<E, Throwable> apToException ) throws E
  {
    mChecked = true;
    if( mValue == null )
    {
      throw apToException.apply( asException() );
    }
    else
    {
      return mValue;
    }
  }

  /**
   * Provides a nullable value
   *
   * @return value or null in case {@link #hasErr()}
   */
  public final Value getOrNull()
  {
    // Leaves mChecked unset, unlike getOrDefault.
    return mValue;
  }

  /**
   * Access the result and return the internal value if success.
   * In any other case return the passed default value.
   *
   * @param apDefaultValue Specifies the value to be used in case the intention could not be performed successful. May not be null.
   * @return Either the normal value or the default value provided as parameter.
   */
  public final Value getOrDefault( final Value apDefaultValue )
  {
    mChecked = true;
    if( mValue != null )
    {
      return mValue;
    }

    return apDefaultValue;
  }

  /**
   * If this result has an error, the error is logged, otherwise nothing.
   */
  public Result<Value, Err> logErr()
  {
    if( hasErr() )
    {
      // getErr is safe here because hasErr has just confirmed that mErr is absent of a value.
      // getErr still panics if both the value and the error are null.
      LoggerFactory.getLogger( Result.class ).warn( getErr().toString() );
    }

    return this;
  }

  /**
   * Access the result and return the internal value if success.
   * In any other case return the passed default value.
   *
   * @param apDefaultValue Specifies the value to be used in case the intention could not be performed successful. May not be null.
   * @return Either the normal value or the default value provided as parameter.
   */
  public final Value get( final Value apDefaultValue )
  {
    mChecked = true;

    // This overload rejects a null default, whereas getOrDefault accepts one.
    if( apDefaultValue == null )
    {
      throw new IllegalArgumentException( "may not be null" );
    }

    if( mValue == null )
    {
      return apDefaultValue;
    }
    else
    {
      return mValue;
    }
  }

  /**
   * Executes the function in case the intention could be performed successful.<br/>
   * In any other case the function will be ignored and the internal results are
   * forwarded.
   *
   * @param apFunction Specifies the function to be executed. May be null.
   * @param <O>        Type of the result value
   * @return <ul>
   * <li>In case <code>valueFunction != null</code> the result from the function's execution.</li>
   * <li>In any other cases the internal results are forwarded to the result.</li>
   * </ul>
   * @deprecated use {@link #flatMap(Function)} instead
   */
  @Deprecated
  public final <O> Result<O, Err> match( final Function<Result<O, Err>, Value> apFunction )
  {
    return flatMap( apFunction );
  }

  /**
   * Executes the function in case the intention could be performed successful.<br/>
   * In any other case the function will be ignored and the internal results are
   * forwarded.
   *
   * @param apFunction See {@link #match(Function)}
   * @param <O>        See {@link #match(Function)}
   * @return See {@link #match(Function)}
   * @deprecated use flatMap instead
   */
  @Deprecated
  public final <O> Result<O, Err> ifOk( final Function<Result<O, Err>, Value> apFunction )
  {
    return flatMap( apFunction );
  }

  /**
   * Executes the function in case the intention could not be performed successful.<br/>
   * In any other case the function will be ignored and the internal results are
   * forwarded.
   *
   * @param apFunction Specifies the function to be executed. May be null.
   * @param <E>        Type of the function parameter
   * @return <ul>
   * <li>In case <code>valueFunction != null</code> the result from the function's execution.</li>
   * <li>In any other cases the internal results are forwarded to the result.</li>
   * </ul>
   * @deprecated use {@link #flatMapErr(Function)} instead
   */
  @Deprecated
  public final <E> Result<Value, E> ifErr( final Function<Result<Value, E>, Err> apFunction )
  {
    return flatMapErr( apFunction );
  }

  /**
   * Maps the value to a result of the function with the optional transition to the result type specified.<br/>
   * In case the intention was not performed successful, the function will be ignored and the err within this result are
   * provided in the result type expected.
   *
   * @param apMapper Specifies the function to be executed. May be null.
   * @param <O>        See {@link #match(Function)}
   * @return See {@link #match(Function)}
   */
  public final <O> Result<O, Err> flatMap( final Function<Result<O, Err>, Value> apMapper )
  {
    // The error is rewrapped by err(), which rejects null. A none() result is ok, so it still
    // reaches the mapper.
    return this.isOk() ? apMapper.apply( mValue ) : Result.err( mErr );
  }

  /**
   * See {@link #flatMap(Function)}
   *
   * @param apMapper See {@link #flatMap(Function)}
   * @param <Res>    See {@link #flatMap(Function)}
   * @return See {@link #flatMap(Function)}
   */
  public final <Res> Result<Value, Res> flatMapErr( final Function<Result<Value, Res>, Err> apMapper )
  {
    // ok() rejects a null value. VOID2 holds null as its value and is never ok, so it always takes
    // the mapper branch.
    return this.hasErr() ? apMapper.apply( mErr ) : Result.ok( mValue );
  }

  /**
   * Maps the value to a result of the provided function.<br/>
   * In case the intention was not performed successful, the function will be ignored.
   *
   * @param apMapper Specifies the function to be executed. May be null.
   * @param <O>        See {@link #match(Function)}
   * @return See {@link #match(Function)}
   */
  public final <O> Result<O, Err> map( final Function<O, Value> apMapper )
  {
    // A mapper returning null makes ok() throw an IllegalArgumentException, so the mapper must
    // return a non-null value.
    return this.isOk() ? Result.ok( apMapper.apply( mValue ) ) : Result.err( mErr );
  }

  /**
   * Maps the value to a result of the provided function.<br/>
   * In case the intention was not performed successful, the function will be ignored.
   *
   * @param apMapper See {@link #flatMap(Function)}
   * @param <Res>    See {@link #flatMap(Function)}
   * @return See {@link #flatMap(Function)}
   */
  public final <Res> Result<Value, Res> mapErr( final Function<Res, Err> apMapper )
  {
    return this.hasErr() ? Result.err( apMapper.apply( mErr ) ) : Result.ok( mValue );
  }

  /**
   * If the error matches the predicate, a new result with the value parameter is returned.
   * If not, a copy of this result is returned.
   *
   * @param apToCheck The predicate to use for check on the error value
   * @param apValue The value for the new record which must not be null
   *
   * @return new Result with value set if err can be recovered
   */
  public final Result<Value, Err> recoverIf( final Predicate<Err> apToCheck, final Value apValue )
  {
    if( hasErr() && apToCheck.apply( mErr ) )
    {
      return Result.ok( apValue );
    }

    // Returns a new instance rather than this, so the copy has its own mChecked flag. The new
    // instance is never a shared singleton.
    return new Result<>( this.mValue, this.mErr );
  }

  /**
   * If the value matches the predicate, a new result with the error parameter is returned.
   * If not, a copy of this result is returned.
   *
   * @param apToCheck The predicate to use for check on the value
   * @param apErr The error for the new record (must not be null)
   *
   * @return new Result with the error contained in case the value matches the predicate,
   *         otherwise a copy of this result
   */
  public final Result<Value, Err> failIf( final Predicate<Value> apToCheck, final Err apErr )
  {
    if( isOk() && apToCheck.apply( mValue ) )
    {
      return Result.err( apErr );
    }

    return new Result<>( this.mValue, this.mErr );
  }

  /**
   * See {@link #failIf(Predicate, Function)}
   *
   * @deprecated use {@link #failIf(Predicate, Function)} instead
   */
  @Deprecated
  public final Result<Value, Err> failIf( final Predicate<Value> apToCheck, final Supplier<? extends Err> apErrSupplier )
  {
    // The error from the supplier ignores the value. Overload resolution picks the Function
    // variant for this lambda.
    return failIf( apToCheck, supply -> apErrSupplier.get() );
  }

  /**
   * If the value matches the predicate, a new result with the error produced from the value is returned.
   * If not, a copy of this result is returned.
   *
   * @param apToCheck The predicate to use for check on the value
   * @param apErrSupplier The function producing the error for the new record from the value
   *
   * @return new Result with the error contained in case the value matches the predicate,
   *         otherwise a copy of this result
   */
  public final Result<Value, Err> failIf( final Predicate<Value> apToCheck, final Function<? extends Err, ? super Value> apErrSupplier )
  {
    if( isOk() && apToCheck.apply( mValue ) )
    {
      return Result.err( apErrSupplier.apply( mValue ) );
    }

    return new Result<>( this.mValue, this.mErr );
  }

  /**
   * Performs a procedure if the result is ok.<br/>
   * Thus allows to trigger arbitrary action operating on the value.
   *
   * @param apProcedure the procedure be applied before providing the result
   * @param <E>         the type of the thrown exception
   *
   * @return this
   *
   * @throws E thrown by the procedure in case this is ok
   */
  public <E extends Throwable> Result<Value, Err> onOk( final ExceptionalProcedure<Value, E> apProcedure ) throws E
  {
    if( this.isOk() )
    {
      apProcedure.apply( this.mValue );
    }

    return this;
  }

  /**
   * Performs a procedure if the result is an error.<br/>
   * Thus allows to trigger arbitrary action operating on the error.
   *
   * @param apProcedure the procedure be applied before providing the result
   * @param <E>         the type of the thrown exception
   *
   * @return this
   *
   * @throws E thrown by the procedure in case this is an error
   */
  public <E extends Throwable> Result<Value, Err> onErr( final ExceptionalProcedure<Err, E> apProcedure ) throws E
  {
    if( this.hasErr() )
    {
      apProcedure.apply( this.mErr );
    }

    return this;
  }

  /**
   * Performs a transform on this
   *
   * @param apTransform the transform be applied to this
   *
   * @return transform result
   *
   * @throws E thrown by the transform
   */
  public <R, E extends Throwable> R let( final ExceptionalFunction<R, Result<Value, Err>, E> apTransform ) throws E
  {
    return apTransform.apply( this );
  }

  /**
   * Checks whether getting the value was successfull.
   *
   * @return true in case a result value has been available.
   */
  public final boolean isOk()
  {
    mChecked = true;

    return mValue != null;
  }

  /**
   * Returns true in case this has an error.
   * This is the negation of {@link #isOk()}.
   *
   * @return true in case no result value has been available.
   */
  public final boolean hasErr()
  {
    mChecked = true;

    return !isOk();
  }

  /**
   * Checks whether the error is an {@link std.Err} of the given type.
   *
   * @return true in case the error is an {@link std.Err} whose type is the given one.
   */
  public final <E extends Enum<E>> boolean isErr( final E apError )
  {
    mChecked = true;

    // Compares the type by identity, which is enough for enum constants. A non-std.Err error never
    // matches.
    return this.mErr instanceof std.Err && ((std.Err)this.mErr).getType() == apError;
  }

  /**
   * When not ok, provide details with cause
   *
   * @return this in case of success
   */
  public final Result<Value, Err> assertOk() throws Panic
  {
    // Does not set mChecked.
    if( mValue == null )
    {
      if( mErr instanceof std.Err )
      {
        std.Err lErr = (std.Err)this.mErr;
        throw new Panic( "assertion violated: Result is not ok: " + lErr.getClass().getName() + "->" + lErr.getType(), lErr.asException() );
      }
      else
      {
        throw new Panic( "assertion violated: Result is not ok, contains an Exception", this.mErr );
      }
    }

    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean equals( final Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    final Result<?, ?> result = (Result<?, ?>)o;

    // Equality covers only the value and the error; mChecked and mCreatedAt are ignored,
    // consistent with hashCode.
    if( mValue != null ? !mValue.equals( result.mValue ) : result.mValue != null )
    {
      return false;
    }

    return !(mErr != null ? !mErr.equals( result.mErr ) : result.mErr != null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int hashCode()
  {
    int lResult = mValue != null ? mValue.hashCode() : 0;
    lResult = 31 * lResult + (mErr != null ? mErr.hashCode() : 0);
    return lResult;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString()
  {
    // Throws a NullPointerException if both the value and the error are null.
    return mValue != null ? mValue.toString() : mErr.toString();
  }
}
