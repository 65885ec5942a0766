/*
 * Enumerates every group identifier across several layout families (sides, cover, months, double
 * pages, single pages, card panels), each carrying a logical page number. Lookup goes through a
 * name-keyed map filled once at class load, and the family helpers build a name from their
 * arguments, look it up and throw IllegalArgumentException when no constant matches. Logical page
 * numbers are not unique across families: Cover, Page0, Exterior_Front0 and OuterCover all carry
 * 0.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.HashMap;
import java.util.Map;

public enum GroupId {
  ImageSide(1),
  AddressSide(2),
  Cover(0),
  Month1(1),
  Month2(2),
  Month3(3),
  Month4(4),
  Month5(5),
  Month6(6),
  Month7(7),
  Month8(8),
  Month9(9),
  Month10(10),
  Month11(11),
  Month12(12),
  /**
   * Each DoublePageN carries N + 1, so DoublePage5 has logical page number 6.
   */
  DoublePage0(1),
  DoublePage1(2),
  DoublePage2(3),
  DoublePage3(4),
  DoublePage4(5),
  DoublePage5(6),
  DoublePage6(7),
  DoublePage7(8),
  DoublePage8(9),
  DoublePage9(10),
  DoublePage10(11),
  DoublePage11(12),
  DoublePage12(13),
  DoublePage13(14),
  DoublePage14(15),
  DoublePage15(16),
  DoublePage16(17),
  DoublePage17(18),
  DoublePage18(19),
  DoublePage19(20),
  DoublePage20(21),
  DoublePage21(22),
  DoublePage22(23),
  DoublePage23(24),
  DoublePage24(25),
  DoublePage25(26),
  DoublePage26(27),
  DoublePage27(28),
  DoublePage28(29),
  DoublePage29(30),
  DoublePage30(31),
  DoublePage31(32),
  DoublePage32(33),
  DoublePage33(34),
  DoublePage34(35),
  DoublePage35(36),
  DoublePage36(37),
  DoublePage37(38),
  DoublePage38(39),
  DoublePage39(40),
  DoublePage40(41),
  DoublePage41(42),
  DoublePage42(43),
  DoublePage43(44),
  DoublePage44(45),
  DoublePage45(46),
  DoublePage46(47),
  DoublePage47(48),
  DoublePage48(49),
  DoublePage49(50),
  DoublePage50(51),
  DoublePage51(52),
  DoublePage52(53),
  DoublePage53(54),
  DoublePage54(55),
  DoublePage55(56),
  DoublePage56(57),
  DoublePage57(58),
  DoublePage58(59),
  DoublePage59(60),
  DoublePage60(61),
  DoublePage61(62),
  DoublePage62(63),
  DoublePage63(64),
  DoublePage64(65),
  DoublePage65(66),
  DoublePage66(67),
  DoublePage67(68),
  DoublePage68(69),
  DoublePage69(70),
  DoublePage70(71),
  DoublePage71(72),
  DoublePage72(73),
  DoublePage73(74),
  DoublePage74(75),
  DoublePage75(76),
  DoublePage76(77),
  DoublePage77(78),
  DoublePage78(79),
  DoublePage79(80),
  DoublePage80(81),
  DoublePage81(82),
  DoublePage82(83),
  DoublePage83(84),
  DoublePage84(85),
  DoublePage85(86),
  DoublePage86(87),
  DoublePage87(88),
  DoublePage88(89),
  DoublePage89(90),
  DoublePage90(91),
  DoublePage91(92),
  DoublePage92(93),
  DoublePage93(94),
  DoublePage94(95),
  DoublePage95(96),
  DoublePage96(97),
  DoublePage97(98),
  DoublePage98(99),
  DoublePage99(100),
  DoublePage100(101),
  DoublePage101(102),
  DoublePage102(103),
  DoublePage103(104),
  DoublePage104(105),
  DoublePage105(106),
  DoublePage106(107),
  DoublePage107(108),
  DoublePage108(109),
  DoublePage109(110),
  DoublePage110(111),
  TemporaryDoublePage(79),
  /**
   * Each PageN carries N, from Page0 to Page99.
   */
  Page0(0),
  Page1(1),
  Page2(2),
  Page3(3),
  Page4(4),
  Page5(5),
  Page6(6),
  Page7(7),
  Page8(8),
  Page9(9),
  Page10(10),
  Page11(11),
  Page12(12),
  Page13(13),
  Page14(14),
  Page15(15),
  Page16(16),
  Page17(17),
  Page18(18),
  Page19(19),
  Page20(20),
  Page21(21),
  Page22(22),
  Page23(23),
  Page24(24),
  Page25(25),
  Page26(26),
  Page27(27),
  Page28(28),
  Page29(29),
  Page30(30),
  Page31(31),
  Page32(32),
  Page33(33),
  Page34(34),
  Page35(35),
  Page36(36),
  Page37(37),
  Page38(38),
  Page39(39),
  Page40(40),
  Page41(41),
  Page42(42),
  Page43(43),
  Page44(44),
  Page45(45),
  Page46(46),
  Page47(47),
  Page48(48),
  Page49(49),
  Page50(50),
  Page51(51),
  Page52(52),
  Page53(53),
  Page54(54),
  Page55(55),
  Page56(56),
  Page57(57),
  Page58(58),
  Page59(59),
  Page60(60),
  Page61(61),
  Page62(62),
  Page63(63),
  Page64(64),
  Page65(65),
  Page66(66),
  Page67(67),
  Page68(68),
  Page69(69),
  Page70(70),
  Page71(71),
  Page72(72),
  Page73(73),
  Page74(74),
  Page75(75),
  Page76(76),
  Page77(77),
  Page78(78),
  Page79(79),
  Page80(80),
  Page81(81),
  Page82(82),
  Page83(83),
  Page84(84),
  Page85(85),
  Page86(86),
  Page87(87),
  Page88(88),
  Page89(89),
  Page90(90),
  Page91(91),
  Page92(92),
  Page93(93),
  Page94(94),
  Page95(95),
  Page96(96),
  Page97(97),
  Page98(98),
  Page99(99),
  TemporaryPage(100),
  /**
   * Card panels follow 4 * index + offset, with Exterior_Front, Exterior_Back, Interior_Back and
   * Interior_Front at offsets 0 to 3, so Interior_Front2 is 11.
   */
  Exterior_Front0(0),
  Exterior_Back0(1),
  Interior_Back0(2),
  Interior_Front0(3),
  Exterior_Front1(4),
  Exterior_Back1(5),
  Interior_Back1(6),
  Interior_Front1(7),
  Exterior_Front2(8),
  Exterior_Back2(9),
  Interior_Back2(10),
  Interior_Front2(11),
  Exterior_Front3(12),
  Exterior_Back3(13),
  Interior_Back3(14),
  Interior_Front3(15),
  Exterior_Front4(16),
  Exterior_Back4(17),
  Interior_Back4(18),
  Interior_Front4(19),
  Exterior_Front5(20),
  Exterior_Back5(21),
  Interior_Back5(22),
  Interior_Front5(23),
  Exterior_Front6(24),
  Exterior_Back6(25),
  Interior_Back6(26),
  Interior_Front6(27),
  Exterior_Front7(28),
  Exterior_Back7(29),
  Interior_Back7(30),
  Interior_Front7(31),
  Exterior_Front8(32),
  Exterior_Back8(33),
  Interior_Back8(34),
  Interior_Front8(35),
  Exterior_Front9(36),
  Exterior_Back9(37),
  Interior_Back9(38),
  Interior_Front9(39),

  OuterCover(0),
  InnerCover(1);


  /**
   * Keyed by toString(), which is the constant name because no constant overrides it.
   */
  private static final Map<String, GroupId> stringToEnum = new HashMap<String, GroupId>();

  static {
    for (GroupId type : values()) {
      stringToEnum.put(type.toString(), type);
    }
  }

  /**
   * Returns null for an unknown or null name instead of throwing, unlike valueOf.
   */
  public static GroupId fromString(String s) {
    return stringToEnum.get(s);
  }

  public static boolean isDoublePage(GroupId g) {
    // Prefix test on the name, so only DoublePage0 to DoublePage110 qualify; TemporaryDoublePage
    // does not.
    return g != null && g.toString().startsWith("DoublePage");
  }

  /**
   * Valid for 0 to 110; getDoublePage(111) throws.
   */
  public static GroupId getDoublePage(int i) throws IllegalArgumentException {
    GroupId ret = GroupId.fromString("DoublePage" + i);
    if (ret == null) throw new IllegalArgumentException("no double page for " + i);
    return ret;
  }
  
  /**
   * Valid for 0 to 99; TemporaryPage cannot be reached this way.
   */
  public static GroupId getSinglePage(int i) throws IllegalArgumentException {
    GroupId ret = GroupId.fromString("Page" + i);
    if (ret == null) throw new IllegalArgumentException("no single page for " + i);
    return ret;
  }

  /**
   * Builds names such as getCardGroup(2, true, false) giving "Exterior_Back2", whose number is 9;
   * indices outside 0 to 9 throw.
   */
  public static GroupId getCardGroup(int i, boolean isExterior, boolean isFront){
    String name = (isExterior ? "Exterior" : "Interior");
    name += isFront ? "_Front" : "_Back";
    name += i;
    GroupId ret = GroupId.fromString(name);
    if (ret == null) throw new IllegalArgumentException("no card-group: " + name);
    return ret;
  }
  
  /**
   * Valid for 1 to 12; getMonth(0) throws because no Month0 exists.
   */
  public static GroupId getMonth(int month) {
    GroupId ret = GroupId.fromString("Month" + month);
    if (ret == null) throw new IllegalArgumentException("no month for " + month);
    return ret;
  }

  private final int logicalPageNumber;

  private GroupId(int logicalPageNumber) {
    this.logicalPageNumber = logicalPageNumber;
  }

  /**
   * Prints a doc comment line and a constant line such as "Page7(7)," for each index from 0 to 99.
   */
  public static void main(String[] args) {
    // generate code for page\d+ stuff (0-99)
    for (int i = 0; i < 100; i++) {
      System.out.println("/** sample print page" + i + " */");
      System.out.println("Page" + i + "(" + i + "),");
      System.out.println();
    }

  }

  public int getLogicalPageNumber() {
    return logicalPageNumber;
  }

}
