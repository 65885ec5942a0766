/*
 * Create reads the whole input into memory, walks the MP4 or QuickTime box tree and keeps each
 * video and audio track's size, rotation, duration, sample count and codec tag, without decoding
 * any frame. Each kept track goes into the static sTracks map under a new pointer, and the stream
 * objects from GetStream look it up by that pointer. Create returns 0 when parsing throws or finds
 * no track; otherwise it returns one more fresh pointer.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.ffmpeg.InputAbstraction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the video codec library's demuxer: it reads the stream table of MP4 and
 * QuickTime files (size, rotation, duration, frame count and codec of each track) and decodes no
 * frames, so snapshots and recoding end without a picture and callers take their fallbacks.
 */
@Implements(className = "com.brilaro.wdg.ffmpeg.impl.VideoData", isInAndroidSdk = false)
public class ShadowVideoData {

    /**
     * One track of the file.
     */
    static final class Track {
        int index;
        String handler = "";
        String fourcc = "";
        int width;
        int height;
        int rotation;
        long timescale = 1;
        long duration;
        long samples;

        float seconds() {
            return timescale == 0 ? 0 : duration / (float) timescale;
        }

        String codecName() {
            switch (fourcc) {
                case "avc1":
                case "avc3":
                    return "h264";
                case "hvc1":
                case "hev1":
                    return "hevc";
                case "mp4v":
                    return "mpeg4";
                case "mp4a":
                    return "aac";
                default:
                    return fourcc.trim();
            }
        }
    }

    static final Map<Long, Track> sTracks = new HashMap<>();
    private static long sNextPointer = 1;

    private final List<Long> mStreams = new ArrayList<>();
    private String mBrand = "";

    @Implementation
    protected long Create(InputAbstraction input) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
        for (int n; (n = input.read(buf)) > 0; buf.clear()) {
            all.write(buf.array(), 0, n);
        }
        byte[] data = all.toByteArray();
        List<Track> tracks = new ArrayList<>();
        try {
            parse(data, 0, data.length, tracks, null);
        } catch (RuntimeException e) {
            return 0;
        }
        if (tracks.isEmpty()) {
            return 0;
        }
        synchronized (sTracks) {
            for (Track t : tracks) {
                t.index = mStreams.size();
                long pointer = sNextPointer++;
                sTracks.put(pointer, t);
                mStreams.add(pointer);
            }
            return sNextPointer++;
        }
    }

    private void parse(byte[] d, int from, int to, List<Track> tracks, Track track) {
        int pos = from;
        while (pos + 8 <= to) {
            long size = u32(d, pos);
            String type = new String(d, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = (u32(d, pos + 8) << 32) | u32(d, pos + 12);
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            int end = (int) Math.min(to, pos + size);
            int body = pos + header;
            switch (type) {
                case "ftyp":
                    mBrand = new String(d, body, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                    break;
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    parse(d, body, end, tracks, track);
                    break;
                case "trak":
                    Track t = new Track();
                    parse(d, body, end, tracks, t);
                    if (t.handler.equals("vide") || t.handler.equals("soun")) {
                        tracks.add(t);
                    }
                    break;
                case "tkhd":
                    if (track != null) {
                        int m = body + (d[body] == 1 ? 52 : 40);
                        double a = s32(d, m) / 65536.0;
                        double b = s32(d, m + 4) / 65536.0;
                        track.rotation = (int) ((Math.round(Math.toDegrees(Math.atan2(b, a))) + 360) % 360);
                        track.width = (int) (u32(d, m + 36) >> 16);
                        track.height = (int) (u32(d, m + 40) >> 16);
                    }
                    break;
                case "mdhd":
                    if (track != null) {
                        if (d[body] == 1) {
                            track.timescale = u32(d, body + 20);
                            track.duration = (u32(d, body + 24) << 32) | u32(d, body + 28);
                        } else {
                            track.timescale = u32(d, body + 12);
                            track.duration = u32(d, body + 16);
                        }
                    }
                    break;
                case "hdlr":
                    if (track != null) {
                        track.handler = new String(d, body + 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                    }
                    break;
                case "stsd":
                    if (track != null && u32(d, body + 4) > 0) {
                        int entry = body + 8;
                        track.fourcc = new String(d, entry + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                        if (track.handler.equals("vide") && track.width == 0) {
                            track.width = u16(d, entry + 32);
                            track.height = u16(d, entry + 34);
                        }
                    }
                    break;
                case "stsz":
                    if (track != null) {
                        track.samples = u32(d, body + 8);
                    }
                    break;
                default:
                    break;
            }
            if (size < 8) {
                break;
            }
            pos = end;
        }
    }

    private static long u32(byte[] d, int i) {
        return ((d[i] & 0xFFL) << 24) | ((d[i + 1] & 0xFFL) << 16) | ((d[i + 2] & 0xFFL) << 8) | (d[i + 3] & 0xFFL);
    }

    private static int s32(byte[] d, int i) {
        return (int) u32(d, i);
    }

    private static int u16(byte[] d, int i) {
        return ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF);
    }

    @Implementation
    protected int GetNumStreams(long pointer) {
        return mStreams.size();
    }

    @Implementation
    protected boolean ReadStreamInfo() {
        return !mStreams.isEmpty();
    }

    @Implementation
    protected com.brilaro.wdg.ffmpeg.DataStream GetStream(int index) {
        if (index < 0 || index >= mStreams.size()) {
            return null;
        }
        long pointer = mStreams.get(index);
        return sTracks.get(pointer).handler.equals("vide") ? new VideoDataStream(pointer) : new AudioDataStream(pointer);
    }

    @Implementation
    protected boolean isSeekable() {
        return true;
    }

    @Implementation
    protected String GetFormatShortName(long pointer) {
        return mBrand.equals("qt  ") ? "mov" : "mp4";
    }

    @Implementation
    protected String GetFormatLongName(long pointer) {
        return mBrand.equals("qt  ") ? "QuickTime / MOV" : "MP4 (MPEG-4 Part 14)";
    }
}
