/*
 * Stand-in for android-transcoder's output format choice (see MediaTranscoder).
 */
package net.ypresto.androidtranscoder.format;

public interface MediaFormatStrategy {
}
