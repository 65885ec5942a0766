/*
 * Holds the tunable settings as public mutable fields with defaults, grouped by prefix into core
 * correction (core_), noise reduction (nr_), face beautification (fb_) and red eye (re_). An
 * instance goes as the param argument to V8's Apply, ApplyLocal, AutoCorrect and SetParam. Several
 * int defaults equal V8's named constants, as noted below.
 */
package WelraNo;

public class PFCParam {

  // CORE
  public boolean core_bEnabled                      = true;
  public boolean core_bUseAutomaticStrengthSelection= true;
  public boolean core_bUseFAE                       = true;
  /**
   * Default 1 equals V8.AGGRESSIVENESS_MODERATE; in that group 0 is conservative and 2 aggressive.
   */
  public int     core_eAggressiveness               = 1;
  public int     core_iMaxStrength                  = 100;
  public boolean core_bAbnormalTintRemoval          = false;
  /**
   * Default 1 equals V8.TINTCORRECT_DEFAULT; the tint group runs the other way from
   * aggressiveness, 0 aggressive and 2 conservative.
   */
  public int     core_eTint                         = 1;
  public float   core_fTintScale                    = 0.5f;
  public boolean core_bVibrancy                     = true;
  public int     core_iVibrancy                     = 5;
  public int     core_iBlackEnhancement             = 12;
  public boolean core_bContrast                     = true;
  public int     core_iContrast                     = 93;
  /**
   * Default 0 equals V8.HIGH_CONTRAST; HIGH_DEFINITION is 1.
   */
  public int     core_eContrast                     = 0;
  /**
   * Default 2 equals V8.BIAS_AVERAGE_PREFERENCE; BIAS_NONE is 0.
   */
  public int     core_eBias                         = 2;
  public float   core_fBiasScale                    = 0.3f;
  public boolean core_bSharpen                      = true;
  public float   core_fSharpenScale                 = 0.6f;
  public boolean core_bInfrared                     = true;
  public float   core_fInfrared                     = 0.75f;
  public boolean core_bDCF                          = false;
  /**
   * Default 0 equals V8.DCF_STANDARD.
   */
  public int     core_eDCFMode                      = 0;
  public float   core_fDCF                          = 0.5f;
  public boolean core_bLightDiffusion               = false;
  public float   core_fLightDiffusion               = 0.5f;
  public boolean core_bDynamicRange                 = true;
  public int     core_iStrength                     = 100;
 
  // Noise Reduction
  public boolean nr_bEnabled              = false;
  public int     nr_iPreset         = 0;
  public int     nr_iStrengthOffset = 0;
  public int     nr_iDetailOffset   = 0;

  // Face Beautification
  public boolean fb_bEnabled         = true;
  public boolean fb_bBlemish         = true;
  public int     fb_iBlemish         = 25;
  public boolean fb_bEnhance         = true;
  public int     fb_iEnhanceLevel    = 50;
  public boolean fb_bEnlarge         = false;
  public int     fb_iEnlargeLevel    = 25;
  public boolean fb_bSmooth          = true;
  public int     fb_iSmoothLevel     = 36;
  public int     fb_iSmoothMode      = 1;
  /**
   * Default 1 equals V8.SKINSMOOTHTYPE_SUBTLE.
   */
  public int     fb_iSmoothType      = 1;
  public boolean fb_bTeeth           = true;
  public int     fb_iTeethLevel      = 20;
  public boolean fb_bCatchLight      = false;
  public int     fb_iCatchLight      = 25;
  public int     fb_iCatchLightMode  = 1;
  public boolean fb_bDeFlash         = true;
  public int     fb_iDeFlash         = 8;
  public boolean fb_bEyeCirc         = true;
  public int     fb_iEyeCirc         = 28;
  public boolean fb_bSlim            = false;
  public int     fb_iSlim            = 50;
  public boolean fb_bSkinToning      = false;
  public int     fb_iSkinToning      = 26;
  public int     fb_iSkinToningMode  = 1;
  /**
   * Default 3 equals V8.SKINTONINGTYPE_WARM.
   */
  public int     fb_iSkinToningType  = 3;
  public boolean fb_bLipSharpen      = false;
  public int     fb_iLipSharpen      = 15;
  /**
   * Default 1 equals V8.LIPSHARPENTYPE_FINE.
   */
  public int     fb_iLipSharpenType  = 1;
  public boolean fb_bBlush           = false;
  public int     fb_iBlush           = 10;

  // Red Eye Correction
  public boolean re_bEnabled             = true;
}
