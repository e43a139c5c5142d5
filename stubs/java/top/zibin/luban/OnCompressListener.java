/*
 * Replacement for the photo compressor's listener, written from the app's calls
 * (OrderBackwashingActivity): called on the main thread.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

	void onStart();

	void onSuccess(File file);

	void onError(Throwable e);
}
