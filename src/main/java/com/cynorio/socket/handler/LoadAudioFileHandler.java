/*
 * Keeps the local AudioFile record in step with a packet from the server. An unknown id creates a
 * record with the packet's source and an empty path. When the packet brings a different non-empty
 * source, the new source is stored and the path cleared. Otherwise the path is cleared if the
 * local file is missing, or if the packet's hash is non-empty and does not match the file's MD5.
 */
package com.cynorio.socket.handler;

import android.text.TextUtils;

import com.activeandroid.query.Update;
import com.cynorio.App;
import com.cynorio.db.AudioFile;
import com.cynorio.socket.data.LoadAudioFileData;

import java.io.File;

public class LoadAudioFileHandler extends AbstractPacketHandler<LoadAudioFileData> {

    private static final String TAG = LoadAudioFileHandler.class.getSimpleName();

    public LoadAudioFileHandler(App app) {
        super(app, LoadAudioFileData.class);
    }

    @Override
    public void handle(LoadAudioFileData data) {
        AudioFile audio = AudioFile.getAudioById(data.id);
        if (audio != null) {
            // A null or empty source in the packet counts as unchanged, so the local file checks
            // run instead.
            if (!TextUtils.isEmpty(data.source) && !data.source.equals(audio.source)) {
                // store the new source and clear the file path
                new Update(AudioFile.class)
                        .set("AudioFileSource = ?", data.source)
                        .where("AudioFileId = " + String.valueOf(data.id)).execute();

                // A second, separate update; both are matched on AudioFileId.
                new Update(AudioFile.class).set("AudioFilePath = ''")
                        .where("AudioFileId = " + String.valueOf(data.id)).execute();
            } else {
                File audioFile = audio.getFile(app);
                if (!audioFile.exists()) {
                    // clear the file path
                    new Update(AudioFile.class).set("AudioFilePath = ''")
                            .where("AudioFileId = " + String.valueOf(data.id)).execute();
                } else if (!TextUtils.isEmpty(data.fileHash)) {
                    if (!data.fileHash.equals(audio.getFileMd5Hash(app))) {
                        // clear the file path
                        new Update(AudioFile.class).set("AudioFilePath = ''")
                                .where("AudioFileId = " + String.valueOf(data.id)).execute();
                    }
                }
            }
        } else {
            // save a new record to the database
            new AudioFile(data.id, data.source, "").save();
        }
    }

}
