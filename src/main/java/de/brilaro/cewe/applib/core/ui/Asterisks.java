package de.brilaro.cewe.applib.core.ui;

/** The footnote mark that a price carries (none, or the first to the fourth footnote). */
public enum Asterisks {
   LEVEL_NONE,
   LEVEL_ONE,
   LEVEL_TWO,
   LEVEL_THREE,
   LEVEL_FOUR
}
