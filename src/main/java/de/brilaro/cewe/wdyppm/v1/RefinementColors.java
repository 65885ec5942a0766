/*
 * Maps each refinement type other than NONE to a fixed table of int values, held as public
 * constants and handed out by getRefinementColors; all four tables have 29 entries.
 */
package de.brilaro.cewe.wdyppm.v1;

public class RefinementColors {

  // @formatter:off
  public static final int[] COLORS_GOLD_FOIL = {
    -2182655, -867839, -5278429,
    -2182655, -867839, -1190282, -3409, -2182655, -867839,
    -5278429, -2182655, -867839, -1190282, -3409, -2182655,
    -867839, -5278429, -2182655, -867839, -1190282, -3409,
    -2182655, -867839, -5278429, -2182655, -867839, -1190282,
    -3409, -2182655
  };



  public static final int[] COLORS_SILVER_FOIL = {
    -3355444, -2236963, -7829368,
    -3355444, -2236963, -2563872, -1183247, -3355444, -2236963,
    -7829368, -3355444, -2236963, -2563872, -1183247, -3355444,
    -2236963, -7829368, -3355444, -2236963, -2563872, -1183247,
    -3355444, -2236963, -7829368, -3355444, -2236963, -2563872,
    -1183247, -3355444
  };


  public static final int[] COLORS_ROSE_FOIL = {
    -4224130, -5277591, -3435900,
    -5277591, -3435900, -5277591, -5277591, -3435900,
    -3435900, -409681, -8751, -409681, -3435900, -5277591,
    -7578803, -5277591, -3435900, -3435900, -8751, -5277591,
    -7578803, -5277591, -5277591, -3433070, -409681, -8751,
    -5277591, -5277591, -4224130
  };

  public static final int[] COLORS_DIGITAL_EMBOSSING = {
    16777215, 452984831, 1291845632, 16777215,
    452984831, -2130706433, -1275068417, 16777215, 452984831, 1291845632,
    16777215, 452984831, -2130706433, -1275068417, 16777215, 452984831,
    1291845632, 16777215, 452984831, -2130706433, -1275068417, 16777215,
    452984831, 1291845632, 16777215, 452984831, -2130706433, -1275068417,
    16777215
  };

  // @formatter:on

  public static int[] getRefinementColors(RefinementType refinementType) {
    // Returns the shared constant array itself, not a copy, so a caller writing into the result
    // changes it for every later caller.
    if (refinementType == RefinementType.GOLD_FOIL) {
      return COLORS_GOLD_FOIL;
    } else if (refinementType == RefinementType.SILVER_FOIL) {
      return COLORS_SILVER_FOIL;
    } else if (refinementType == RefinementType.ROSE_FOIL) {
      return COLORS_ROSE_FOIL;
    } else if (refinementType == RefinementType.DIGITAL_EMBOSSING) {
      return COLORS_DIGITAL_EMBOSSING;
    } else {
      // NONE and null both reach this exception, because neither matches a branch, so callers must
      // check for a real refinement before asking for colors. A new RefinementType constant also
      // lands here until a branch is added for it.
      throw new IllegalArgumentException("Unsupported Colors for refinementType: " + refinementType);
    }
  }
}
