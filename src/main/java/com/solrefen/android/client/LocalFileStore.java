/*
 * Saves and loads raw bytes and Java-serialised objects in the app's private internal file area.
 * Each failure is logged and sent as an error event through the tracker, then thrown as
 * StoreException. loadObject is the exception: a missing or unreadable file returns null instead.
 * Static helpers export all preferences to a text file in the external cache directory, except the
 * excluded server keys. Other static helpers check whether external storage is writable with
 * enough free space. hasBackupFiles checks for a readable backup folder. Instance methods all use
 * the stored context, so they must not be called after clearContext.
 */
package com.solrefen.android.client;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.a.storage.StoreException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalFileStore {
    /**
     * Holds the application context rather than the one passed in, so the store does not keep an
     * Activity alive.
     */
    private Context context;

    public LocalFileStore(Context context) {
        this.context = context.getApplicationContext();
    }

    @TargetApi(8)
    public static File exportSettings(Context context, String filename) {
        File exportFile = null;
        if (com.solrefen.android.ApiLevel.isFroyoOrHigher()) {
            exportFile = new File(context.getExternalCacheDir(), filename);
            // Snapshot of every stored preference, written out as key=value lines.
            Map<String, ?> prefs = AppPreferences.getPreferences().getAll();
            BufferedWriter output;
            try {
                output = new BufferedWriter(new FileWriter(exportFile));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            List<String> excludedList = new ExcludedKeyList();
            Iterator<? extends Map.Entry<String, ?>> iter = prefs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ?> entry = iter.next();
                Object val = entry.getValue();
                String key = entry.getKey();
                // Null keys, null values and excluded server keys are skipped.
                if (key != null && val != null && !excludedList.contains(key)) {
                    try {
                        // Each entry is preceded by a platform newline and ends with "\r\n"; key
                        // "a" with value 3 writes a newline, then "a=3\r\n". Values are written
                        // with their toString form.
                        output.newLine();
                        output.write(key + "=" + val + "\r\n");
                    } catch (IOException e) {
                        // A failed write for one entry is only printed, and the loop goes on with
                        // the next entry.
                        e.printStackTrace();
                    }

                }

            }
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return exportFile;
    }

    /**
     * Writable only if the app holds WRITE_EXTERNAL_STORAGE, more than 10 MB is free, and storage
     * is mounted read-write.
     */
    public static boolean canWriteStorage(Context context) {
        boolean isWritable = (context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        // Free space is checked before the mount state; hasFreeSpace returns false if the check
        // itself throws.
        if (isWritable && hasFreeSpace()) {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                isWritable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                isWritable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                isWritable = false;
            }
        } else {
            isWritable = false;
        }
        return isWritable;
    }

    /**
     * Checks that the external storage has more than 10 MB available.
     */
    private static boolean hasFreeSpace() {
        // Starts false, so any exception while querying the filesystem counts as not enough space.
        boolean res=false;
        try {
            StatFs sdCardFilesystem = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // The cast to long comes before multiplying to avoid int overflow; 3,000,000
                // blocks of 4096 bytes is about 12.3 GB, far beyond int range. The threshold is 10
                // * 1024 * 1024 = 10,485,760 bytes, strictly exceeded.
                long availBytes = (long) sdCardFilesystem.getAvailableBlocks() * sdCardFilesystem.getBlockSize();
                res=availBytes>10 * 1024 * 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Writes length bytes starting at offset into a private file, replacing any earlier contents.
     * Returns true, or throws StoreException if opening or writing fails.
     */
    public final boolean saveBytes(final byte[] buff, final int offset, final int length, final String filename)
            throws StoreException {
        FileOutputStream outputStream = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE: the file is private to the app and truncated rather
            // than appended.
            outputStream = context.openFileOutput(filename, 0);
        } catch (Exception saveException) {
            Log.e("A.I.type", "Failed to open local file for archiving: " + filename, saveException);
            FlurryTracker.getInstance().logErrorEvent(context,"SaveError","Failed to open file for archiving: " + filename,saveException,LocalFileStore.class.getName());
            throw new StoreException("Failed to open local file for archiving: " + filename,
                    saveException);
        }

        try {
            outputStream.write(buff, offset, length);
        } catch (Exception saveException) {
            Log.e("A.I.type", "Failed to output data to local file: " + filename, saveException);
            FlurryTracker.getInstance().logErrorEvent(context,"SaveError","Failed to output data to file: " + filename,saveException,LocalFileStore.class.getName());
            throw new StoreException("Failed to output data to local file: " + filename,
                    saveException);
        } finally {
            // Exceptions from close are swallowed here, so they never replace the result or an
            // exception already thrown.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    Log.i("A.I.type",
                            filename + " (" + length + " bytes) saved to local successfully");
                }
            } catch (Exception exception) {
            }
        }
        return true;
    }

    /**
     * A missing file throws StoreException. The buffer is sized from available() and filled by
     * reads until that many bytes arrive, so an empty file gives an empty array.
     */
    public final byte[] loadBytes(final String filename)
            throws StoreException {
        byte[] result;
        FileInputStream inputStream = null;
        // open the requested file or fail.
        try {
            inputStream = context.openFileInput(filename);
        } catch (FileNotFoundException loadException) {
            Log.e("A.I.type", "Failed to open local file for restoring: " + filename, loadException);
            throw new StoreException(
                    "Failed to open local file for restoring: " +
                            filename, loadException);
        }

        // read all bytes from the file.
        try {
            // For a local file stream, available() gives the bytes remaining, which here is the
            // whole file size.
            int bytesNum = inputStream.available();
            result = new byte[bytesNum];
            int total = 0;
            int n;
            // read may return fewer bytes than asked, so the loop continues from total. A 100-byte
            // file might arrive as 64 and then 36 bytes. The loop stops at the full size or when
            // read returns 0 or -1.
            while (total < bytesNum && (n = inputStream.read(result, total, bytesNum - total)) > 0) {
                total += n;
            }
            Log.i("A.I.type", filename + " (" + bytesNum + " bytes) loaded from local successfully");
            return result;
        } catch (Exception loadException) {
            Log.e("A.I.type", "Failed to load data from local file: " + filename, loadException);
            FlurryTracker.getInstance().logErrorEvent(context,"LoadError","Failed to load data from file: " + filename,loadException,LocalFileStore.class.getName());
            throw new StoreException(
                    "Failed to load data from local file: " +
                            filename, loadException);
        }
        // Attempt to close the file and get out.
        finally {
            try {
                // inputStream cannot be null here, because a failed open has already thrown before
                // the try block.
                inputStream.close();
            } catch (Exception innerException) {
                Log.e("A.I.type", "Failed to close local file: " + filename, innerException);
            }
        }
    }

    /**
     * Returns false both when the file does not exist and when deletion fails.
     */
    public final boolean deleteFile(final String filename) {
        File file = context.getFileStreamPath(filename);

        // can't delete a file that doesn't exist...
        if (!file.exists()) {
            return false;
        }

        // delete it and return the result.
        boolean success = file.delete();
        if (success) {
            Log.i("A.I.type", filename + " deleted from local.");
        } else {
            Log.i("A.I.type", filename + " could not be deleted from local.");
        }
        return success;
    }

    /**
     * Returns null, without throwing, when the file is missing or unreadable; the unreadable case
     * is also reported as an error event. A failure to open the file or to deserialise it throws
     * StoreException.
     */
    public final Object loadObject(final String filename)
            throws StoreException {
        Object result = null;
        FileInputStream inputStream = null;
        ObjectInputStream objectInputStream;
        File getStreamPath = context.getFileStreamPath(filename);
        if (!getStreamPath.exists()) {
            Log.e("AItype Filemanager", "requested file doesn't exist: " + filename);
        } else if (!getStreamPath.canRead()) {
            FlurryTracker.getInstance().logErrorEvent(context, "ReadError", "File read Error:" + filename + ", exists=" + getStreamPath.exists() + ", size=" + getStreamPath.length()+", canRead="+getStreamPath.canRead()+", canWrite"+getStreamPath.canWrite()+", absPath="+getStreamPath.getAbsolutePath() , new Exception("file is not readable"), LocalFileStore.class.getName());
        } else {

            // open the requested file or fail.
            try {
                inputStream = context.openFileInput(filename);
            } catch (Exception loadException) {
                Log.e("A.I.type", "Failed to open object local file: " + filename, loadException);
                FlurryTracker.getInstance().logErrorEvent(context, "LoadError", "Failed to open object file:" + filename + ", exists=" + getStreamPath.exists() + ", size=" + getStreamPath.length()+", canRead="+getStreamPath.canRead()+", canWrite"+getStreamPath.canWrite()+", absPath="+getStreamPath.getAbsolutePath() , new Exception("file is not readable"), LocalFileStore.class.getName());
                throw new StoreException("Failed to open object local file: " + filename,
                        loadException);
            }

            // read the object from the file.
            try {
                objectInputStream = new ObjectInputStream(inputStream);
                // Fails with ClassNotFoundException or InvalidClassException when the stored class
                // is absent or incompatible; both end up as StoreException.
                result = objectInputStream.readObject();
                // Closing the object stream closes inputStream too; the second close in finally
                // has no further effect on a file stream.
                objectInputStream.close();
            } catch (Exception loadException) {
                Log.e("A.I.type", "Failed to load object from local file: " + filename, loadException);
                FlurryTracker.getInstance().logErrorEvent(context, "LoadError", "Failed to load object from file:" + filename + ", exists=" + getStreamPath.exists() + ", size=" + getStreamPath.length()+", canRead="+getStreamPath.canRead()+", canWrite"+getStreamPath.canWrite()+", absPath="+getStreamPath.getAbsolutePath() , new Exception("file is not readable"), LocalFileStore.class.getName());
                throw new StoreException("Failed to load object from local file: " + filename,
                        loadException);
            }

            // Attempt to close the file and get out of here.
            finally {
                try {
                    inputStream.close();
                } catch (Exception innerException) {
                    Log.e("A.I.type", "Failed to close local file: " + filename, innerException);
                    FlurryTracker.getInstance().logErrorEvent(context, "LoadError", "Failed closing inputStream on load:" + filename + ", exists=" + getStreamPath.exists() + ", size=" + getStreamPath.length()+", canRead="+getStreamPath.canRead()+", canWrite"+getStreamPath.canWrite()+", absPath="+getStreamPath.getAbsolutePath() , new Exception("file is not readable"), LocalFileStore.class.getName());
                }
            }
        }
        return result;
    }

    /**
     * Checks the private internal file area only, not external storage.
     */
    public final boolean fileExists(final String filename) {
        return context.getFileStreamPath(filename).exists();
    }

    /**
     * First makes sure the file exists and is both readable and writable, recreating it otherwise.
     * It then opens the file fresh, truncating it, and serialises the object into it.
     */
    public final boolean saveObject(final Object object, final String filename)
            throws StoreException {
        File file = context.getFileStreamPath(filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // An existing file that cannot be read or written is deleted and created again
                // before writing.
                if (!file.canRead() || !file.canWrite()) {
                    file.delete();
                    file.createNewFile();
                }
            }
        } catch (Exception saveException) {
            Log.e("A.I.type", "Failed to open file for archiving: " + filename+", exists="+file.exists()+", size="+file.length()+", canRead="+file.canRead()+", canWrite"+file.canWrite(), saveException);
            FlurryTracker.getInstance().logErrorEvent(context,"SaveError","File create Error:" + filename+", exists="+file.exists()+", size="+file.length()+", canRead="+file.canRead()+", canWrite"+file.canWrite()+", absPath="+file.getAbsolutePath() , saveException, LocalFileStore.class.getName());
            throw new StoreException(
                    "Failed to open file for archiving: " + filename, saveException);
        }
        FileOutputStream outputStream = null;

        try {
            outputStream = context.openFileOutput(filename, 0);
        } catch (Exception saveException) {
            Log.e("A.I.type", "Failed to open file for archiving: " + filename, saveException);
            FlurryTracker.getInstance().logErrorEvent(context, "SaveError", "File Save Error:" + filename + ", exists=" + file.exists() + ", size=" + file.length() + ", canRead=" + file.canRead() + ", canWrite" + file.canWrite() + ", absPath=" + file.getAbsolutePath(), saveException, LocalFileStore.class.getName());
            throw new StoreException("Failed to open file for archiving: " + filename,
                    saveException);
        }

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            // The object graph must be Serializable; otherwise NotSerializableException is thrown
            // and turned into StoreException.
            objectOutputStream.writeObject(object);
        } catch (Exception saveException) {
            Log.e("A.I.type", "Failed to output object to file: " + filename, saveException);
            FlurryTracker.getInstance().logErrorEvent(context,"SaveError","File output Error:" + filename+", exists="+file.exists()+", size="+file.length()+", canRead="+file.canRead()+", canWrite"+file.canWrite()+", absPath="+file.getAbsolutePath() , saveException, LocalFileStore.class.getName());
            throw new StoreException("Failed to output object to file: " + filename, saveException);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception innerException) {
                Log.e("A.I.type", "Failed closing inputStream while writing file: " + filename,
                        innerException);
            }
        }
        return true;
    }

    /**
     * Check if we have backup files on this device.
     *
     * @return 'true' if the backup folder has files and all of them can be read.
     */
    public final boolean hasBackupFiles() {
        boolean result = false;

        Context context = this.context;

        File externalStorageFolder;
        // ApiLevel decides between the app-specific external files directory and the root of
        // external storage.
        if (com.solrefen.android.ApiLevel.prefersAppExternalFilesDir()) {
            externalStorageFolder = context.getExternalFilesDir(null);
        } else {
            //noinspection deprecation
            externalStorageFolder = Environment.getExternalStorageDirectory();
        }

        // getExternalFilesDir returns null when external storage is not available, which gives
        // false here.
        if (externalStorageFolder == null) {
            return result;
        }
        // Backups are looked for in "aitype/ulm_backup" under the chosen folder.
        File backupFolder = new File(externalStorageFolder.getAbsolutePath() + "/aitype/ulm_backup");

        if (backupFolder.exists() && backupFolder.canRead()) {
            File[] childList = backupFolder.listFiles();

            if (childList.length != 0) {
                result = true;

                // Stops at the first unreadable file; an empty folder never sets result, so it
                // also gives false.
                for (int i = 0; (i < childList.length) && (result); i++) {
                    File currentFile = childList[i];
                    if (!currentFile.canRead()) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Releases the context; instance methods must not be called after this.
     */
    public final void clearContext() {
        this.context = null;
    }
}
