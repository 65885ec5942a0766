/*
 * Stand-in for the hardware video transcoder (android-transcoder, not served here; the device's
 * media codecs are not rebuilt): every transcode fails with a TranscoderException, so the app
 * takes its FFmpeg recoder instead.
 */
package net.ypresto.androidtranscoder;

import java.io.File;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public class MediaTranscoder {
    private static final MediaTranscoder sInstance = new MediaTranscoder();

    public enum MTMode {
        /** checks that the input can be transcoded, writing nothing */
        Simulate,
        Transcode
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public static class TranscoderException extends Exception {
        public TranscoderException(String message) {
            super(message);
        }
    }

    public static MediaTranscoder getInstance() {
        return sInstance;
    }

    public void transcodeVideoSynchronously(MTMode mode, File in, File out, MediaFormatStrategy strategy,
                                            ProgressListener listener) throws TranscoderException {
        throw new TranscoderException("no hardware video transcoder in this build (" + mode + " " + in + ")");
    }
}
