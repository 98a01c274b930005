/*
 * Builds a view intent for a local file, with the MIME type looked up from the lowercased
 * extension of the path.
 */
package com.valnetec.yunpian.app.xmpp.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用系统应用查看文件的 Intent（类型由扩展名得出）
 */
public class OpenfileFunction {

	public static Intent openFile(String filePath) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no known type the wildcard lets any viewer be offered; FLAG_ACTIVITY_NEW_TASK
		// allows starting it from a non-activity context.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
		return intent;
	}
}
