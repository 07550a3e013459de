/*
 * Stores the sounds the server refers to by id, and finds and checks their downloaded copies. A
 * row with an empty path marks a file that has not been fetched yet, and getAudioWithEmptyPath
 * lists those rows. getFile derives the local location from the id alone. getFileMd5Hash
 * fingerprints whatever is at that location.
 */
package com.cynorio.db;

import android.content.Context;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * A sound the server can have played: its id, download source and, once downloaded, local path.
 */
@Table(name = "AudioFile")
public class AudioFile extends Model {

    private static final String TAG = AudioFile.class.getSimpleName();

    @Column(name = "AudioFileId")
    public int id;
    @Column(name = "AudioFileSource")
    public String source;
    @Column(name = "AudioFilePath")
    public String path;

    public AudioFile() {
    }

    public AudioFile(int id, String source, String path) {
        this.id = id;
        this.source = source;
        this.path = path;
    }

    /**
     * Where the file is downloaded to, in the app's files folder.
     */
    public File getFile(Context context) {
        // The name depends only on id, so id 7 gives audio_7 in the files folder. The path column
        // is not needed to find the file.
        return new File(context.getFilesDir(), "audio_" + id);
    }

    /**
     * The MD5 of the file in lower-case hex, null when it can't be read.
     */
    public String getFileMd5Hash(Context context) {
        // try-with-resources closes the stream even when reading fails. A missing file throws
        // FileNotFoundException, which is an IOException, so the method returns null.
        try (InputStream in = new FileInputStream(getFile(context))) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks so a large file is never held in memory whole. The loop stops
            // when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            // Signum 1 makes BigInteger treat the 16 digest bytes as a positive number. %032x pads
            // with leading zeros, so a digest that begins with a zero byte still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "getFileMd5Hash", e);
            return null;
        }
    }

    public static AudioFile getAudioById(int id) {
        // executeSingle returns the first matching row, or null when none matches.
        return new Select().from(AudioFile.class).where("AudioFileId = ?", id).executeSingle();
    }

    /**
     * The files not downloaded yet.
     */
    public static List<AudioFile> getAudioWithEmptyPath() {
        // Matches only the empty string. A row whose path is NULL is not returned, because SQL
        // equality never matches NULL.
        return new Select().from(AudioFile.class).where("AudioFilePath = ?", "").execute();
    }
}
