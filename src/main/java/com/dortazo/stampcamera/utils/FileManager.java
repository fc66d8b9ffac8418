/*
 * Keeps one process-wide list of absolute paths read from the app's Pictures folder; gallery
 * positions index straight into it. initPhotosPaths rebuilds the list from disk, addPhoto appends
 * a new capture at the end, and deleteFile only drops an entry and raises fileDeleted, leaving the
 * file on disk as it is.
 */
package com.dortazo.stampcamera.utils;

import android.net.Uri;
import android.os.Environment;

import com.dortazo.stampcamera.NVApplication;
import com.dortazo.stampcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved photos and videos in Pictures/folder_name, oldest first, so the newest is last.
 */
public class FileManager {

    private static FileManager instance;

    /** Set by deleteFile; GalleryActivity clears it when it reloads. */
    public boolean fileDeleted = false;

    private final List<String> paths = new ArrayList<>();

    public static FileManager getInstance() {
        if (instance == null)
            instance = new FileManager();
        return instance;
    }

    public void initPhotosPaths() {
        // Cleared first, so a missing or unreadable folder leaves an empty list.
        paths.clear();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        // listFiles returns null when the folder does not exist or cannot be read.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        // Same modification time falls back to the name, which starts with the capture time.
        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
        for (File file : files) {
            // Subfolders are skipped, so only files count.
            if (file.isFile())
                paths.add(file.getAbsolutePath());
        }
    }

    public int getFilesCount() {
        return paths.size();
    }

    public String getPath(int pos) {
        return paths.get(pos);
    }

    public String getUriForPosition(int pos) {
        return Uri.fromFile(new File(paths.get(pos))).toString();
    }

    public String getLastPhotoUri() {
        // Null when no file is listed.
        return paths.isEmpty() ? null : getUriForPosition(paths.size() - 1);
    }

    public void addPhoto(File file) {
        paths.add(file.getAbsolutePath());
    }

    public void deleteFile(int pos) {
        // remove(int) shifts later entries down, so every position after pos drops by one.
        paths.remove(pos);
        fileDeleted = true;
    }
}
