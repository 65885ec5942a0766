/*
 * Stand-in for android-transcoder's format presets (see MediaTranscoder): a 720p H.264 strategy
 * with the given average bitrate.
 */
package net.ypresto.androidtranscoder.format;

public class MediaFormatStrategyPresets {
    private static final int DEFAULT_BITRATE = 5_000_000;

    public static MediaFormatStrategy createAndroid720pStrategy() {
        return createAndroid720pStrategy(DEFAULT_BITRATE);
    }

    public static MediaFormatStrategy createAndroid720pStrategy(int bitrate) {
        return new Android720pStrategy(bitrate);
    }

    private static final class Android720pStrategy implements MediaFormatStrategy {
        final int bitrate;

        Android720pStrategy(int bitrate) {
            this.bitrate = bitrate;
        }
    }
}
