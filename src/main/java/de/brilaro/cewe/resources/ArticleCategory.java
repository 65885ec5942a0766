/*
 * Maps article categories between three keys: the Java constant name, the string used in WDY
 * files, and a numeric id. Many ids pack a group number into their high bits and a value into
 * their low bits. The static is… predicates recognise a group by shifting the id right and
 * comparing, while getProductSizeInCM and getPrintHeightInMM unpack the low bits. Name lookups use
 * two hash maps filled once in the static initializer, and id lookup scans values() in declaration
 * order.
 */
package de.brilaro.cewe.resources;

import de.brilaro.core.math.Vec2i;

import java.util.HashMap;
import java.util.Map;

public enum ArticleCategory {
	
	Postcards("postcards", 0),
	A5Across("a5_across", 1),
	DirectPostcard("direct_postcard", 5),
	A6Across("a6_across", 6),
	A4Quadratic("a4_quadratic", 9),
	Photoprint("photoprint", 10),
	A4("a4", 14),
	Photobook("photobook", 15),
	A4Across("a4_across", 16),
	XlQuadratic("xl_quadratic", 17),
	Portrait("portrait", 19),
	Landscape("landscape", 20),
	Quadratic("quadratic", 21),
	Card("card", 22),
	CardXL("cardXL", 23),
	Poster("poster", 40),
	P30x90("p30x90", 41),
	P20x80("p20x80", 42),
	P20x100("p20x100", 43),
	PrintCreative("printCreative", 44),
	PrintSimple("printSimple", 52),
	Photoscreen("photoscreen", 53),
	PhotoscreenQuadratic("ph_quadratic", 54),
	PhotoscreenPanorama("ph_panorama", 55),
	PhotoscreenSpecial("ph_special", 56),
	Photoscreen1to2("ph_1to2", 57),
	Photoscreen2to3("ph_2to3", 58),
	Photoscreen3to4("ph_3to4", 59),
	PosterQuadratic("po_quadratic", 60),
	PosterPanorama("po_panorama", 61),
	Poster2to3("po_2to3", 62),

	/**
	 * Deprecated entries can still be resolved by every lookup, and categoryDeterminesSize and
	 * getProductSizeInCM still give them fixed sizes.
	 */
	@Deprecated
	P20x20("p20x20", 63),
	@Deprecated
	P20x30("p20x30", 64),
	@Deprecated
	P20x60("p20x60", 65),
	@Deprecated
	P30x30("p30x30", 66),
	@Deprecated
	P30x45("p30x45", 67),
	@Deprecated
	P40x40("p40x40", 68),
	@Deprecated
	P40x60("p40x60", 69),
	@Deprecated
	P50x50("p50x50", 70),
	@Deprecated
	P50x75("p50x75", 71),
	@Deprecated
	PH_SCREEN20x60("ph_20x60", 72),
	@Deprecated
	PH_SCREEN30x90("ph_30x90", 73),
	@Deprecated
	PH_SCREEN20x80("ph_20x80", 74),

	PosterRectangular("po_rectangular", 75),
	PhotoscreenRectangular("ph_rectangular", 76),

	PosterNew("posterNew", 77),

	/**
	 * These ids are negative, and Java's >> keeps the sign. The tests that compare a shifted id
	 * against a positive group number, such as isSizeCategory, are therefore false for them.
	 */
	Calendar("calendar", -905969664),

	CalendarType("calendarTypeMeta", -891289600),
	WallCalendar("wallCalendar", -891285248),
	TableCalendar("tableCalendar", -891258368),
	AdventCalendar("adventCalendar", -891245312),


	ChocolateCategory("chocoMeta", -1061158912),
	ChocoNoName("chocoNoName", -1061158911),
	ChocoFerrero("chocoFerrero", -1061093854),
	ChocoKinder("chocoKinder", -1061151200),
	ChocoSelfFilling("chocoEmpty", -1061099776),

