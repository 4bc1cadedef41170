/*
 * Scans a media root folder on a background thread and turns each qualifying subfolder into a
 * MultimediaTitleInfo group whose children are MultimediaInfo entries for the files found. Each
 * scan is a three-step Bolts chain: onObtainStart runs on the UI thread, the folder walk runs on
 * the background executor, and onObtainSuccess or onObtainError runs back on the UI thread. The
 * success result is null when the root is missing or has no entries; otherwise it is a list of
 * groups that may itself be empty. Images come from .jpg files directly inside each subfolder, and
 * videos come from .mp4 files two levels below a recs subfolder.
 */
package com.jalvofen.ipc.fragment.mulmedia.control;

import bolts.Continuation;
import bolts.Task;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.jalvofen.ipc.fragment.mulmedia.bean.MultimediaInfo;
import com.jalvofen.ipc.fragment.mulmedia.bean.MultimediaTitleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MultiMediaScanManager {
    //scan media folders
    public static void getMultimediaFolderInfo(String fileType, String multimediaPath, MultimediaFolderListener listener) {
        KLog.d("getMultimediaFolderInfo :fileType " + fileType + " multimediaPath " + multimediaPath);
        // Any fileType other than exactly "image", including a differently cased one, takes the
        // video scan. A null fileType throws here before any task starts.
        if (fileType.equals("image")) {
            scanImageFile(fileType, multimediaPath, listener);
        } else {
            scanVideoFile(fileType, multimediaPath, listener);
        }
    }
    private static void scanImageFile(final String fileType, final String multimediaPath, final MultimediaFolderListener listener) {
        // Calling onObtainStart first on the UI executor lets the listener show progress before
        // the background walk begins.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                listener.onObtainStart();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, List<MultiItemEntity>>() {
            @Override
            public List<MultiItemEntity> then(Task<Void> task) throws Exception {
                // The list is created up front but replaced by null when the root folder is
                // missing or has no entries, so callers must tell null apart from an empty list.
                List<MultiItemEntity> multiItemEntityList = new ArrayList<>();
                File parentFolder = new File(multimediaPath);

                if (!parentFolder.exists()) {
                    multiItemEntityList = null;
                } else {
                    File[] files = parentFolder.listFiles();
                    if (files == null || files.length <= 0) {
                        multiItemEntityList = null;
                    } else {
                        // group counts every subfolder, including those later dropped for having
                        // no images, so the numbers stored on children can skip values. For
                        // example, with folders A (no .jpg) and B, B's images get group 1.
                        int group =0;
                        for (File file : files) {
                            if (file.isDirectory()) {
                                MultimediaTitleInfo titleInfo = new MultimediaTitleInfo();
                                titleInfo.setPath(file.getAbsolutePath());
                                titleInfo.setName(file.getName());

                                File[] childs = file.listFiles();//image folder find all images
                                for (int imageIndex = 0; imageIndex < childs.length; imageIndex++) {
                                    File childFile = childs[imageIndex];
                                    // Only plain files whose absolute path ends in lower-case .jpg
                                    // are kept, and the file name also serves as the item's date.
                                    if (childFile.isFile() && childFile.getAbsolutePath().endsWith(".jpg")) {
                                        MultimediaInfo child = new MultimediaInfo();
                                        child.setName(childFile.getName());
                                        child.setPath(childFile.getAbsolutePath());
                                        child.setDate(childFile.getName());
                                        child.setMediaType(0);
                                        child.setGroup(group);

                                        titleInfo.addSubItem(child);
                                    }
                                }
                                // Folders with no matching images are left out of the result, and
                                // the count equals the number of children added.
                                if (titleInfo.getSubItems() != null && titleInfo.getSubItems().size() > 0) {
                                    titleInfo.setCount(titleInfo.getSubItems().size());
                                    multiItemEntityList.add(titleInfo);
                                }
                                ++group;
                            }
                        }
                        // The whole result is serialized to JSON only for the debug log.
                        Gson gson = new Gson();
                        KLog.d("scan result :" + gson.toJson(multiItemEntityList));
                    }
                }
                return multiItemEntityList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<MultiItemEntity>, Void>() {
            @Override
            public Void then(Task<List<MultiItemEntity>> task) throws Exception {
                // An exception thrown anywhere in the background walk faults the task, so the
                // listener receives onObtainError instead of a partial list.
                if (!task.isFaulted()) {
                    listener.onObtainSuccess(task.getResult());
                } else {
                    listener.onObtainError();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    private static void scanVideoFile(final String fileType, final String multimediaPath, final MultimediaFolderListener listener) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                listener.onObtainStart();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, List<MultiItemEntity>>() {
            @Override
            public List<MultiItemEntity> then(Task<Void> task) throws Exception {
                File parentFolder = new File(multimediaPath);

                List<MultiItemEntity> multiItemEntityList;
                if (!parentFolder.exists()) {
                    multiItemEntityList = null;
                } else {
                    File[] files = parentFolder.listFiles();
                    if (files == null || files.length <= 0) {
                        multiItemEntityList = null;
                    } else {
                        // Unlike the image scan, this list is created only after the root is known
                        // to have entries.
                        multiItemEntityList = new ArrayList<>();
                        for (File file : files) {
                            if (file.isDirectory()) {
                                MultimediaTitleInfo titleInfo = new MultimediaTitleInfo();
                                titleInfo.setPath(file.getAbsolutePath());
                                titleInfo.setName(file.getName());
                                //如果视频文件
                                File recsDir = new File(file.toString() + File.separator + "recs");
                                // Subfolders without a recs folder produce no group at all.
                                if (recsDir.exists()) {
                                    File[] childs = recsDir.listFiles();//recording folder holds one folder per date
                                    for (File childFile : childs) {
                                        File[] videoFiles = childFile.listFiles();//date folder find all videos
                                        // Entries of recs that cannot be listed, such as plain
                                        // files, are skipped.
                                        if (videoFiles == null) {
                                            continue;
                                        }
                                        for (File video : videoFiles) {
                                            // Any entry ending in .mp4 is taken. Its date is the
                                            // name of the folder it sits in, and, unlike in the
                                            // image scan, no group index is set.
                                            if (video.getAbsolutePath().endsWith(".mp4")) {
                                                MultimediaInfo child = new MultimediaInfo();
                                                child.setName(video.getName());
                                                child.setPath(video.getAbsolutePath());
                                                child.setDate(childFile.getName());
                                                child.setMediaType(1);
                                                titleInfo.addSubItem(child);
                                            }
                                        }
                                    }
                                    // Groups whose recs tree held no videos are skipped, so only
                                    // groups with at least one video are added, each with its
                                    // count.
                                    if (titleInfo.getSubItems() == null || titleInfo.getSubItems().size() <= 0) {
                                        continue;
                                    }

                                    titleInfo.setCount(titleInfo.getSubItems().size());
                                    multiItemEntityList.add(titleInfo);
                                }
                            }
                        }
                    }

                }

                return multiItemEntityList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<MultiItemEntity>, Void>() {
            @Override
            public Void then(Task<List<MultiItemEntity>> task) throws Exception {
                // Result delivery mirrors the image scan: a fault from the walk becomes
                // onObtainError on the UI thread.
                if (!task.isFaulted()) {
                    listener.onObtainSuccess(task.getResult());
                } else {
                    listener.onObtainError();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Every callback runs on the UI thread executor: onObtainStart first, then one of
     * onObtainSuccess or onObtainError.
     */
    public interface MultimediaFolderListener {
        void onObtainStart();

        void onObtainSuccess(List<MultiItemEntity> itemEntityList);

        void onObtainError();
    }
}
