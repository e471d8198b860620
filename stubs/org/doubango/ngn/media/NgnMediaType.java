/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.media.NgnMediaType, without its native types. */
package org.doubango.ngn.media;

public enum NgnMediaType {
	Audio,
	Video,
	AudioVideo,
	Chat,
	FileTransfer;

	public static boolean isAudioVideoType(NgnMediaType type) {
		return type == Audio || type == Video || type == AudioVideo;
	}

	public static boolean isFileTransfer(NgnMediaType type) {
		return type == FileTransfer;
	}

	public static boolean isChat(NgnMediaType type) {
		return type == Chat;
	}
}
