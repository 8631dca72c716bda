/*
 * Shows a short toast with the given message, using the download service as context;
 * DownloadService posts it to the main looper.
 */
package i.L.s.a.service;

import android.widget.Toast;

/**
 * Helper class for Toast runnable.
 */
final class ToastRunnable implements Runnable {
	final DownloadService service;
	final String message;

	ToastRunnable(DownloadService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
	}
}
