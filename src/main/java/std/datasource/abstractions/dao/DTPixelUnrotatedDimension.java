/*
 * Immutable holder of a DTPixelRotatedDimension.Dimension; setValue returns a new instance, and
 * unlike its siblings it implements no Field interface.
 */
package std.datasource.abstractions.dao;

public class DTPixelUnrotatedDimension extends ImmutableDataTransfer<DTPixelRotatedDimension.Dimension> {

  public DTPixelUnrotatedDimension(DTPixelRotatedDimension.Dimension value) {
    super(value);
  }

  @Override
  public DTPixelUnrotatedDimension setValue(DTPixelRotatedDimension.Dimension value) {
    return new DTPixelUnrotatedDimension(value);
  }

}