	EventCard("eventCard", (85)),
	EventCardXL("eventCardXL", (86)),
	
	PlaceCard("placeCard", (87)),
	FoldCardClassic("foldCardClassic", (88)),
	EventCardXXL("eventCardXXL", (89)),

	SquareCard("squareCard", (90)),
	ClassicFoldCard("classicFoldCard", (91)),
	NoteCard("noteCard", (92)),
	SquareFoldoverCard("squareFoldoverCard", (93)),
	AccordionCard("accordionCard", (94)),
	ClassicStatCard("classicStatCard", (95)),
	SquareStatCard("squareStatCard", (96)),
	SingleCard("singleCard", (94 << 16) + 1),
	SetOf10Equals("setOf10Equals", (94 << 16) + 2),
	SetOf10Different("setOf10Different", (94 << 16) + 3),

	SimplexCard("simplexCard", (222 << 16) + 1),
	DuplexCard("duplexCard", (222 << 16) + 2),

	// Fold options: (240 << 16) + foldType
	Unfold("unfold", (240 << 16) + 0),
	LongFold("longFold", (240 << 16) + 1),
	ShortFold("shortFold", (240 << 16) + 2),
	LeftFold("leftFold", (240 << 16) + 3),
	
	SelfShipment("selfShipment", 103),
	DirectShipment("directShipment", 104),
	
	GreetingCard("greetingCard", (105)), 

	// shop inventory articles
	WallDeco("wallDeco", (1 << 16)),


