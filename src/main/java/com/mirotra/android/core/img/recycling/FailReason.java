/*
 * Pairs a failure category with the Throwable behind it, for listeners to inspect. It also offers
 * a check that recognises a full-storage IOException by its message text.
 */
package com.mirotra.android.core.img.recycling;

import java.io.IOException;

/**
 * Why a load did not produce an image.
 */
public class FailReason {

	public enum FailType {
		SUCCESS,
		/** The image could not be downloaded (no network, connection refused, timeout) */
		NETWORK_DENIED,
		DONOT_ALLOW_DOWNLOAD,
		UNKNOWN,
		DISK_NO_SPACE,
		IO_ERROR,
		OUT_OF_MEMORY
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	/**
	 * True when the exception says the storage is full (ENOSPC).
	 */
	public static boolean isDiskNoSpaceException(IOException e) {
		String message = e.getMessage();
		// A null message never matches; both the errno name and its usual text form are accepted.
		return message != null && (message.contains("ENOSPC") || message.contains("No space left on device"));
	}

	@Override
	public String toString() {
		return "FailReason[" + type + (cause == null ? "" : ", " + cause) + "]";
	}
}
