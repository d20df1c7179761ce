/*
 * Storage Access Framework helpers for writing recordings into the document tree granted at
 * Externalstorage.sd_card_uri. get_file finds or creates the camera subfolder and creates a file
 * with the given MIME type in it. get_fd opens that document read-write and returns a raw
 * descriptor. RenameFile and get_filesize wrap DocumentFile with null guards. Failures come back
 * as null, false or -1 rather than as exceptions.
 */
package net.zenlalix.encoder;

import am.am.archive.Externalstorage;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.system.Os;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileDescriptor;

public class DocumClass {
    static String MI_JPEG = "image/jpeg";
    static String MI_MP4 = "video/mp4";

    public static DocumentFile get_file(Context cnt, String Subfolder_for_camera, String file_name_really, String mime) {
        DocumentFile documentFile = null;
        cnt.getContentResolver();
        try {
            DocumentFile root = DocumentFile.fromTreeUri(cnt, Externalstorage.sd_card_uri);
            // The folder is looked up by a name that ignores case, so an existing folder whose
            // name differs only in case is reused instead of creating a second one.
            DocumentFile existing = find_File(root, Subfolder_for_camera);
            DocumentFile folder;
            if (existing == null) folder = root.createDirectory(Subfolder_for_camera);
            else folder = existing;
            // Also covers createDirectory failing; the file is then not created.
            if (folder == null) return null;
            documentFile = folder.createFile(mime, file_name_really);
        } catch (Exception e) {
        }
        return documentFile;

    }
    private static DocumentFile find_File(DocumentFile df, String needle) {
        if (needle == null) return null;
        for (DocumentFile d : df.listFiles()) {
            // The first entry whose name matches, ignoring case, is returned, whether it is a
            // folder or a file.
            if (needle.equalsIgnoreCase(d.getName())) return d;
        }
        return null;
    }
    public static FileDescriptor get_fd(Context cnt, DocumentFile file) {
        FileDescriptor fd = null;
        try {
            ContentResolver contentResolver = cnt.getContentResolver();
            // Only a duplicate of the raw descriptor is returned; the ParcelFileDescriptor holding
            // the original is closed. Returns null on failure.
            ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(file.getUri(), "rw");//"r" for read, "w" for write
            // The caller owns the duplicated descriptor and must close it.
            fd = Os.dup(pfd.getFileDescriptor());
            pfd.close();
        } catch (Exception e) {}
        return fd;
    }
    public static boolean RenameFile(DocumentFile file, String name_really) {
        if (file == null) return false;
        return file.renameTo(name_really);
    }
    public static long get_filesize(DocumentFile file) {
        if (file == null) {
            // -1 separates a missing file from an existing empty one, whose length is 0.
            return -1L;
        } else
            return file.length();
    }

}
