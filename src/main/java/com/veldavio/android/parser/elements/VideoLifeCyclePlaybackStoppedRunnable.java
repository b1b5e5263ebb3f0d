/*
 * Wraps a VideoLifeCycle so its package-private onPlaybackStopped can be posted to a view's queue
 * as a Runnable; run only forwards that call.
 */
package com.veldavio.android.parser.elements;

final class VideoLifeCyclePlaybackStoppedRunnable implements Runnable {
	private final VideoEnabledWebView.VideoLifeCycle lifeCycle;

	private VideoLifeCyclePlaybackStoppedRunnable(VideoEnabledWebView.VideoLifeCycle lifeCycle) {
		this.lifeCycle = lifeCycle;
	}

	static Runnable create(VideoEnabledWebView.VideoLifeCycle lifeCycle) {
		return new VideoLifeCyclePlaybackStoppedRunnable(lifeCycle);
	}

	@Override
	public void run() {
		lifeCycle.onPlaybackStopped();
	}
}
