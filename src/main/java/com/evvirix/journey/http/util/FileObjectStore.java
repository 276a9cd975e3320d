/*
 * Saves and loads single objects with Java serialization, one file per key under the app's private
 * files directory, optionally inside a subdirectory. Both operations swallow errors: loading
 * reports failure as null, and saving reports it as false. The shorter overloads pass no subpath
 * and use the application context.
 */
package com.evvirix.journey.http.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileObjectStore {

    public static Object loadObject(String key, Context context)
    {
        return loadObject(null, key, context.getApplicationContext());
    }

    /**
     * The subpath is appended straight to the files directory path, so it needs its own leading
     * separator. For example, "/trips" with key "day" gives files/trips//day, which java.io.File
     * reduces to files/trips/day.
     */
    public static Object loadObject(@Nullable String subpath, String key, Context context)
    {
        String finalPath = String.valueOf(context.getApplicationContext().getFilesDir());
        if(subpath != null)
            finalPath += subpath + File.separator;

        finalPath += File.separator + key;
        File f = new File(finalPath);
        FileInputStream fis = null;
        ObjectInputStream is = null;
        Object myObject = null;
        try {
            fis = new FileInputStream(f);
            is = new ObjectInputStream(fis);
            myObject = is.readObject();
        } catch (Exception e) {
            // Any failure, such as a missing file, an unknown class or a corrupt stream, yields
            // null, so null means absent or unreadable. A stored null looks the same.
            myObject = null;
            e.getMessage();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (is != null)
                    is.close();
            }
            catch (Exception e){
            }
        }
        return myObject;
    }

    public static boolean saveObject(Object dataObj, String key, Context context)
    {
        return saveObject(dataObj, null, key, context.getApplicationContext());
    }

    public static boolean saveObject(Object dataObj, @Nullable String subPath, String key, Context context)
    {
        String finalPath = String.valueOf(context.getApplicationContext().getFilesDir());
        if(subPath != null)
            finalPath += subPath + File.separator;

        File f = new File(finalPath);
        // The target directory is created first, since FileOutputStream does not create parent
        // directories.
        f.mkdirs();

        finalPath += File.separator + key;
        f = new File(finalPath);

        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        boolean result = true;
        try {
            // Passing false means overwrite, so each save replaces the whole file.
            fos = new FileOutputStream(f, false);
            os = new ObjectOutputStream(fos);
            os.writeObject(dataObj);
        }
        catch (Exception e) {
            Log.e("BaseRequestModel", "Error: " + e.getLocalizedMessage() + "\n" + e.getStackTrace());
            if(os!=null)
            {
                try {
                    os.close();
                }
                catch (Exception ex){}
            }
            if(fos != null)
            {
                try {
                    fos.close();
                }
                catch (Exception ex){}
            }
            // Deleting the partly written file keeps a later loadObject from reading a truncated
            // stream. A non-Serializable dataObj also ends up on this path.
            f.delete();
            result = false;
        }
        finally {
            if(os!=null)
            {
                try {
                    os.close();
                }
                catch (Exception ex){}
            }
            if(fos != null)
            {
                try {
                    fos.close();
                }
                catch (Exception ex){}
            }
        }
        return  result;
    }
}
