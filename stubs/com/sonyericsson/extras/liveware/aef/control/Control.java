/*
 * Stand-in for the watch API library's Control definitions (no registry serves that library):
 * only the touch actions that the host reports.
 */
package com.sonyericsson.extras.liveware.aef.control;

public class Control {

	public static class Intents {
		public static final int TOUCH_ACTION_PRESS = 0;
		public static final int TOUCH_ACTION_LONGPRESS = 1;
		public static final int TOUCH_ACTION_RELEASE = 2;
	}
}
