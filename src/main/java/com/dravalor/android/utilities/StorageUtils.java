/*
 * Finds the device's storage volumes and tests and caches whether removable storage can be
 * written. isRemovableStorageWritable first compares the current count of real volumes with the
 * count saved on the previous call; if they differ, the cached result is dropped. If no usable
 * cached result remains, it runs the write test and persists the outcome in the storage_pref
 * preferences. getRealStorageList parses /proc/mounts for the volume list, while
 * getRemovableStorageList and getStorageList read environment variables. getRemainingStorage
 * reports free bytes for a directory or file path.
 */
package com.dravalor.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dravalor.android.logging.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils
{
	/**
	 * Helper class to simplify the output of the different types of Storage Options
	 *
	 */
	public static class StorageInfo {
		public final String path;
		public final boolean readonly;
		public final boolean removable;
		public final int number;

		StorageInfo(String path, boolean readonly, boolean removable, int number) {
			this.path = path;
			this.readonly = readonly;
			this.removable = removable;
			this.number = number;
		}

		/**
		 * Example: a removable volume numbered 2 and mounted read-only gives "SD card 2 (Read
		 * only)"; a non-removable one gives "Internal SD card" whatever its number.
		 */
		public String getDisplayName() {
			StringBuilder res = new StringBuilder();
			if (!removable) {
				res.append("Internal SD card");
			} else if (number > 1) {
				res.append("SD card " + number);
			} else {
				res.append("SD card");
			}

			if (readonly) {
				res.append(" (Read only)");
			}

			return res.toString();
		}
	}



	private static final String TAG = "StorageUtils";
	public static final String KEY_STORAGE_WRITE_STATE = "KEY_STORAGE_WRITE_STATE";
	public static final String KEY_STORAGE_COUNT = "KEY_STORAGE_COUNT";
	public static final String PREFS_NAME = "storage_pref";
	
	/**
	 * Results are persisted by ordinal, so the order of these constants must stay fixed or stored
	 * results will be read back as different values.
	 */
	public enum StoarageTestResult{
		NO_REMOVABLE_STORAGE,
		NOT_WRITABLE,
		WRITABLE
	}
	
	/**
	 * Returns the cached result while the volume count is unchanged; otherwise, or when nothing
	 * usable is stored, it runs the file test and caches that result.
	 */
	public static StoarageTestResult isRemovableStorageWritable(Context context){
		StoarageTestResult result = null;
		
		
		if(hasStorageCountChanged(context)){
			clearStorageTestResultFromPref(context);
		}
		else{
			result = loadTestResultFromPreferences(context);
		}
		
		if(result == null){
			result = performRemovableStorageWriteTest();
			saveTestResultToPreferences(context, result);
		} 
		else{
			Debug.i(TAG, "Storage Test Result Loaded from Preferences: " + result.name());
		}
		
		return result;
	}
	
	/**
	 * Saves the current count on every call, so a second call in a row reports no change. On the
	 * first run the stored default of -1 never matches a list size, so that run always counts as
	 * changed.
	 */
	private static boolean hasStorageCountChanged(Context context){
		boolean result = false;
		
		int currentCount = getRealStorageList().size();
		int oldCount = loadStorageCountFromPreferences(context);
		saveStorageCountToPreferences(context, currentCount);
		
		result = currentCount != oldCount;
		
		return result;
	}
	
	private static void saveStorageCountToPreferences(Context context, int storageCount){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_STORAGE_COUNT, storageCount);
		editor.commit();
	}
	
	private static int loadStorageCountFromPreferences(Context context){
		int result = -1;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		result = settings.getInt(KEY_STORAGE_COUNT, -1);
		
		return result;
	}
	
	/**
	 * Call this function to clear out the test result
	 */
	public static void clearStorageTestResultFromPref(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().remove(KEY_STORAGE_WRITE_STATE).commit();
	}
	
	private static void saveTestResultToPreferences(Context context, StoarageTestResult result){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(KEY_STORAGE_WRITE_STATE, result.ordinal());
		editor.commit();
		
	}

	private static StoarageTestResult loadTestResultFromPreferences(Context context){
		StoarageTestResult result = null;
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

		// A missing key yields -1, which matches no ordinal and leaves the result null, so the
		// caller runs the write test.
		int testRes = settings.getInt(KEY_STORAGE_WRITE_STATE, -1);
		if(testRes == StoarageTestResult.WRITABLE.ordinal()){
			result = StoarageTestResult.WRITABLE;
		}
		else if(testRes == StoarageTestResult.NOT_WRITABLE.ordinal()){
			result = StoarageTestResult.NOT_WRITABLE;
		}
		else if(testRes == StoarageTestResult.NO_REMOVABLE_STORAGE.ordinal()){
			result = StoarageTestResult.NO_REMOVABLE_STORAGE;
		}
		
		return result;
	}

	
	/**
	 * One path that fails the test is enough to return NOT_WRITABLE; an empty path list returns
	 * NO_REMOVABLE_STORAGE without touching any file.
	 */
	public static StoarageTestResult performRemovableStorageWriteTest(){
		StoarageTestResult result = StoarageTestResult.WRITABLE;

		List<String> paths = StorageUtils.getRemovableStorageList();
		if (paths.size() == 0) {
			result = StoarageTestResult.NO_REMOVABLE_STORAGE;
		}
		else {
			for(String path : paths){
				File f = new File(path + File.separator + "test.tmp");
				if(!isFileWritable(f)){
					result = StoarageTestResult.NOT_WRITABLE;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * A file that already exists makes createNewFile return false without throwing, so it still
	 * passes the exists check and is deleted and counted as writable. Only an IOException returns
	 * false early.
	 */
	public static boolean isFileWritable(File f){
		boolean result = false;
		try {
			f.createNewFile();
		} catch (IOException e) {
			return result;
		}
		if (f.exists())
		{
			f.delete();
			result = true;
		}

		return result;
	}

	/**
	 * Returns an empty list when SECONDARY_STORAGE is unset; empty entries are dropped, so
	 * "/a::/b" yields two paths.
	 */
	public static List<String> getRemovableStorageList(){
		List<String> res = new ArrayList<String>();
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorages != null) {
        	// Each entry of the colon-separated variable is added separately.
        	for (String secondaryStorage : secondaryStorages.split(File.pathSeparator)) {
        		if (secondaryStorage.length() > 0) {
        			res.add(secondaryStorage);
        		}
        	}
        }
        
		return res;
	}


	/**
	 * The EXTERNAL_STORAGE path, when set, comes first, followed by the SECONDARY_STORAGE entries
	 * in their order.
	 */
	public static List<String> getStorageList(){
		List<String> res = new ArrayList<String>();

		String primaryStorage = System.getenv("EXTERNAL_STORAGE");
		if(primaryStorage != null){
			res.add(primaryStorage);
		}

        res.addAll(getRemovableStorageList());
        
		return res;
	}

	public static List<StorageInfo> getRealRemovableStorageList() {
		List<StorageInfo> res = new ArrayList<StorageInfo>();
		List<StorageInfo> allRes = getRealStorageList();
		
		for(StorageInfo info : allRes){
			if(info.removable){
				res.add(info);
			}
		}

		return res;
	}

	public static List<StorageInfo> getRealStorageList() {
		List<StorageInfo> res = new ArrayList<StorageInfo>();
		
		// Primary storage, always the first entry of the list
		String def_path = Environment.getExternalStorageDirectory().getPath();
		boolean def_path_removable = Environment.isExternalStorageRemovable();
		String def_path_state = Environment.getExternalStorageState();
		boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
				|| def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

		BufferedReader buf_reader = null;

		HashSet<String> paths = new HashSet<String>();
		
		// Removable volumes are numbered 1, 2, 3 in the order they are found; non-removable ones
		// get -1.
		int cur_removable_number = 1;

		// When primary storage is not mounted it is left out, and its path is not reserved, so
		// /proc/mounts may add that path later.
		if (def_path_available) {
			paths.add(def_path);
			
			if (def_path_removable) {
				res.add(0, new StorageInfo(def_path, def_path_readonly, true, cur_removable_number++));
			} else {
				res.add(0, new StorageInfo(def_path, def_path_readonly, false, -1));
			}
		}
		

		String line;
		try {
			buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
			
			Log.d(TAG, "/proc/mounts");
			while ((line = buf_reader.readLine()) != null) {
				Log.d(TAG, line);
				// Each line has the form "device mountpoint fstype flags ...", so four tokens are
				// read in that order. Lines that match neither vfat nor /mnt are skipped before
				// any token is read.
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					String unused = tokens.nextToken(); //device
					String mount_point = tokens.nextToken(); //mount point
					// The set keeps a mount point listed twice in /proc/mounts, or equal to the
					// primary path, from being added again.
					if (paths.contains(mount_point)) {
						continue;
					}
					unused = tokens.nextToken(); //file system
					List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
					boolean readonly = flags.contains("ro");
					
					// Take only volumes mounted by vold
					if (line.contains("/dev/block/vold") && !line.contains(" /mnt/asec") && !line.contains("/mnt/obb")) 
					{
						// Filter the system units
						if(!line.contains("/mnt/secure") 
								&& !line.contains("/mnt/asec")
								&& !line.contains("/mnt/obb")
								&& !line.contains("/dev/mapper")
								&& !line.contains("tmpfs"))
						{
							paths.add(mount_point);
							res.add(new StorageInfo(mount_point, readonly, true, cur_removable_number++));
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// On a read error the list keeps whatever volumes were added before the failure, so
			// the caller gets a partial list rather than an exception.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (buf_reader != null) {
				try {
					buf_reader.close();
				} catch (IOException ex) {}
			}
		}
		
		
		
		return res;
	}
	

	public static long getRemainingStorage( File dir ){
	    // A path that is not an existing directory and has no trailing separator is cut back to
	    // its parent. Example: "/sdcard/video.mp4" becomes "/sdcard", while "/sdcard/Movies" is kept.
	    if(!dir.isDirectory() && !dir.getPath().endsWith(File.separator)){
            String actPath = dir.getPath().substring(0,dir.getPath().lastIndexOf(File.separator));
	        dir = new File(actPath);
	    }
	 
	    StatFs stat = new StatFs( dir.getPath() );
	 
	    long freeSpace;
	 
        // On older APIs free space is block size times free blocks, for example 4096 × 1000 =
        // 4,096,000 bytes; the long multiplication avoids int overflow on large volumes.
        if (Build.VERSION.SDK_INT >= 18) {
            freeSpace = stat.getAvailableBytes();
        } else {
            @SuppressWarnings("deprecation")
            long blk_size = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long fre_blk = stat.getFreeBlocks();
            freeSpace = blk_size * fre_blk;
        }
        
        return freeSpace;
	}
}