	// Size categories: (5 << 24) + (width << 12) + height, in cm
	SizeMeta("sizeMeta", (5 << 24) + 0), //dummy
	/**
	 * Layout traced for this entry: 5 << 24 marks the size group, 5 << 12 holds the width and the
	 * low 12 bits hold the height 15. This lets isSizeCategory and getProductSizeInCM read it back
	 * without a table.
	 */
	Size5x15("s5x15", (5 << 24) + ( 5 << 12) + 15),
	Size9x13("s9x13", (5 << 24) + ( 9 << 12) + 13),
	Size10x10("s10x10", (5 << 24) + ( 10 << 12) + 10),
	Size14x14("s14x14", (5 << 24) + ( 14 << 12) + 14),
	Size10x15("s10x15", (5 << 24) + ( 10 << 12) + 15),
	Size13x18("s13x18", (5 << 24) + ( 13 << 12) + 18),
	Size15x14("s15x15", (5 << 24) + ( 15 << 12) + 15),
	Size15x20("s15x20", (5 << 24) + ( 15 << 12) + 20),
	Size15x23("s15x23", (5 << 24) + ( 15 << 12) + 23),
	Size20x20("s20x20", (5 << 24) + ( 20 << 12) + 20),
	Size20x25("s20x25", (5 << 24) + ( 20 << 12) + 25),
	Size20x30("s20x30", (5 << 24) + ( 20 << 12) + 30),
	Size20x40("s20x40", (5 << 24) + ( 20 << 12) + 40),
	Size20x60("s20x60", (5 << 24) + ( 20 << 12) + 60),
	Size20x80("s20x80", (5 << 24) + ( 20 << 12) + 80),
	Size20x100("s20x100", (5 << 24) + ( 20 << 12) + 100),
	Size21x21("s21x21", (5 << 24) + ( 21 << 12) + 21),
	Size30x30("s30x30", (5 << 24) + ( 30 << 12) + 30),
	Size30x40("s30x40", (5 << 24) + ( 30 << 12) + 40),
	Size30x45("s30x45", (5 << 24) + ( 30 << 12) + 45),
	Size30x60("s30x60", (5 << 24) + ( 30 << 12) + 60),
	Size30x90("s30x90", (5 << 24) + ( 30 << 12) + 90),
	Size40x40("s40x40", (5 << 24) + ( 40 << 12) + 40),
	Size40x50("s40x50", (5 << 24) + ( 40 << 12) + 50),
	Size40x60("s40x60", (5 << 24) + ( 40 << 12) + 60),
	Size40x80("s40x80", (5 << 24) + ( 40 << 12) + 80),
	Size40x120("s40x120", (5 << 24) + ( 40 << 12) + 120),
	Size45x45("s45x45", (5 << 24) + ( 45 << 12) + 45),
	Size45x60("s45x60", (5 << 24) + ( 45 << 12) + 60),
	Size50x50("s50x50", (5 << 24) + ( 50 << 12) + 50),
	Size50x60("s50x60", (5 << 24) + ( 50 << 12) + 60),
	Size50x70("s50x70", (5 << 24) + ( 50 << 12) + 70),
	Size50x75("s50x75", (5 << 24) + ( 50 << 12) + 75),
	Size50x150("s50x150", (5 << 24) + ( 50 << 12) + 150),
	Size60x60("s60x60", (5 << 24) + ( 60 << 12) + 60),
	Size60x80("s60x80", (5 << 24) + ( 60 << 12) + 80),
	Size60x90("s60x90", (5 << 24) + ( 60 << 12) + 90),
	Size60x180("s60x180", (5 << 24) + ( 60 << 12) + 180),
	Size70x70("s70x70", (5 << 24) + ( 70 << 12) + 70),
	Size70x100("s70x100", (5 << 24) + ( 70 << 12) + 100),
	Size70x210("s70x210", (5 << 24) + ( 70 << 12) + 210),
	Size80x80("s80x80", (5 << 24) + ( 80 << 12) + 80),
	Size80x100("s80x100", (5 << 24) + ( 80 << 12) + 100),
	Size80x120("s80x120", (5 << 24) + ( 80 << 12) + 120),
	Size80x240("s80x240", (5 << 24) + ( 80 << 12) + 240),
	Size90x90("s90x90", (5 << 24) + ( 90 << 12) + 90),
	Size90x120("s90x120", (5 << 24) + ( 90 << 12) + 120),
	Size90x270("s90x270", (5 << 24) + ( 90 << 12) + 270),
	Size100x100("s100x100", (5 << 24) + ( 100 << 12) + 100),
	Size100x150("s100x150", (5 << 24) + ( 100 << 12) + 150),
	Size100x300("s100x300", (5 << 24) + ( 100 << 12) + 300),
	Size120x160("s120x160", (5 << 24) + ( 120 << 12) + 160),
	Size120x120("s120x120", (5 << 24) + ( 120 << 12) + 120),
	Size120x180("s120x180", (5 << 24) + ( 120 << 12) + 180),
	Size135x180("s135x180", (5 << 24) + ( 135 << 12) + 180),
	Size140x140("s140x140", (5 << 24) + ( 140 << 12) + 140),
	Size140x210("s140x210", (5 << 24) + ( 140 << 12) + 210),
	Size150x150("s150x150", (5 << 24) + ( 150 << 12) + 150),
	Size150x200("s150x200", (5 << 24) + ( 150 << 12) + 200),
	Size150x225("s150x225", (5 << 24) + ( 150 << 12) + 225),

	SizeA4("sA4", 335381),
	SizeA3("sA3", 335402),

	PaperAndPrint("paperAndPrint", 313393152),
	NormalPrint("normalPrint", 313393831),
	GlossyPrint("glossyPrint", 313394512),
	FotoPaperPrint("fpPrint", 313396992),
	MatPrint("matPrint", 313399888),

	
	WallDecoQuadradic("wall_quadratic", 107),
	WallDeco20x80("wall_20x80", 108),
	WallDeco1to2("wall_1to2", 109),
	WallDeco2to3("wall_2to3", 110),
	WallDeco20x60("wall_20x60", 111),
	WallDeco30x90("wall_30x90", 112),
	WallDeco3to4("wall_3to4", 113),


