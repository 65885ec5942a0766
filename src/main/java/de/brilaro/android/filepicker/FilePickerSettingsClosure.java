/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.brilaro.android.filepicker;

class FilePickerSettingsClosure {}
