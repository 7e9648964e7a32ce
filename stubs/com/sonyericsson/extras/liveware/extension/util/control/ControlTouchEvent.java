/*
 * Stand-in for the watch API library's ControlTouchEvent (no registry serves that library):
 * a touch on the watch's screen.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {

	private final int mAction;
	private final int mX;
	private final int mY;

	public ControlTouchEvent(int action, int x, int y) {
		mAction = action;
		mX = x;
		mY = y;
	}

	public int getAction() {
		return mAction;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
