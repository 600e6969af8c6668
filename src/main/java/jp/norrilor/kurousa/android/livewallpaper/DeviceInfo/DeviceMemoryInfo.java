/*
 * Measures the data directory, and the external storage only while it is mounted. All four size
 * methods go through getSize, which multiplies a block count by the block size.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes of the internal (data directory) and external storage in bytes, -1 when they cannot be
 * measured.
 */
public class DeviceMemoryInfo {

	public static long getInternalMemorySize() {
		return getSize(Environment.getDataDirectory(), false);
	}

	public static long getInternalMemoryAvailableSize() {
		return getSize(Environment.getDataDirectory(), true);
	}

	public static boolean canUseExternalMemory() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getExternalMemorySize() {
		// An unmounted card gives -1 without calling StatFs.
		return canUseExternalMemory() ? getSize(Environment.getExternalStorageDirectory(), false) : -1;
	}

	public static long getExternalMemoryAvailableSize() {
		return canUseExternalMemory() ? getSize(Environment.getExternalStorageDirectory(), true) : -1;
	}

	private static long getSize(File path, boolean bAvailable) {
		try {
			StatFs stat = new StatFs(path.getPath());
			// Available counts the blocks usable by apps, while total counts every block. For
			// example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes.
			return (bAvailable ? stat.getAvailableBlocksLong() : stat.getBlockCountLong()) * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			// A path that StatFs rejects also gives -1, the same value as unmounted storage, so
			// callers cannot tell the two apart.
			return -1;
		}
	}
}
