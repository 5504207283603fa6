/*
 * Stand-in for RongCloud's RongIMClient (no IM server): the callback of RongIM.connect and its
 * error codes.
 */
package io.rong.imlib;

public class RongIMClient {

	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/**
	 * Only UNKNOWN here; RongCloud's ErrorCode has many more codes.
	 */
	public enum ErrorCode {
		UNKNOWN(-1);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
