/*
 * Single app-wide helper that finds primary external storage and a removable card, scans both for
 * APK files and reports /data and /system sizes. The constructor fills the path caches. On
 * Lollipop and later it keeps the stored tree URI only if a persisted write grant still matches
 * it; otherwise it clears the preference. Scans recurse with ExcludeScanFilter at the root and
 * ScanFilter below, and matches are added while filtering. All scans share the cancelled flag.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.fragment.PermissionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdCardManager {
	
	/**
	 * Set once, by the first getSdCardPath call that finds a card; stays null when none exists.
	 */
	public File sdCardFile;

	private String storageRoot;
	private String sdCardPath;
	/**
	 * Direct java.io write access to the card, taken when sdCardFile is set. When it is false,
	 * isWritableWithSaf reports that the SAF tree URI is needed.
	 */
	private boolean writable;
	
	private String sdUriString;
	private Uri sdUri;
	
	private Context context;
	/**
	 * Folder names skipped case-insensitively, but only directly under a scan root.
	 */
	private static final String[] knownFolders = { "android", "music", "dcim", "alarms", "albums", "pictures", "movies",
			"playlists", "notifications", "podcasts", "videos", "lost.dir", "tencent" };
	
	/**
	 * Read by the scan filters in this package, set by cancelScan, and cleared at the start of
	 * each findApkFilesIn.
	 */
	boolean cancelled;
	
	/**
	 * Pre-KitKat probe list, tried before relativeSdPaths; the first path that exists wins.
	 */
	private String[] mountPoints = new String[] { "/mnt/sdcard-ext", "/mnt/emmc",
			"/mnt/extSdCard", "/emmc", "/mnt/sdcard2",
			"/mnt/external", "/mnt/external1", "/mnt/usb_storage", "/Removable/MicroSD",
			"/mnt/external_sd", "/storage/sdcard1", "/storage/extSdCard"};
			
	/**
	 * Appended to the primary storage root, e.g. root plus "/sd".
	 */
	private String[] relativeSdPaths = new String[] {"/_ExternalSD", "/sd", "/sdcard2", "/external_sd", "/ext_sd", "/removable_sdcard"};

	private static SdCardManager instance;

	private SdCardManager(Context context) {
		this.context = context;
		// Fills storageRoot and sdCardPath before other methods read them; storageRootFile uses
		// the field directly and depends on this.
		getStorageRoot();
		getSdCardPath();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// ServiceRegistry.instance must be usable before the first getInstance call, since the
			// stored URI is read here.
			sdUriString = ServiceRegistry.instance.getPreferences().getString("SD_URI", null);
			if(!TextUtils.isEmpty(sdUriString)){
				boolean valid = false;
				for (UriPermission p : context.getContentResolver().getPersistedUriPermissions()) {
					// Only a grant with write access whose URI string equals the stored one
					// counts; an equal read-only grant does not.
					if(p.isWritePermission() && p.getUri().toString().equals(sdUriString)){
						valid = true;
						break;
					}
				}
				if(valid)
					sdUri = Uri.parse(sdUriString);
				else{
					sdUriString = null;
					// Stores null so the preference no longer holds a URI without a matching
					// grant.
					ServiceRegistry.instance.getPreferences().putString("SD_URI", sdUriString);
				}
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls create only one instance. The application context is
	 * kept so no activity is retained; contexts passed on later calls are ignored.
	 */
	public static synchronized SdCardManager getInstance(Context context) {
		if (instance == null)
			instance = new SdCardManager(context.getApplicationContext());
		return instance;
	}

	public void cancelScan(){
		cancelled = true;
	}
	
	public String getStorageRoot() {
		// Cached after the first non-empty read.
		if (TextUtils.isEmpty(storageRoot))
			storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		return storageRoot;
	}

	public String getSdCardPath() {
		if (TextUtils.isEmpty(sdCardPath)) {
			// Before KitKat, known mount points are probed instead of asking for per-volume app
			// directories.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				sdCardPath = findExistingMountPoint(getStorageRoot());
			else {
				// Find sd card file path.
				File[] files = ContextCompat.getExternalFilesDirs(context, null);
				// Index 0 is primary storage and index 1 the first secondary volume. A missing
				// card returns null without caching anything, so later calls look again.
				if (files.length == 1 || files[1] == null)
					return null;
				// Cuts the app-specific suffix to get the volume root, e.g.
				// "/storage/card/Android/data/app.pkg/files" becomes "/storage/card".
				sdCardPath = files[1].getAbsolutePath().split("/Android/data")[0];
			}
		}
		// sdCardFile and writable are computed once, the first time a path is known.
		if(sdCardFile == null){
			sdCardFile = (sdCardPath != null) ? new File(sdCardPath) : null;
			if(sdCardFile != null)
				writable = sdCardFile.canWrite();
		}
		return sdCardPath;
	}
	
	private String findExistingMountPoint(String storageRoot) {
		List<String> possiblePaths = new ArrayList<String>();
		for (int i = 0; i < mountPoints.length; i++)
			possiblePaths.add(mountPoints[i]);
		for (int i = 0; i < relativeSdPaths.length; i++)
			possiblePaths.add(storageRoot + relativeSdPaths[i]);
		
		// Absolute mount points are checked before root-relative ones, in list order.
		for (String path : possiblePaths) {
			File fsRoot = new File(path);
			if (fsRoot.exists())
				return path;
		}
		return null;
	}

	private File storageRootFile() {
		return new File(storageRoot);
	}
	
	private File getSdCardFile() {
		return sdCardFile;
	}

	/**
	 * Maps a java.io path on the card to its DocumentFile by walking the SAF tree from sdUri one
	 * name at a time. It needs sdUri set and a target under sdCardPath. It returns null for
	 * missing paths, directories, or any step not found.
	 */
	public DocumentFile findDocumentFile(Context context, String targetStringPath){
		File targetFile = new File(targetStringPath);
		if (!targetFile.exists() || targetFile.isDirectory())
			return null;

		DocumentFile targetDocumentFile = DocumentFile.fromTreeUri(context, sdUri);
		
		//Find document file
		String relativePath = targetStringPath.substring(sdCardPath.length() + 1, targetStringPath.length());
		// The card prefix and its slash are cut first, e.g. "/storage/card/a/b.apk" gives
		// "a/b.apk", split into "a" and "b.apk". Every part but the last must be a directory, and
		// the last must be a file.
		String[] paths = relativePath.split("/");
		
		for (int i = 0; i < paths.length; i++){
			String p = paths[i];
			if(i == paths.length-1)
				targetDocumentFile = findChildFile(targetDocumentFile, p);
			else
				targetDocumentFile = findChildDirectory(targetDocumentFile, p);
			
			// Each step lists the children of the previous one, so the walk does one listing per
			// path level and stops at the first miss.
			if(targetDocumentFile == null	|| !targetDocumentFile.exists())
				return null;
		}
		return targetDocumentFile;
	}
	
	private DocumentFile findChildDirectory(DocumentFile parent, String name){
		if(parent == null || !parent.exists())
			return null;
		for(DocumentFile file : parent.listFiles()){
			// Names are compared exactly, case included.
			if(file.isDirectory() && file.getName().equals(name))
				return file;
		}
		return null;
	}
	
	public boolean isSdCardPath(String path){
		if(TextUtils.isEmpty(sdCardPath) || TextUtils.isEmpty(path))
			return false;
		// This is a substring test, not a prefix test, so any path containing the card path
		// matches.
		return path.contains(sdCardPath);
	}
	
	public boolean isWritableWithSaf(){
		// True only on Lollipop and later, when a card was found but cannot be written through
		// java.io.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sdCardFile != null && !writable;
	}

	public boolean restoreSdUri() {
		// Unlike the constructor, this reloads the stored URI without checking persisted grants.
		sdUriString = ServiceRegistry.instance.getPreferences().getString("SD_URI", null);
		sdUri = TextUtils.isEmpty(sdUriString) ? null : Uri.parse(sdUriString);
		return sdUri != null;
	}
	
	public void showPermissionDialog(AppCompatActivity activity){
		// No dialog is shown when no card was found.
		if(sdCardFile != null) {
			PermissionDialog dialog = PermissionDialog.newInstance(sdCardPath);
			dialog.show(activity.getSupportFragmentManager(), "permission_dialog");
		}
	}

	public DocumentFile findChildFile(DocumentFile documentFile, String name) {
		if(documentFile != null){
			DocumentFile[] childs = documentFile.listFiles();
			// Returns null for a null parent, a parent with no children, or when no regular file
			// has exactly that name.
			if(childs != null && childs.length > 0){
				for(DocumentFile f : childs){
					if(f.getName().equals(name) && f.isFile()){
						return f;
					}
				}
			}else
				return null;
		}
		return null;
	}
	
	/**
	 * Primary storage results come first, then card results. A missing card adds nothing, and a
	 * cancel during the primary scan leaves the card unscanned.
	 */
	public ArrayList<String> findApkFiles() {
		cancelled = false;
		ArrayList<String> apkFiles = findApkFilesIn(storageRootFile());
		// findApkFilesIn would clear the cancel.
		if (cancelled)
			return apkFiles;
		// getSdCardFile may be null, which findApkFilesIn turns into an empty list.
		ArrayList<String> sdFiles = findApkFilesIn(getSdCardFile());
		if(sdFiles.size()!= 0)
			apkFiles.addAll(sdFiles);
		return apkFiles;
	}
	
	public ArrayList<String> findApkFilesIn(File directory) {
		// Resets any earlier cancel so a fresh scan runs; a cancelScan made before this call has
		// no effect.
		cancelled = false;
		ArrayList<String> apkFiles = new ArrayList<String>();
		if (directory != null)
			scanDirectory(apkFiles, directory, ".apk");
		return apkFiles;
	}
	
	final boolean isKnownFolder(String name) {
		for (String knownFolder : knownFolders) {
			if (knownFolder.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	private void scanDirectory(List<String> inList, File directory, String... fileGlob) {
		// The filter appends matching files to inList during listFiles. The returned listing holds
		// only directories to descend into, and is null when the directory cannot be listed.
		File[] listing = directory.listFiles(new ExcludeScanFilter(this, fileGlob, inList));
		if (listing != null) {
			for (File file : listing) {
				if(cancelled)
					return;
				// Below the root, ScanFilter is used, so known-folder names are excluded only at
				// the top level.
				scanSubDirectory(inList, file, fileGlob);
			}
		}
	}
	
	private void scanSubDirectory(List<String> inList, File directory, String... fileGlob) {
		File[] listing = directory.listFiles(new ScanFilter(this, fileGlob, inList));
		if (listing != null) {
			for (File file : listing) {
				if(cancelled)
					return;
				// Depth-first recursion that checks cancelled before each child directory.
				scanSubDirectory(inList, file, fileGlob);
			}
		}
	}
	
	public long getRootTotalSize() {
		File root = Environment.getRootDirectory();
		return getTotalBytes(root.getAbsolutePath());
	}

	public long getDataTotalSize() {
		File data = Environment.getDataDirectory();
		return getTotalBytes(data.getAbsolutePath());
	}
	
	public long getDataUsedSize() {
		File data = Environment.getDataDirectory();
		return getUsedBytes(data.getAbsolutePath());
	}
	
	public long getDataFreeSize() {
		File data = Environment.getDataDirectory();
		return getFreeBytes(data.getAbsolutePath());
	}
	
	private long getTotalBytes(String path) {
		long total = 0;
		try {
			StatFs fs = new StatFs(path);
			// Before JELLY_BEAN_MR2 the counts are ints, so each is widened before multiplying.
			// For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which exceeds
			// Integer.MAX_VALUE.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				total = (long) fs.getBlockCount() * (long) fs.getBlockSize();
			else {
				total = fs.getBlockCountLong() * fs.getBlockSizeLong();
			}

		} catch (IllegalArgumentException e) {
			// Path cannot be read; report zero.
		}
		return total;
	}

	private long getUsedBytes(String path) {
		long total = 0;
		try {
			StatFs fs = new StatFs(path);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				total = (long) (fs.getBlockCount() - fs.getFreeBlocks()) * (long) fs.getBlockSize();
			else {
				// Used bytes are all blocks minus free blocks, times the block size; free blocks
				// include those reserved for the system.
				total = (fs.getBlockCountLong() - fs.getFreeBlocksLong()) * fs.getBlockSizeLong();
			}

		} catch (IllegalArgumentException e) {
			// Path cannot be read; report zero.
		}
		return total;
	}

	private long getFreeBytes(String path) {
		long total = 0;

		try {
			StatFs fs = new StatFs(path);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				total = (long) fs.getFreeBlocks() * (long) fs.getBlockSize();
			else {
				total = fs.getFreeBlocksLong() * fs.getBlockSizeLong();
			}

		} catch (IllegalArgumentException e) {
			// Path cannot be read; report zero.
		}
		return total;
	}
	
	public boolean isSdCardMounted(){
		// Also fills the path cache when needed; null means no card was found.
		String sdPath = getSdCardPath();
		if(sdPath != null){
			File sdCard = new File(sdPath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// On KitKat and later only MEDIA_MOUNTED counts; before that, MEDIA_UNKNOWN is
				// accepted as well.
				if (!EnvironmentCompat.getStorageState(sdCard).equals(Environment.MEDIA_MOUNTED))
					return false;
			}
			else {
				if (!EnvironmentCompat.getStorageState(sdCard).equals(Environment.MEDIA_MOUNTED) && !EnvironmentCompat.getStorageState(sdCard).equals(Environment.MEDIA_UNKNOWN))
					return false;
			}
			return true;
		}
		return false;
	}
}
