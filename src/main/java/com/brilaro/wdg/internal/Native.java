/*
 * Calling ensure runs DTImageInfo.init and loads DTVideoLength, so its static serializer
 * registration runs.
 */
package com.brilaro.wdg.internal;

import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.video.DTVideoLength;

public class Native {

    public static void ensure() {
        DTImageInfo.init();
        DTVideoLength.ensure();
    }
}
