package std.datasource;

import std.Function;

/**
 * Stateless singleton Function that returns the DSErr it is given, as DSErr.auto does for a DSErr.
 */
public final class DSErrLambdaFunction implements Function {

  public static final DSErrLambdaFunction INSTANCE = new DSErrLambdaFunction();

  private DSErrLambdaFunction() {
  }

  @Override
  public final Object apply(Object o) {
    // Throws ClassCastException if the argument is not a DSErr.
    DSErr err = (DSErr)o;
    return err;
  }

}
