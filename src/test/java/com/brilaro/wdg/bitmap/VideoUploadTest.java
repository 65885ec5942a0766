/*
 * Assembles a minimal MP4 by hand in a temporary folder and reads its video info through a
 * data-source pool that has a cache. It then recodes the file with options derived from that info
 * and expects the recode to throw. box and concat build the bytes, and clip writes the file.
 */
package com.brilaro.wdg.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.TestGraphics;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.ffmpeg.VideoRecoder;

import de.brilaro.cewe.applib.core.utils.AndroidVideoRecoderFactory;
import de.brilaro.core.lang.ProgressCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * A video of a photo product is prepared for the upload as the order does it: its stream info
 * sets the recoding options, and when recoding fails the video goes as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an ISO BMFF box: a 4-byte big-endian size that counts the 8 header bytes plus all
     * content, then the 4-character type, then the content in order; an empty box is 8 bytes.
     */
    private static byte[] box(String type, byte[]... content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] c : content) {
            size += c.length;
        }
        out.writeBytes(ByteBuffer.allocate(4).putInt(size).array());
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] c : content) {
            out.writeBytes(c);
        }
        return out.toByteArray();
    }

    /**
     * An MP4 file with one H.264 track of 320x240 pixels, 75 frames in 3 seconds (no media data).
     */
    private File clip() throws IOException {
        // Track header content: width and height lie at bytes 76 and 80, after the 40-byte start
        // and the nine-int block, as 16.16 fixed-point values, hence 320 << 16.
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.position(40);
        tkhd.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        tkhd.putInt(320 << 16).putInt(240 << 16);
        // Media header: timescale 1000 at byte 12 and duration 3000 at byte 16, so 3000 / 1000
        // gives 3 seconds.
        byte[] mdhd = ByteBuffer.allocate(24).putInt(12, 1000).putInt(16, 3000).array();
        // Handler type 'vide' at bytes 8–11 marks the track as video.
        byte[] hdlr = ByteBuffer.allocate(25).put(8, (byte) 'v').put(9, (byte) 'i').put(10, (byte) 'd').put(11, (byte) 'e').array();
        // Sample descriptions: entry count 1 at byte 4, then one 86-byte entry of type avc1 whose
        // width and height sit at entry offsets 32 and 34, hence 8 + 32 and 8 + 34.
        ByteBuffer stsd = ByteBuffer.allocate(8 + 86).putInt(4, 1).putInt(8, 86);
        stsd.position(12);
        stsd.put("avc1".getBytes(StandardCharsets.ISO_8859_1));
        stsd.putShort(8 + 32, (short) 320).putShort(8 + 34, (short) 240);
        // Sample sizes: count 75 at byte 8; 75 samples over 3 seconds gives the 25 frames per
        // second asserted below.
        byte[] stsz = ByteBuffer.allocate(12).putInt(8, 75).array();
        // The boxes nest as moov/trak/mdia/minf/stbl; ftyp carries brand isom and a zero minor
        // version, and no mdat box is written.
        byte[] file = concat(box("ftyp", "isom".getBytes(StandardCharsets.ISO_8859_1), new byte[4]),
                box("moov", box("trak", box("tkhd", tkhd.array()),
                        box("mdia", box("mdhd", mdhd), box("hdlr", hdlr),
                                box("minf", box("stbl", box("stsd", stsd.array()), box("stsz", stsz)))))));
        File f = tmp.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(file);
        }
        return f;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    @Test
    public void videoIsMeasuredAndSentAsItIsWhenItCannotBeRecoded() throws Exception {
        TestGraphics.init();
        MediaFileFactory.setDefaultVideoRecoderFactory(new AndroidVideoRecoderFactory(RuntimeEnvironment.getApplication()));
        File video = clip();
        DataSourcePool pool = DataSourcePool.create(VFS.getDefault());
        pool.setCache(VFS.getCache());
        Id id = VFS.wrap(video);

        // Expected: 320x240 from the headers, 3 s from mdhd, 75 / 3 = 25 fps, and h264 for the
        // avc1 entry.
        VideoInfo info = VideoCreatorQueue.decodeVideoInfo(pool, id).get();
        assertEquals(320, info.getUnrotatedSize().getWidth());
        assertEquals(240, info.getUnrotatedSize().getHeight());
        assertEquals(3, info.getLength().getAs(Scalar.UnitTime.SECONDS).longValue());
        assertEquals(25f, info.getFramesPerSecond(), 0.01f);
        assertEquals("h264", info.getCodecName());

        VideoRecoder recoder = MediaFileFactory.createVideoRecoder(video);
        VideoRecoder.VideoCodecOptionsBuilder opts = recoder.createOptionsBuilder()
                .setContainer(VideoRecoder.MediaContainerFormat.MP4)
                .setVideoCodec(VideoRecoder.Codec.MPEG4)
                .setAudioCodec(VideoRecoder.Codec.AAC)
                .setAverageBitrate(1_000_000)
                .setFramesPerSecond((int) Math.min(info.getFramesPerSecond(), 30))
                .setMaxFrameWidth(info.getUnrotatedSize().getWidth())
                .setMaxFrameHeight(info.getUnrotatedSize().getHeight());
        File target = tmp.newFile("recoded.mp4");
        try {
            // The callback ignores progress and never reports an interrupt.
            recoder.recodeVideo(video.getAbsolutePath(), target.getAbsolutePath(), opts.build(), new ProgressCallback<Float>() {
                @Override
                public void notifyProgress(Float progress) {
                }

                @Override
                public void interrupt() {
                }

                @Override
                public boolean isInterrupted() {
                    return false;
                }
            });
            // fail throws AssertionError, an Error that catch (Exception) below does not catch, so
            // a recode that returns normally fails the test.
            fail("the codec stand-in decodes no frames");
        } catch (Exception e) {
            // the order catches this and uploads the video unchanged
        }
    }
}
