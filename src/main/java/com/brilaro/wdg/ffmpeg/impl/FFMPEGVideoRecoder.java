/*
 * Re-encodes a media file into MP4 with MPEG-4 video and AAC audio while reporting frame-based
 * progress. recodeVideo opens the input and maps the best video stream and the first audio stream
 * to newly added output streams. It sums their expected frame counts, then reads packets, decodes
 * each one and feeds every decoded frame to the mapped output stream. A finally block finishes the
 * output and destroys the input, also after an interruption or a failure. Options come from the
 * inner builder class, whose -1 defaults make the recoder keep source properties.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.ffmpeg.AudioStream;
import com.brilaro.wdg.ffmpeg.MediaFile;
import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.ffmpeg.MediaOutput;
import com.brilaro.wdg.ffmpeg.VideoRecoder;
import com.brilaro.wdg.ffmpeg.VideoStream;
import com.brilaro.wdg.ffmpeg.impl.inputs.RandomAccessFileInput;

import de.brilaro.core.lang.ProgressCallback;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

public class FFMPEGVideoRecoder implements VideoRecoder {

	/**
	 * Codecs this recoder reports; wrapped unmodifiable so callers cannot change the shared set.
	 */
	private static final Set<Codec> mCodecs;

	static {
		TreeSet<Codec> set = new TreeSet<Codec>();
        set.add(Codec.AAC);
		set.add(Codec.MPEG4);
		mCodecs = Collections.unmodifiableSet(set);
	}

	/**
	 * Turns the bitrate options into flat name/value pairs; a negative value means unset and is
	 * skipped, so average 500000 with the rest at -1 gives [b, 500000].
	 */
	private String[] translateVideoOptions(VideoCodecOptions options) {
		LinkedList<String> ret = new LinkedList<String>();
		if (options == null)
			return new String[0];

		if(options.getAverageBitrate()>=0){
        	ret.add("b");
			ret.add("" + options.getAverageBitrate());
		}
		if(options.getMaximumBitrate()>=0){
			ret.add("maxrate");
			ret.add("" + options.getMaximumBitrate());
		}
		if(options.getMinimumBitrate()>=0){
			ret.add("minrate");
			ret.add("" + options.getMinimumBitrate());
		}
		return  ret.toArray(new String[ret.size()]);
	}


	/**
	 * Only MPEG4 and AAC map to a container, MP4; any other codec gets an empty set.
	 */
	@Override
	public Set<MediaContainerFormat> getContainers(Codec c) {
		if (c == Codec.MPEG4 || c == Codec.AAC)
			return EnumSet.of(MediaContainerFormat.MP4);

		return Collections.emptySet();

	}

	@Override
	public Set<Codec> getCodecs() {
		return mCodecs;
	}



	/**
	 * The container and codec choices inside opts are not read here; the MP4 format and output
	 * codecs are fixed below.
	 */
	@Override
	public void recodeVideo(String fromFile, String toFile, VideoCodecOptions opts, ProgressCallback<Float> progressCallback) throws Exception {

		MediaFile inputFile = MediaFileFactory.openMediaFile(new RandomAccessFileInput(new File(fromFile)));

		MediaOutput outputFile = MediaFileFactory.openMediaOutput(MediaOutput.ContainerFormat.FMT_MP4, toFile);

		// Keys are compared by their toString text (native pointer, index, codec, frame count,
		// duration), so a stream object found later matches a stored one when both print the same
		// text.
		Map<com.brilaro.wdg.ffmpeg.DataStream, com.brilaro.wdg.ffmpeg.DataStream> streamMap = new TreeMap<com.brilaro.wdg.ffmpeg.DataStream, com.brilaro.wdg.ffmpeg.DataStream>(new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				String s1 = o1.toString();
				String s2 = o2.toString();
				return s1.compareTo(s2);
			}
		});

		// Stream info has to be read before the best stream, stream list or frame counts are
		// queried.
		boolean success = inputFile.readStreamInfo();
		if (success == false)
			throw new Exception("Reading stream info failed!");

		com.brilaro.wdg.ffmpeg.DataStream bestStream = inputFile.getBestVideoStream();
		if (bestStream == null)
			throw new Exception("No best video-stream=!=");


		/*
		 * We need the total amount of frames we will process in order to give reliable progress reports
		 */
		long totalFrames = 0;

		boolean audioStreamAdded = false;
		for (int i = 0; i < inputFile.getNumberOfStreams(); i++) {

			com.brilaro.wdg.ffmpeg.DataStream inputStream = inputFile.getStream(i);

			if (inputStream instanceof VideoStream) {

				// Only the best video stream is mapped; other video streams get no entry, so their
				// packets are skipped in the read loop.
				if (inputStream.getIndex() == bestStream.getIndex()) {

					VideoStream videoStream = (VideoStream) inputStream;

					String[] optionsStr = translateVideoOptions(opts);

					// compute scaled dimensions
					int srcWidth = videoStream.getWidth();
					int srcHeight = videoStream.getHeight();

					// Width limit applies first, then height limit to that result, keeping aspect
					// ratio: 2000x1000 with max width 1000 gives 1000x500, and max height 400 then
					// scales by 0.8 to 800x400.
					int dstWidth=srcWidth;
					int dstHeight = srcHeight;
					if(opts.getMaxFrameWidth()>0 && srcWidth>opts.getMaxFrameWidth()){
						float scalefactor = 1.f * opts.getMaxFrameWidth() / srcWidth;
						dstWidth =(int)(srcWidth * scalefactor);
						dstHeight = (int)(srcHeight * scalefactor);
					}

					if(opts.getMaxFrameHeight()>0 && dstHeight >opts.getMaxFrameHeight()){
						float scalefactor = 1.f * opts.getMaxFrameHeight() / dstHeight;
						dstWidth =(int)(dstWidth * scalefactor);
						dstHeight = (int)(dstHeight * scalefactor);
					}

					int fps=0;
					// Unset (-1) or 0 falls back to the stream rate, so 29.97 becomes 30.
					if(opts.getFramesPerSecond()>0){
						fps=opts.getFramesPerSecond();
					}else{
						// Used only when no fps is given; the stream frame rate is
						// rounded to the nearest int.
						fps=Math.round(videoStream.getFrameRate());
					}


					MediaOutput.VideoCodec outCodec = MediaOutput.VideoCodec.CODEC_MPEG4;
					// Arguments are codec, size, fps, rotation copied from the source, then aspect
					// ratio 0/1 and the bitrate option pairs.
					VideoStream outputStream = outputFile.addVideoStream(
							outCodec,
							dstWidth,
							dstHeight,
							fps,
							videoStream.getRotation(),
							0,
							1,
							optionsStr
					);
					streamMap.put(inputStream, outputStream);

					// Uses the stream's own frame count when it reports one, otherwise estimates
					// it from duration and frame rate.
					if (inputStream.getNumberOfFrames() > 0) {
						// da simma im glück, aber es gilt zu beachten, dass u.u. dies kein wirklich aussagekräftige größe ist
						totalFrames += inputStream.getNumberOfFrames();
					}else{
						// oje oje, es geht auch ohne - dann müssen wir das also selber rechnen
						float frameRate = videoStream.getFrameRate();
						float durationSeconds = videoStream.getDuration();
						// The compound assignment narrows the float product to long, so 10.5 s at
						// 29.97 fps adds 314.
						totalFrames+=durationSeconds*frameRate;
					}
				}
			} else if (inputStream instanceof AudioStream) {
				// only the first audio stream is added
				if (!audioStreamAdded) {
					AudioStream baseStream = (AudioStream) inputStream;
					// Audio is always re-encoded as AAC, mono, 48000 Hz, whatever the source
					// layout.
					MediaOutput.AudioCodec acodec = MediaOutput.AudioCodec.CODEC_AAC;
					AudioStream audioOutputStream = null;

					audioOutputStream = outputFile.addAudioStream(
							acodec,
							1,
							48000
					);

					streamMap.put(baseStream, audioOutputStream);
					// Audio frames count toward the total only when the stream reports a count;
					// the read loop applies the same test so workDone stays comparable with
					// totalFrames.
					if(baseStream.getNumberOfFrames()>0){
						totalFrames+=baseStream.getNumberOfFrames();
					}
					audioStreamAdded = true;
				}
			} else {
				// unknown, all other types
				LoggerFactory.getLogger(FFMPEGVideoRecoder.class).warn("Found stream of unknown and hence unrecognized type");
			}
		}


        // Any early return or exception still reaches the finally block, so the output gets its
        // trailer and the native input is released.
        try {

            /*
             * We increment this for each frame we have processed.
             * This enables us to give reliable frame based progress reports
             */
            long workDone = 0;

            // Each call reads one packet; its stream index selects the mapped output, and packets
            // of unmapped streams are passed over.
            while (inputFile.readFrame()) {
                if (progressCallback != null && progressCallback.isInterrupted()) {
                    return;
                }
                com.brilaro.wdg.ffmpeg.DataStream inputStream = inputFile.getStream(inputFile.getCurrentFrameStreamIndex());
                com.brilaro.wdg.ffmpeg.DataStream outputStream = streamMap.get(inputStream);

                if (outputStream != null) {

                    // One packet can decode to several frames, so decoding repeats until it
                    // reports no more, each frame fed separately.
                    while (inputFile.decodeCurrentFrame()) {
                        if(progressCallback != null && progressCallback.isInterrupted()){
                            return;
                        }

                        try {
                            if (progressCallback != null) {
                                // Progress is sent before the frame is fed, so it is the share
                                // already done: 50 of 200 frames gives 0.25, and the first report
                                // is 0.
                                progressCallback.notifyProgress((float)(workDone*1./totalFrames));
                            }
                            if (outputStream instanceof VideoStream) {
                                // The output stream's own index addresses it inside the output
                                // file.
                                outputFile.feedVideoFrame(inputFile, outputStream.getIndex());
                                workDone++;
                            } else if (outputStream instanceof AudioStream) {
                                outputFile.feedAudioFrame(inputFile, outputStream.getIndex());
                                if (inputStream.getNumberOfFrames() > 0) {
                                    workDone++;
                                }
                            }
                        } catch (Exception e) {
                            // Wraps any feeding failure, keeping the original as cause.
                            throw new Exception("Frame recoding failed", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Writes the trailer before destroying the input; if the trailer throws, its exception
            // replaces any earlier one and destroy is not reached.
            outputFile.finalizeWriting();
            inputFile.destroy();
        }


	}

    @Override
    public VideoCodecOptionsBuilder createOptionsBuilder() {
        // Each call returns a fresh options object, so builders share no state.
        return new FFMPEGVideoCodecOptions();
    }

	/**
	 * Serves as both builder and built options; build returns the same object, so setter calls
	 * after build still change it. Every numeric field uses -1 for unset.
	 */
	class FFMPEGVideoCodecOptions implements VideoCodecOptions, VideoCodecOptionsBuilder {

        int maxFrameWidth=-1;
        int maxFrameHeight=-1;
        int framesPerSecond=-1;
        int avgBitrate=-1;
        int minBitrate=-1;
        int maxBitrate=-1;
        /**
         * Stay null until set; recodeVideo does not read them.
         */
        Codec videoCodec;
        Codec audioCodec;
        MediaContainerFormat containerFormat;

        @Override
        public int getMaxFrameWidth() {
            return maxFrameWidth;
        }

        @Override
        public int getMaxFrameHeight() {
            return maxFrameHeight;
        }

        @Override
        public int getFramesPerSecond() {
            return framesPerSecond;
        }

        @Override
        public int getAverageBitrate() {
            return avgBitrate;
        }

        @Override
        public int getMinimumBitrate() {
            return minBitrate;
        }

        @Override
        public int getMaximumBitrate() {
            return maxBitrate;
        }

        @Override
        public MediaContainerFormat getContainer() {
            return containerFormat;
        }

        @Override
        public Codec getVideoCodec() {
            return videoCodec;
        }

        @Override
        public Codec getAudioCodec() {
            return audioCodec;
        }

        @Override
        public VideoCodecOptionsBuilder setMaxFrameWidth(int maxWidth) {
            this.maxFrameWidth=maxWidth;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setMaxFrameHeight(int maxHeight) {
            this.maxFrameHeight=maxHeight;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setFramesPerSecond(int fps) {
            this.framesPerSecond=fps;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setAverageBitrate(int averageBitrate) {
            this.avgBitrate=averageBitrate;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setMinimumBitrate(int minimumBitrate) {
            this.minBitrate=minimumBitrate;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setMaximumBitrate(int maximumBitrate) {
            this.maxBitrate=maximumBitrate;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setContainer(MediaContainerFormat containerFormat) {
            this.containerFormat=containerFormat;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setVideoCodec(Codec codec) {
            // Rejects a codec of another type with IllegalArgumentException; a null codec fails
            // earlier with NullPointerException on getType.
            if(codec.getType()!=CodecType.Video) throw new IllegalArgumentException();
            this.videoCodec =codec;
            return this;
        }

        @Override
        public VideoCodecOptionsBuilder setAudioCodec(Codec codec) {
            if(codec.getType()!=CodecType.Audio) throw new IllegalArgumentException();
            this.audioCodec =codec;
            return this;
        }

        @Override
        public VideoCodecOptions build() {
            return this;
        }
    }
}
