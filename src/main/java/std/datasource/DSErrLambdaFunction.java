package std.datasource;

import std.Function;

/**
 * Stateless singleton Function that passes a DSErr to a DSErr helper and returns the same error.
 */
public final class DSErrLambdaFunction implements Function {

  public static final DSErrLambdaFunction INSTANCE = new DSErrLambdaFunction();

  private DSErrLambdaFunction() {
  }

  @Override
  public final Object apply(Object o) {
    // Throws ClassCastException if the argument is not a DSErr.
    DSErr err = (DSErr)o;
    DSErr._lambda$auto$4(err);
    return err;
  }

}
