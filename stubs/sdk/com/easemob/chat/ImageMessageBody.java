/* Stand-in for the EaseMob IM SDK (not served): the picture file of an image message. */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String fileName;

	public ImageMessageBody(File file) {
		// Only the file's name is kept, not its path, unlike the SDK's image body, which keeps the
		// local file to upload.
		fileName = file.getName();
	}

	public String getFileName() {
		return fileName;
	}
}
