/* Stand-in for ShareSDK's one-key share (not served): show() takes the share as done, toasts success and keeps it as OnekeyShare.last for a test to read its image; the texts and links go nowhere. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	public static OnekeyShare last;

	public String imagePath;

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void show(Context context) {
		last = this;
		// The real OnekeyShare opens a platform chooser here instead of reporting success.
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
