/*
 * Wraps a native library, loaded by the static initializer when the class is first initialized; if
 * loading fails, an UnsatisfiedLinkError is thrown before any native call can run. The native
 * methods exchange image data and handles as ByteBuffers, settings as PFCParam and face geometry
 * as FaceInfo. Int constant groups name pixel formats, presets and modes. Four Java helpers unpack
 * a packed int code into one byte each for core, noise reduction, face beautification and red eye.
 */
package WelraNo;

import java.nio.ByteBuffer;

/**
 * Every native method is an instance method, so calls need a V8 object even though the class has
 * no instance fields.
 */
public class V8 {

  // Native interface of the correction engine
  public  native int     Apply             (int core_ret, int nr_ret, int fb_ret, int re_ret, ByteBuffer pBuffer, ByteBuffer pSrcBuffer, ByteBuffer pMaskBuffer, PFCParam param);
  /**
   * Takes the same arguments as Apply, reordered with pBuffer moved first, plus a rectangle given
   * as left, top, right and bottom edges.
   */
  public  native int     ApplyLocal        (int left, int top, int right, int bottom, ByteBuffer pBuffer, int core_ret, int nr_ret, int fb_ret, int re_ret, ByteBuffer pSrcBuffer, ByteBuffer pMaskBuffer, PFCParam param);
  public  native int     AutoCorrect       (int pfc_format, int size_x, int size_y, int stride, ByteBuffer pBuffer, int output_format, int output_stride, int strength, ByteBuffer pMaskBuffer, PFCParam param, int limit_size);
  /**
   * Compared with AutoCorrect, it replaces the PFCParam and strength with a preset number and adds
   * a thread count.
   */
  public  native int     AutoCorrectPreset (int pfc_format, int size_x, int size_y, int stride, ByteBuffer pBuffer, int output_format, int output_stride, int preset, ByteBuffer pMaskBuffer, int limit_size, int num_threads);
  public  native ByteBuffer   Calc(int pfc_format, int size_x, int size_y, int stride, ByteBuffer pH, int bins, int size_x_tile, int size_y_tile, ByteBuffer pSH, ByteBuffer pLTM, int cap, int num_threads);
  public  native void         DestroyEngine(ByteBuffer pEngine);
  public  native ByteBuffer   CreateEngine();
  public  native void         SetParam(PFCParam param, int control);
  public  native ByteBuffer   allocNativeBuffer(long bytes);
  public  native void         freeNativeBuffer(ByteBuffer pBuffer);
  public  native boolean      IsNoiseDetected(ByteBuffer pBuffer, int threshold);
  public  native boolean      HasFaceBeautification(ByteBuffer pBuffer);
  public  native boolean      AbnormalTintDetected(ByteBuffer pBuffer, int threshold);
  public  native int          COREStatus(ByteBuffer pBuffer);
  public  native int          NRStatus(ByteBuffer pBuffer);
  public  native int          FBStatus(ByteBuffer pBuffer);
  public  native int          REStatus(ByteBuffer pBuffer);
  public  native int          ProfileStatus(ByteBuffer pBuffer);
  public  native int          FBFaceCount(ByteBuffer pBuffer);
  public  native int          GetREStatus(ByteBuffer pBuffer);
  public  native  boolean     GetFaceInfo(ByteBuffer pBuffer, FaceInfo faceInfo, int index);
  public  native void         ReleaseProfile(ByteBuffer pBuffer);

  /**
   * Five presets are numbered 0 to 4 with no gaps.
   */
  public static final int PRESET_BEAUTIFY                = 0;
  public static final int PRESET_BEAUTIFYPLUS            = 1;
  public static final int PRESET_DETAILS                 = 2;
  public static final int PRESET_VIVID                   = 3;
  public static final int PRESET_INTELLIGENTAUTO         = 4;

  public static final int HIGH_CONTRAST                  = 0;
  public static final int HIGH_DEFINITION                = 1;

  /**
   * Listed aggressive-first but numbered upward from conservative 0 to aggressive 2.
   */
  public static final int AGGRESSIVENESS_AGGRESSIVE      = 2;
  public static final int AGGRESSIVENESS_CONSERVATIVE    = 0;
  public static final int AGGRESSIVENESS_MODERATE        = 1;

  /**
   * This group counts the other way: aggressive is 0, conservative 2 and SPECIAL 3.
   */
  public static final int TINTCORRECT_AGGRESSIVE         = 0;
  public static final int TINTCORRECT_DEFAULT            = 1;
  public static final int TINTCORRECT_CONSERVATIVE       = 2;
  public static final int TINTCORRECT_SPECIAL            = 3;

  public static final int DCF_STANDARD                   = 0;
  public static final int DCF_VIVID                       = 1;

  public static final int BIAS_NONE                      = 0;
  public static final int BIAS_ASIAN_PREFERENCE          = 1;
  public static final int BIAS_AVERAGE_PREFERENCE        = 2;
  public static final int BIAS_BRIGHTER_PREFERENCE       = 3;

  /**
   * Eight formats are numbered 0 to 7 in no bit-depth order; for example, 32bppABGR is 2 while
   * 32bppARGB is 5. Compare against these names, not numeric ranges.
   */
  public static final int PFC_PixelFormat24bppRGB        = 0;
  public static final int PFC_PixelFormat24bppBGR        = 1;
  public static final int PFC_PixelFormat32bppABGR       = 2;
  public static final int PFC_PixelFormat48bppRGB        = 3;
  public static final int PFC_PixelFormat64bppARGB       = 4;
  public static final int PFC_PixelFormat32bppARGB       = 5;
  public static final int PFC_PixelFormat48bppBGR        = 6;
  public static final int PFC_PixelFormat64bppABGR       = 7;

  /**
   * Starts at 1, not 0, as do the three type groups below.
   */
  public static final int SKINMODE_FACE                  = 1;
  public static final int SKINMODE_BODY                  = 2;

  public static final int SKINTONINGTYPE_WHITE           = 1;
  public static final int SKINTONINGTYPE_PALE            = 2;
  public static final int SKINTONINGTYPE_WARM            = 3;
  public static final int SKINTONINGTYPE_TAN             = 4;
  public static final int SKINTONINGTYPE_FOUNDATION      = 5;

  public static final int SKINSMOOTHTYPE_SUBTLE          = 1;
  public static final int SKINSMOOTHTYPE_DEFAULT         = 2;
  public static final int SKINSMOOTHTYPE_SUPERSMOOTH     = 3;

  public static final int LIPSHARPENTYPE_FINE            = 1;
  public static final int LIPSHARPENTYPE_MEDIUM          = 2;
  public static final int LIPSHARPENTYPE_COARSE          = 3;

  static {System.loadLibrary("WelraNoPro");}

  // Methods for decoding of error codes
  public int  CORERETCODE(int Code) { return (Code >>  8)&0xff; }
  /**
   * Each decoder shifts the packed code and keeps the low byte: NR reads bits 0 to 7, CORE 8 to
   * 15, FB 16 to 23 and RE 24 to 31. For example, 0x04030201 gives NR 1, CORE 2, FB 3 and RE 4.
   */
  public int   NRRETCODE(int Code) { return   Code       &0xff; }
  public int   FBRETCODE(int Code) { return (Code >> 16)&0xff; }
  /**
   * For a negative code such as 0xFF000000, the arithmetic shift fills with ones and gives -1, but
   * the mask still yields 255, so every result lies in 0 to 255.
   */
  public int   RERETCODE(int Code) { return (Code >> 24)&0xff; }
}
