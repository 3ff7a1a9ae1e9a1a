// Stand-in of the share SDK's one-key share (an outside service): show() only displays what would
// be shared (title, text, link, image path) in a dialog. Only the setters the app calls.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private String title, titleUrl, text, imagePath, url, comment, site, siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		StringBuilder message = new StringBuilder();
		line(message, text);
		line(message, comment);
		line(message, url != null ? url : titleUrl);
		line(message, site == null ? null : site + (siteUrl == null || siteUrl.isEmpty() ? "" : " " + siteUrl));
		line(message, imagePath);
		new AlertDialog.Builder(context).setTitle(title).setMessage(message.toString().trim())
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private static void line(StringBuilder message, String value) {
		if (value != null && !value.isEmpty()) {
			message.append(value).append('\n');
		}
	}
}
