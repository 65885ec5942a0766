/*
 * Folds a collection into one result by passing each value, in iteration order, to an accumulator
 * together with the result so far.
 */
package de.brilaro.algo;

import java.util.Collection;

public class Accumulate
{
  public interface Accumulator<Result, Value>
  {
    public Result accumulate(Result previous, Value current);
  }

  /**
   * An empty collection returns start unchanged; with start 0, values 2 and 3 and addition, the
   * result is 5.
   */
  public static <Result, Value> Result accumulate(Result start, Collection<Value> values, Accumulator<Result, Value> accu)
  {
    Result result = start;

    for(Value current : values)
    {
      result = accu.accumulate(result, current);
    }

    return result;
  }
}
