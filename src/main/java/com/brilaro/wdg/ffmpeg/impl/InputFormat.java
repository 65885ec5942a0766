/*
 * Answers which file extensions count as supported input, using a fixed sorted list of common
 * video extensions. The public methods read only that list. The private helpers walk the native
 * input format list instead, advancing a format pointer from 0 until the native side returns 0 and
 * reading each format's extensions and names.
 */
package com.brilaro.wdg.ffmpeg.impl;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class InputFormat {

    /**
     * TreeSet keeps the extensions sorted and unique, so 3g2 and 3gp come first because digits
     * sort before letters.
     */
    private static TreeSet<String> myFormatList = new TreeSet<>();

    static {
        myFormatList.add("asf");
        myFormatList.add("avi");
        myFormatList.add("divx");
        myFormatList.add("h263");
        myFormatList.add("h264");
        myFormatList.add("webm");
        myFormatList.add("mkv");
        myFormatList.add("3gp");
        myFormatList.add("3g2");
        myFormatList.add("mov");
        myFormatList.add("mp4");
        myFormatList.add("mpeg");
        myFormatList.add("mpg");
        myFormatList.add("mpegts");
        myFormatList.add("ts");
        myFormatList.add("wmv");
    }

    private native static long NextInputFormat(long currentFormat);

    private native static String GetFormatExtensions(long pointer);

    private native static String GetFormatName(long pointer);

    private native static String GetFormatLongName(long pointer);


    /**
     * Exact, case-sensitive lookup: mp4 matches, MP4 and .mp4 do not.
     */
    public static boolean extensionIsSupported(String ext) {
        return myFormatList.contains(ext);
    }

    /**
     * Returns a fresh copy in sorted order, so callers may change it freely.
     */
    public static ArrayList<String> getSupportedExtensions() {
        return new ArrayList<String>(myFormatList);
    }

    /**
     * True only when the format's whole extension string equals the argument; a null string from
     * native code gives false.
     */
    private static boolean formatSupportsExtension(long pointer, String forExtension) {
        return (forExtension.equals(GetFormatExtensions(pointer)));
    }

    private static boolean _extensionIsSupported(String ext) {
        long currentPointer = 0;
        while (true) {
            currentPointer = NextInputFormat(currentPointer);
            if (currentPointer == 0) break;

            if (formatSupportsExtension(currentPointer, ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the comma-separated extensions and names of every native format in first-seen
     * order, dropping repeats; a name such as a,b adds a and b.
     */
    private static ArrayList<String> _getSupportedExtensions() {
        ArrayList<String> ret = new ArrayList<String>();
        long currentPointer = 0;
        while (true) {
            currentPointer = NextInputFormat(currentPointer);
            if (currentPointer == 0) break;

            String extensions = GetFormatExtensions(currentPointer);
            String name = GetFormatName(currentPointer);
            String description = name + "--" + GetFormatLongName(currentPointer) + ": " + extensions;
            if (extensions != null) {
                StringTokenizer st = new StringTokenizer(extensions, ",");
                while (st.hasMoreTokens()) {
                    String ex = st.nextToken();
                    if (!ret.contains(ex)) {
                        ret.add(ex);
                    }
                }
            }
            StringTokenizer st1 = new StringTokenizer(name, ",");
            while (st1.hasMoreTokens()) {
                String ex = st1.nextToken();
                if (!ret.contains(ex)) {
                    ret.add(ex);
                }
            }
        }
        return ret;
    }
}
