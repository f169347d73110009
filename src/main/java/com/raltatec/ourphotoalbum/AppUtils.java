/*
 * Storage and UI helpers: totals for internal and SD-card storage computed from StatFs block
 * counts, a readable size formatter, a preconfigured notification builder, and a guarded dialog
 * dismiss.
 */
package com.raltatec.ourphotoalbum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;

import com.raltatec.ourphotoalbum.android.fs.FileUtils;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;

import java.io.File;
import java.text.DecimalFormat;

public final class AppUtils {

	@SuppressWarnings("deprecation")
	public static long getInternalStorageTotal() {
		StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
		long getBlockSize = stats.getBlockSize();
		long getBlockCount = stats.getBlockCount();
		// Total bytes are the block count times the block size; the deprecated int getters are
		// used, hence the suppression.
		long totalMemory = getBlockCount * getBlockSize;
		return totalMemory;
	}

	@SuppressWarnings("deprecation")
	public static long getExternalStorageTotal() {
		// Stays 0 when SdCardManager reports no card.
		long total = 0;
		if (SdCardManager.getInstance().sdExists) {
            // Uses the second entry of the external storage roots as the card's path.
            File file = new File(FileUtils.getExternalStorageRoots(AppConfig.app)[1]);
			StatFs stats = new StatFs(file.getPath());
			long getBlockSize = stats.getBlockSize();
			long getBlockCount = stats.getBlockCount();
			total = getBlockCount * getBlockSize;
		}
		return total;
	}

	public static boolean isExternalStorageReady() {
		return SdCardManager.getInstance().sdExists;

	}

	/**
	 * Builds the notification but does not post it, so callers still add content and notify. It
	 * cancels itself on tap, shows its time, uses channel_general and plays the default
	 * notification sound.
	 */
	public static NotificationCompat.Builder buildNotification(String msg) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppConfig.app).setContentTitle((CharSequence) msg)
                .setSmallIcon(R.drawable.ic_logo_white_24dp);

		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(AppConfig.app.getResources(),
                R.drawable.ic_launcher));
		NotificationCompat.Builder channelBuilder = notificationBuilder.setAutoCancel(true)
                .setShowWhen(true);
		channelBuilder.setChannelId("channel_general");
        return channelBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	public static String formatSize(long size) {
		// Zero and negative sizes return early, which also keeps log10 away from non-positive
		// input.
		if (size <= 0)
			return "0";

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Picks the unit by powers of 1024; for 1536, log10(1536)/log10(1024) is about 1.06, which
		// truncates to 1, so 1536/1024 gives "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
                / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Dismiss given dialog safely. Will check if it is showing and if its
	 * parent activity is alive. Will catch all exceptions as well.
	 * 
	 * @param dialog
	 *            the dialog to dismiss
	 */
	public static void dismissDialogSafely(Dialog dialog) {

		if (dialog != null && dialog.isShowing()) {
			// Expects the dialog context to be a ContextWrapper and unwraps one layer to reach the
			// owning Activity.
			Context dialogContext = ((ContextWrapper) dialog.getContext())
					.getBaseContext();

			boolean shouldDismiss = true;
			if (dialogContext instanceof Activity) {
				// A dialog whose activity is finishing or destroyed is left alone, since
				// dismissing it then can throw.
				shouldDismiss = !((Activity) dialogContext).isFinishing();
				shouldDismiss &= !((Activity) dialogContext).isDestroyed();
			}

			// parent is still available
			if (shouldDismiss) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// anything can go wrong, catch it all, just in case
				}

			}

		}

	}
}