	// Material categories: (273 << 16) + material
	MaterialAcrylGlass("acrylGlass", (273 << 16) + 166),
	MaterialAluDibond("aluDibond", 17935643),
	MaterialHardFoam("hardFoam", 17933023),
	MaterialSelfAdhesive("selfAdhesive", 17952685),

	
	PureBook("pure_book", 114),
	
	// instant-print-categories
	InstantPrint("ip", 420478976),
		
	InstantPrint5x15("DFM_InstantPrint:5x15ip", 420480271),
	InstantPrint9x13("DFM_InstantPrint:9x13ip", 420481293),
	InstantPrint10x10("DFM_InstantPrint:10x10ip", 420481546),			
	InstantPrint10x15("DFM_InstantPrint:10x15ip", 420481551),		
	InstantPrint13x18("DFM_InstantPrint:13x18ip", 420482322),
	InstantPrint15x15("DFM_InstantPrint:15x15ip", 420482831),
	InstantPrint15x20("DFM_InstantPrint:15x20ip", 420482836),
	InstantPrint15x23("DFM_InstantPrint:15x23ip", 420482839),
	InstantPrint20x20("DFM_InstantPrint:20x20ip", 420484116),
	InstantPrint20x25("DFM_InstantPrint:20x25ip", 420484121),
	InstantPrint20x30("DFM_InstantPrint:20x30ip", 420484126),

	// ................................... PRINT QUALITY ......................... 
	// Use Cat-IDs: (8749 << 16) + qualityLevel
	QualityStandard("qualityStandard", (8749 << 16)+1),
	QualityPremium("qualityPremium", (8749 << 16)+2),
	QualityPremiumHD("qualityPremiumHD", (8749 << 16)+3),
	// ................................... PRINT QUALITY ......................... 

	WithBorder("withBorder", 721354753),

	// Photoprint heights: (27047 << 16) + heightInMM
	C9er ("9er", (27047 << 16) + 90),
	C10er("10er", (27047 << 16) + 100),
	C11er("11er", (27047 << 16) + 110),
	C13er("13er", (27047 << 16) + 130),
	C15er("15er", (27047 << 16) + 150),
	C20er("20er", (27047 << 16) + 200),

	// Print creative heights: (27052 << 16) + heightInMM
	P9er ("9erC", (27052 << 16) + 90),
	P10er("10erC", (27052 << 16) + 100),
	P11er("11erC", (27052 << 16) + 110),
	P13er("13erC", (27052 << 16) + 130),

	// shop articles
	MobileCase ("mobilecase",            -1317601280),
	/**
	 * Each variant adds n << 8 to the MobileCase base, with n from 1 to 11. No predicate in this
	 * enum tests that grouping.
	 */
	DownflipMobileCase ("downflip_mobilecase",    -1317601280 + (1  << 8)),
	HardMobileCase ("hard_mobilecase",        -1317601280 + (2  << 8)),
	PremiumMobileCase ("premium_mobilecase",     -1317601280 + (3  << 8)),
	SideflipMobileCase ("sideflip_mobilecase",    -1317601280 + (4  << 8)),
	SiliconMobileCase ("silicon_mobilecase",     -1317601280 + (5  << 8)),
	SleeveBagMobileCase ("sleevebag_mobilecase",   -1317601280 + (6  << 8)),
	ToughMobileCase ("tough_mobilecase",      -1317601280 + (7  << 8)),
	LeatherMobileCase ("leather_mobilecase",    -1317601280 + (8  << 8)),
	SlimWoodMobileCase ("slim_wood_mobilecase",   -1317601280 + (9  << 8)),
	HardWoodMobileCase ("hard_wood_mobilecase",   -1317601280 + (10 << 8)),
	SlimSiliconMobileCase ("slim_silicon_mobilecase",-1317601280 + (11 << 8)),
	
