/*
 * Saves one object to the app's private internal storage with Java serialization and reads it back
 * by the same file name. Both methods catch every exception and log it. They close the object
 * stream and then the file stream in finally, and ignore any errors on close. Failures come back
 * as false or null rather than being thrown.
 */
package skt.tmall.mobile.dialog;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileStore {
    /**
     * 내부저장소에 object 저장.
     *
     * @return 저장이 성공하면 성공햇을떄 true
     */
    public static boolean writeObjectToFile(Context context, Object object, String objectFile) {
        FileOutputStream fileOutStream = null;
        ObjectOutputStream objectOutStream = null;
        boolean retval = false;
        try {
            // MODE_PRIVATE overwrites any existing file of that name, and the file is readable
            // only by this app.
            fileOutStream = context.openFileOutput(objectFile, Context.MODE_PRIVATE);
            objectOutStream = new ObjectOutputStream(new BufferedOutputStream(fileOutStream));
            objectOutStream.writeObject(object);
            // The flush pushes the buffered bytes down to the file before success is reported. A
            // failure here still leaves retval false.
            objectOutStream.flush();
            retval = true;
        } catch (Exception e) {
            AppLogger.logError("Acme-FileUtil", "writeObjectToFile: " + objectFile, e);
        } finally {
            if (objectOutStream != null) {
                try {
                    objectOutStream.close();
                } catch (IOException ioe) {
                }
            }

            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (IOException ioe) {
                }
            }
        }
        return retval;
    }

    /**
     * 내부 저장소에 저장된 object load
     *
     * @return object load 에 실패하면 null return
     */
    public static Object readObjectFromFile(Context context, String objectFile) {
        FileInputStream fin = null;
        ObjectInputStream objIn = null;
        Object object = null;
        try {
            // This builds the same location that openFileOutput writes to, so a name saved by
            // writeObjectToFile can be found here.
            String filePath = context.getFilesDir().getAbsolutePath() + "/" + objectFile;
            File file = new File(filePath);
            // A missing file is not an error and yields null without logging. A null return
            // therefore cannot tell "absent" apart from "corrupt" or "wrong class".
            if (file.exists()) {
                fin = new FileInputStream(file);
                objIn = new ObjectInputStream(new BufferedInputStream(fin));
                object = objIn.readObject();
            }
        } catch (Exception e) {
            AppLogger.logError("Acme-FileUtil", "readFileToObject : " + objectFile, e);
        } finally {
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException ioe) {
                }
            }

            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ioe) {
                }
            }
        }
        return object;
    }
}
