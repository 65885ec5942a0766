package com.brilaro.wdg.ffmpeg;

public final class R {

	private R() {
		/* hide me */
	}


}