	// shop promo articles
	EventBox("event_box", (235 << 24)),
	/**
	 * 235 << 24 is larger than Integer.MAX_VALUE and wraps to a negative int. Offsets below 65536,
	 * such as 44778 and 3758, leave the upper 16 bits unchanged, so isEventBoxCategory matches
	 * these entries.
	 */
	EventBoxValentinesDay("event_box_valentines_day", (235 << 24) + 44778),
	EventBoxEaster("event_box_easter", (235 << 24) + 3758),
	Gift("shop_gift", 1880555520);
	
	/**
	 * stringToEnum is keyed by the Java constant name (Enum.toString is not overridden here), and
	 * stringToWdyName by the WDY string held in the name field.
	 */
	private static final Map<String, ArticleCategory> stringToEnum = new HashMap<String, ArticleCategory>();
	private static final Map<String, ArticleCategory> stringToWdyName = new HashMap<String, ArticleCategory>();
	static{
		// This block runs after every constant has been constructed, so values() is complete. If
		// two entries shared a key, the later one would overwrite the earlier in the map.
		for(ArticleCategory s : values()) {
			stringToEnum.put(s.toString(), s);
			stringToWdyName.put(s.name, s);
		}
	}
	private final String name;
	private final int id;

	ArticleCategory(String name, int id){
		this.name = name;
		this.id = id;
	}
	
	/**
	 * Expects the constant name, for example "A4Across". It returns null for an unknown name or
	 * for null, because HashMap.get allows a null key.
	 */
	public static ArticleCategory fromString(String name){
		return stringToEnum.get(name);
	}
	
	/**
	 * map the name from the wdy files to the enum value
	 */
	public static ArticleCategory fromStringId(String name){
		// Expects the WDY string, for example "a4_across" for A4Across. It returns null when no
		// entry matches.
		return stringToWdyName.get(name);
	}	
	
	/**
	 * Linear scan over a fresh values() array. If two entries shared an id, the one declared first
	 * would be returned. It returns null, rather than throwing, for an unknown id.
	 */
	public static ArticleCategory fromId(int cat){
		for(ArticleCategory a : ArticleCategory.values()){
			if(a.id == cat){
				return a;
			}
		}
		return null;
	}
	
	public String getStringId(){
		return name;
	}
	
	public int getId(){
		return id;
	}

	public static boolean isSizeCategory(ArticleCategory articleCat) {
		// Example: Size10x15 has id (5 << 24) + (10 << 12) + 15. The lower part is below 2^24, so
		// shifting right by 24 gives 5. SizeMeta also passes, because its lower bits are zero. A
		// null argument throws NullPointerException.
		return (articleCat.getId()>> 24 )== 5;
	}

	public static boolean isPhotobookSizeCategory(final ArticleCategory c) {
		return (c == A6Across || c == A5Across || c == A4 ||
				c == A4Across || c == A4Quadratic || c == XlQuadratic);
	}

	public static boolean isPhotobookSizeMetaCategory(final ArticleCategory c) {
		switch (c) {
		case Portrait:
		case Landscape:
		case Quadratic:
			return true;
		default:
			return false;
		}
	}

	public static boolean categoryDeterminesSize(final ArticleCategory c) {
		// Every size-group id counts, so SizeMeta is included.
		if (isSizeCategory(c)) {
			return true;
		}

		// Legacy categories with a fixed size
		switch (c) {
		// These are exactly the entries that getProductSizeInCM handles in its switch, so true
		// here means that method returns a non-null vector.
		case P20x20:
		case P20x30:
		case P20x60:
		case P30x30:
		case P30x45:
		case P40x40:
		case P40x60:
		case P50x50:
		case P50x75:
		case P20x80:
		case P20x100:
		case PH_SCREEN20x60:
		case PH_SCREEN30x90:
		case PH_SCREEN20x80:
			return true;
		default:
			return false;
		}
	}

	public static boolean isMaterialCategory(ArticleCategory articleCat) {
		// Only the upper 16 bits are compared, so any material id whose offset is below 65536
		// qualifies. MaterialAcrylGlass, for example, has offset 166.
		return (articleCat.getId()>> 16 )== 273;
	}

