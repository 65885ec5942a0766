/*
 * Collects fixed string identifiers in static nested holder classes, so callers write
 * Const.group.name instead of repeating literals: key-account group names, product definition
 * codes, and file names of bundled raw assets such as fonts, images and SVG backgrounds. Const and
 * every holder are final with a private constructor, so none can be instantiated or subclassed.
 * All members are compile-time constants, which the compiler inlines into calling classes, so
 * changing a value requires recompiling the code that uses it.
 */
package de.brilaro.cewe.resources;

/**
 * The annotation also covers the nested holder classes, so no warning from any of them is
 * reported.
 */
@SuppressWarnings("all")
public final class Const
{
	/**
	 * Private so the class serves only as a namespace.
	 */
	private Const()
	{
	}

	/**
	 * Each constant's name is identical to its lower-case string value.
	 */
	public final static class keyaccountGroups
	{
		private keyaccountGroups()
		{
		}

		public static final String fotojoker = "fotojoker";
		public static final String hartlauer = "hartlauer";
		public static final String kruidvat = "kruidvat";
		public static final String multicustomer = "multicustomer";
		public static final String pixum = "pixum";
		public static final String smartphoto = "smartphoto";
	}

	/**
	 * Codes carry a def_ prefix because a Java identifier cannot start with a digit, e.g. def_9008
	 * holds "9008". The values are strings, not numbers, so compare them with equals.
	 */
	public final static class product_definition
	{
		private product_definition()
		{
		}

		public static final String def_8157 = "8157";
		public static final String def_8158 = "8158";
		public static final String def_8159 = "8159";
		public static final String def_9008 = "9008";
		public static final String def_9009 = "9009";
		public static final String def_9011 = "9011";
		public static final String def_9012 = "9012";
		public static final String def_9014 = "9014";
		public static final String def_9016 = "9016";
		public static final String def_FPC52 = "FPC52";
	}

	/**
	 * Names come from the file names with hyphens and dots replaced by underscores, e.g.
	 * "font_Bodoni-Bold.ttf" becomes font_Bodoni_Bold_ttf; some also split joined words, as
	 * font_Calligraph_Script_Regular_ttf does for "font_CalligraphScript-Regular.ttf".
	 */
	public final static class raw
	{
		private raw()
		{
		}

		public static final String artwork_postcard_fpc52_png = "artwork_postcard_fpc52.png";
		public static final String font_Arezzo_Regular_ttf = "font_Arezzo-Regular.ttf";
		public static final String font_Arezzo_ttf = "font_Arezzo.ttf";
		public static final String font_Balloon_Caps_Xbold_ttf = "font_Balloon-Caps-Xbold.ttf";
		public static final String font_Bernhard_Fashion_ttf = "font_Bernhard-Fashion.ttf";
		public static final String font_Bodoni_Bold_ttf = "font_Bodoni-Bold.ttf";
		public static final String font_Bodoni_Italic_ttf = "font_Bodoni-Italic.ttf";
		public static final String font_Bodoni_Regular_ttf = "font_Bodoni-Regular.ttf";
		public static final String font_Calligraph_Script_Regular_ttf = "font_CalligraphScript-Regular.ttf";
		public static final String font_Copperplate_Gothic_Light_ttf = "font_Copperplate-Gothic-Light.ttf";
		public static final String font_Courier_PS_Bold_ttf = "font_Courier-PS-Bold.ttf";
		public static final String font_Courier_PS_Italic_ttf = "font_Courier-PS-Italic.ttf";
		public static final String font_Courier_PS_Regular_ttf = "font_Courier-PS-Regular.ttf";
		public static final String font_Elegant_Script_Regular_ttf = "font_ElegantScript-Regular.ttf";
		public static final String font_Elmore_ttf = "font_Elmore.ttf";
		public static final String font_FranklinGothic_Book_ttf = "font_FranklinGothic-Book.ttf";
		public static final String font_FrontPage_Medium_ttf = "font_FrontPage-Medium.ttf";
		public static final String font_Function_Light_ttf = "font_Function-Light.ttf";
		public static final String font_Giulio_Regular_ttf = "font_Giulio-Regular.ttf";
		public static final String font_Imperial_Basics_Regular_ttf = "font_Imperial-Basics-Regular.ttf";
		public static final String font_LeHavre_ttf = "font_LeHavre.ttf";
		public static final String font_LiberationSans_BoldItalic_ttf = "font_LiberationSans-BoldItalic.ttf";
		public static final String font_LiberationSans_Bold_ttf = "font_LiberationSans-Bold.ttf";
		public static final String font_LiberationSans_Italic_ttf = "font_LiberationSans-Italic.ttf";
		public static final String font_LiberationSans_Regular_ttf = "font_LiberationSans-Regular.ttf";
		public static final String font_MicroSquare_Regular_ttf = "font_MicroSquare-Regular.ttf";
		public static final String font_Osborne_ttf = "font_Osborne.ttf";
		public static final String font_Palmer_Regular_ttf = "font_Palmer-Regular.ttf";
		public static final String font_Philadelphia_Regular_ttf = "font_Philadelphia-Regular.ttf";
		public static final String font_Stafford_Light_ttf = "font_Stafford-Light.ttf";
		public static final String font_TiogaScript_Bold_ttf = "font_TiogaScript-Bold.ttf";
		public static final String font_TiogaScript_Light_ttf = "font_TiogaScript-Light.ttf";
		public static final String font_TiogaScript_Medium_ttf = "font_TiogaScript-Medium.ttf";
		public static final String font_Typewriter_Medium_ttf = "font_Typewriter-Medium.ttf";
		public static final String font_Violin_Script_Regular_ttf = "font_ViolinScript-Regular.ttf";
		public static final String fpc51_bg_svg = "fpc51_bg.svg";
		public static final String fpc52_bg_svg = "fpc52_bg.svg";
		public static final String fpc52_stamp_png = "fpc52_stamp.png";
		public static final String svg_book_2012_svg = "svg_book_2012.svg";
		/**
		 * The only entry whose constant name drops the file extension.
		 */
		public static final String white = "white.png";
	}
}
