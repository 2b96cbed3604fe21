/*
 * Wraps three Android framework calls as static helpers: building an AudioFocusRequest.Builder for
 * a focus-gain value, creating default PlaybackParams, and setting a window's display-cutout
 * layout mode.
 */
package com.utils;

import android.media.AudioFocusRequest;
import android.media.PlaybackParams;
import android.view.WindowManager;

public final class ApiModelHelper {
	public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
		return new AudioFocusRequest.Builder(focusGain);
	}

	public static PlaybackParams newPlaybackParams() {
		return new PlaybackParams();
	}

	public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes, int mode) {
		attributes.layoutInDisplayCutoutMode = mode;
	}
}
