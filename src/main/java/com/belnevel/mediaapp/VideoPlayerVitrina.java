/*
 * Player whose methods all do nothing: IsStarted and IsToolBarShowed always return false, and the
 * rest return at once.
 */
package com.belnevel.mediaapp;

class VideoPlayerVitrina {
	public VideoPlayerVitrina(MainActivity mainActivity, boolean uhd) {
	}

	public boolean IsStarted() {
		return false;
	}

	public void StartPlay(String videoUrl, String title) {
	}

	public boolean IsToolBarShowed() {
		return false;
	}

	public void StopPlayer() {
	}

	void SetCppPointer(long cppPointer) {
	}

}