	public static Vec2i getProductSizeInCM(final ArticleCategory c) {
		if (isSizeCategory(c)) {
			// Unpacks width from bits 12–23 and height from bits 0–11. Example: Size10x15 gives
			// (id >> 12) & 0xFFF = 10 and id & 0xFFF = 15, so the result is (10, 15). SizeMeta
			// yields (0, 0).
			return new Vec2i((c.getId()>>12)&0xFFF,c.getId()&0xFFF);
		}
		switch (c) {
		case P20x20:
			return new Vec2i(20,20);
		case P20x30:
			return new Vec2i(20,30);
		case P20x60:
		case PH_SCREEN20x60:
			return new Vec2i(20,60);
		case P30x30:
			return new Vec2i(30,30);
		case P30x45:
			return new Vec2i(30,45);
		case P40x40:
			return new Vec2i(40,40);
		case P40x60:
			return new Vec2i(40,60);
		case P50x50:
			return new Vec2i(50,50);
		case P50x75:
			return new Vec2i(50,75);
		case P20x80:
		case PH_SCREEN20x80:
			return new Vec2i(20,80);
		case P20x100:
			return new Vec2i(20,100);
		case PH_SCREEN30x90:
			return new Vec2i(30,90);
		}
		// Reached for every category that is neither a size category nor listed above, for example
		// Photobook.
		return null;
	}

	public static boolean isPrintQuality (final ArticleCategory c) {
		// Quality level sits in the low 16 bits, for example QualityPremiumHD is (8749 << 16) + 3.
		return (c.getId()>> 16 == 8749);
	}

	public static boolean isFoldingCategory (final ArticleCategory c) {
		// Matches all four fold entries, including Unfold, whose fold type is 0.
		return (c.getId()>> 16 == 240);
	}

	public static boolean isPrintCreativeHeight (final ArticleCategory c){
		return (c.getId()>> 16 == 27052);
	}

	public static boolean isPhotoprintHeight (final ArticleCategory c){
		return (c.getId()>> 16 == 27047);
	}

	public static boolean isPrintHeight(ArticleCategory articleCat) {
		// Shifting by 20 instead of 16 covers both height groups: 27047 >> 4 and 27052 >> 4 are
		// both 1690. So C13er and P13er both pass, while isPhotoprintHeight and
		// isPrintCreativeHeight tell them apart.
		return (articleCat.getId()>> 20 )== 1690;
	}

	public static int getPrintHeightInMM(ArticleCategory articleCat) {
		if (!isPrintHeight(articleCat))
			throw new IllegalArgumentException("ArticleCategory "+articleCat.name()+" is not a print height");

		// The low 16 bits hold the height in millimetres. For example, C13er gives 130 and P9er
		// gives 90.
		return articleCat.getId()&0xFFFF;
	}

	public static boolean isPaperAndPrintCategory(ArticleCategory category) {
		// Compares upper 16 bits with PaperAndPrint's id, so PaperAndPrint itself always matches.
		return (PaperAndPrint.getId() >> 16) == (category.getId() >> 16);
	}

	public static boolean isEventBoxCategory(ArticleCategory articleCategory) {
		// Both ids are shifted arithmetically, so EventBox's negative id still compares equal for
		// its own group.
		return EventBox.id >> 16 == articleCategory.id >> 16;
	}

    /**
     * Checks if the category is one of the poster categories.
     *
     * @return True if the category is a poster category.
     */
    public static boolean isPoster(final ArticleCategory articleCategory) {
        // Switching on a null category throws NullPointerException.
        switch (articleCategory) {
            case P20x80:
            case P20x100:
            case Poster:
            case P30x90:
            case PosterQuadratic:
            case PosterPanorama:
            case Poster2to3:
                return true;
            default:
                return false;
        }
    }

}
