/*
 * Collects which stored sections have entries, writes them as one JSON temp file, and copies that
 * file into a chosen folder. Callers first fill backupKeys through hasSocialData and hasDataFlag,
 * each of which opens and closes its own ContactsExporter. They then call makeBackup, whose
 * callback reports whether the file was written. copyBackupTo should follow only a true result,
 * because it reads the backupFile that makeBackup sets. Keys are appended on every call, so
 * running a check twice adds its keys twice.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

class BackupHelper {
    /**
     * Keys handed to exportJson by makeBackup, in the order the checks appended them.
     */
    List<String> backupKeys = new ArrayList<>();
    boolean enabled = true;

    /**
     * With the default naming, copyBackupTo writes a file named "GalnoTec.backup".
     */
    private String filePrefix = "GalnoTec";
    private String fileSuffix = "backup";

    File backupFile = null;
    Context context;

    BackupHelper(Context context) {
        this.context = context;
    }

    void setFileNaming(String prefix, String suffix) {
        filePrefix = prefix;
        fileSuffix = suffix;
    }

    /*
     * Adds every social-network key that has stored entries to the backup keys
     * @returns: true if at least one social entry exists
     */
    boolean hasSocialData() {
        ContactsExporter exporter = new ContactsExporter(context);
        int vk = exporter.countRows("soc_vk");
        int ok = exporter.countRows("soc_ok");
        int mm = exporter.countRows("soc_mm");
        int fb = exporter.countRows("soc_fb");
        // Keys are appended in the order fb, mm, ok, vk, which is the reverse of the order they
        // are counted in.
        if (fb > 0) backupKeys.add("soc_fb");
        if (mm > 0) backupKeys.add("soc_mm");
        if (ok > 0) backupKeys.add("soc_ok");
        if (vk > 0) backupKeys.add("soc_vk");

        // For example, vk 0, ok 2, mm 0 and fb 1 give 3 and the keys soc_fb and soc_ok.
        int result = vk + ok + mm + fb;
        exporter.close();
        return result > 0;
    }

    // Adds the "data" key to the backup keys if entries for it exist
    boolean hasDataFlag() {
        ContactsExporter exporter = new ContactsExporter(context);
        boolean result = exporter.countRows("data") > 0;
        if (result) backupKeys.add("data");
        exporter.close();
        return result;
    }

    /*
     * Exports the entries of the selected keys as JSON into a temp file in the
     * cache dir and reports to the callback whether the whole export was written.
     */
    void makeBackup(StateChangeCallback callback) {
        ContactsExporter exporter = new ContactsExporter(context);
        try {
            // createTempFile adds a random part to the "backup" name and, with a null suffix, the
            // ending ".tmp", so every call makes a new file.
            backupFile = File.createTempFile("backup", null, context.getCacheDir());
            try (FileOutputStream buffer = new FileOutputStream(backupFile)) {
                buffer.write(exporter.exportJson(backupKeys).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No file, or only part of one: there is no backup.
            backupFile = null;
        }
        exporter.close();
        // The file is read back only to log its length and text, and a failure here does not
        // change the reported result.
        if (backupFile != null) try {
            FileInputStream in = new FileInputStream(backupFile);
            byte[] b = new byte[(int) backupFile.length()];
            in.read(b);
            in.close();

            String returnMe = new String(b);
            Log.d("--makeBackUp--:", b.length + "<>" + backupFile.length() + "<>" + returnMe + "<>");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.onStateChanged(backupFile != null);
    }

    // Copies the backup file into the given directory as "<prefix>.<suffix>"
    void copyBackupTo(String dir) throws IOException {
        // With the default naming and dir "/x" this is "/x/GalnoTec.backup", and FileOutputStream
        // truncates any file already there.
        File dst = new File(dir, filePrefix + "." + fileSuffix);
        if (!backupFile.exists()) return;
        FileChannel src = new FileInputStream(backupFile).getChannel();
        FileChannel out = new FileOutputStream(dst).getChannel();
        try {
            if (src != null) out.transferFrom(src, 0, src.size());
        } finally {
            if (src != null) {
                src.close();
            }
            out.close();
        }
    }
}
