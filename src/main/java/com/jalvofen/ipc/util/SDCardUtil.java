/*
 * Builds absolute paths under the external storage root for downloads, device covers, per-user
 * screenshots and recordings, photos and videos. Each getter joins fixed folder names with
 * File.separator onto Environment.getExternalStorageDirectory(). Every getter except the download
 * one passes its path to createFolder(String), which hands it to createFolder(File), so the
 * directory exists by the time it is returned.
 */
package com.jalvofen.ipc.util;

import android.os.Environment;
import android.text.TextUtils;

import com.jalvofen.ipc.IPCApplication;

import java.io.File;

/**
 * 获取SDCard路径的相关函数
 * 在sd对应路径创建目录，如果目录存在则直接返回路径。
 *
 */
public class SDCardUtil {
	
    //----common----
    private static final String COVER_DIR = "Cover";   
    private static final String DCIM_DIR = "DCIM";   
    private static final String CAMERA_DIR = "Camera";   
    private static final String JALVOFEN_DIR = "JalvoFen";   
    private static final String DOWNLOAD_DIR = "Download";     
    
    //----下载----
    /**
     * 获取文件下载存放的根路径
     *
     * @return
     */
    public static String getDownloadSaveRootPath() {
    	// The application package name is the first segment, giving
    	// "<root>/<packageName>/Download" with no trailing separator; this getter does not create
    	// the directory.
    	String packageName = IPCApplication.getInstance().getPackageName();
    	String downloadDir = packageName + File.separator + DOWNLOAD_DIR;
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + downloadDir;
	}

    //----封面----
    /**
     * 获取设备封面存放路径
     *
     * @return
     */
    public static String getDeviceCoverSavePath() {
        // The trailing separator makes the result "<root>/DCIM/Camera/Cover/", so a caller can
        // append a file name directly.
        String coverDir = DCIM_DIR + File.separator +  CAMERA_DIR + File.separator + COVER_DIR + File.separator;
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + coverDir;
        // The boolean from createFolder is not checked, so the path is returned whether or not the
        // directory could be made.
        createFolder(fullPath);
        return fullPath;
    }
    
    //----截屏----
    /**
     * 获取截屏文件存放的根路径
     *
     * @param userID
     *            目录名
     * @return
     */
    public static String getScreenshotSaveRootPath(String userID) {
        // userID becomes a path segment, for example "<root>/DCIM/Camera/JalvoFen/<userID>/";
        // string concatenation turns a null userID into the text "null".
        String screenshotDir = DCIM_DIR + File.separator +  CAMERA_DIR + File.separator + JALVOFEN_DIR+ File.separator + userID + File.separator;
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + screenshotDir;
        createFolder(fullPath);
        return fullPath;
    }

    
    //----录制----
    /**
     * 获取录制文件存放的根路径
     *
     * @param userID
     *            目录名
     * @return
     */
    public static String getRecodeSaveRootPath(String userID) {
        // This yields exactly the same directory as getScreenshotSaveRootPath for the same userID,
        // so recordings and screenshots share a folder.
        String recordDir = DCIM_DIR + File.separator +  CAMERA_DIR + File.separator + JALVOFEN_DIR+ File.separator + userID + File.separator;
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + recordDir;
        createFolder(fullPath);
        return fullPath;
    }
    
    /**
     * 获取phto存放的根路径
     *
     * @return
     */
    public static String getPhototSaveRootPath() {
        // Unlike the per-user paths, this ends without a separator, and getVideoSaveRootPath
        // returns the same directory.
        String photoDir = DCIM_DIR + File.separator +  CAMERA_DIR + File.separator + JALVOFEN_DIR;
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + photoDir;
        createFolder(fullPath);
        return fullPath;
    }
    
    
    /**
     * 获取视频存放的根路径
     *
     * @return
     */
    public static String getVideoSaveRootPath() {
        String videoDir = DCIM_DIR + File.separator +  CAMERA_DIR + File.separator + JALVOFEN_DIR;
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + videoDir;
        createFolder(fullPath);
        return fullPath;
    }    
    
    /**
     * 创建目录
     *
     * @param folderPath
     * @return
     */
    public static boolean createFolder(String folderPath) {
        boolean result = false;
        // A null or empty path returns false without touching the file system.
        if (!TextUtils.isEmpty(folderPath)) {
            File targetFolder = new File(folderPath);
            result = createFolder(targetFolder);
        }
        return result;
    }
    
    /**
     * Returns true at once if a directory is already there; a plain file at that path is deleted
     * so mkdirs can create a directory in its place. mkdirs also creates missing parents and
     * returns false if nothing was created.
     */
    public static boolean createFolder(File targetFolder) {
        if (targetFolder.exists()) {
            if (targetFolder.isDirectory()) {
                return true;
            }
            // The delete result is ignored; if the file stays, mkdirs fails and false is returned.
            targetFolder.delete();
        }
        return targetFolder.mkdirs();
    }
    
}
