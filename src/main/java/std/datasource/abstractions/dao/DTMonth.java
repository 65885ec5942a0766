/*
 * Wraps one Month constant as a data-transfer field; Month lists the months in calendar order, so
 * ordinal() is the month number less one.
 */
package std.datasource.abstractions.dao;

/**
 * Immutable month field; setValue returns a new instance.
 */
public final class DTMonth extends ImmutableDataTransfer<DTMonth.Month> implements FieldEnum<DTMonth.Month> {

  public DTMonth(Month value) {
    super(value);
  }

  @Override
  public DTMonth setValue(Month value) {
    return new DTMonth(value);
  }

  public enum Month {
    January, February, March, April, May, June, July, August, September, October, November, December
  }
}
