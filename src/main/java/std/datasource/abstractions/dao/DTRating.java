/*
 * Immutable Long field for a rating; setValue returns a new DTRating.
 */
package std.datasource.abstractions.dao;

public class DTRating extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTRating(Long value) {
    super(value);
  }

  @Override
  public DTRating setValue(Long value) {
    return new DTRating(value);
  }

}
