/*
 * Asks the system media scanner to index one file path. Constructing the object connects at once;
 * the scan starts when the connection is ready, and the connection closes when the scan completes.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mConnection;
	private final String mPath;

	public MediaScanner(Context c, String path) {
		mPath = path;
		mConnection = new MediaScannerConnection(c, this);		
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		mConnection.scanFile(mPath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
