/*
 * Wraps one backup file. getDisplayPath sets the file and returns its last two path segments.
 * parseBackup then reads that file whole and asks JsonFlagReader how many flags it holds,
 * returning 0 on any read failure.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

class BackupFile {

    File file;
    Context context;
    JsonFlagReader reader;
    BackupFile (Context context){
        this.context=context;
    }

    /**
     * This must run before parseBackup, which reads the file set here. For example,
     * "/sdcard/Backups/vid.json" gives "Backups/vid.json".
     */
    String getDisplayPath(String b_file){
        file = new File(b_file);
        List<String > path= Uri.fromFile(file).getPathSegments();
        return path.get(path.size()-2 ) +"/" +path.get(path.size()-1 ) ;
    }

    int parseBackup() {

        reader =new JsonFlagReader(context);

        String line="";

        try (FileInputStream fin = new FileInputStream(file)) {
            byte[] buffer = new byte[(int)file.length()];

            // The contents are used only when a single read fills the whole buffer. A short read
            // leaves line empty, and 0 is returned.
            if (fin.read(buffer) == buffer.length)  line = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        if (!line.isEmpty())
              return reader.countFlags(line);
        else
            return 0;

    }


}
