/*
 * Plays a requested set of stored audio files. Each id is looked up in the database and its file
 * is checked on disk. Only when every id resolves to an existing file is the music stream raised
 * to full volume and each file queued for asynchronous playback, in request order.
 */
package com.cynorio.socket.handler;

import android.content.Context;
import android.media.AudioManager;

import com.cynorio.App;
import com.cynorio.db.AudioFile;
import com.cynorio.socket.data.PlayAudioFilesData;

import java.util.ArrayList;
import java.util.List;

public class PlayAudioFilesHandler extends AbstractPacketHandler<PlayAudioFilesData> {

    private static final String TAG = PlayAudioFilesHandler.class.getSimpleName();

    public PlayAudioFilesHandler(App app) {
        super(app, PlayAudioFilesData.class);
    }

    @Override
    public void handle(PlayAudioFilesData data) {
        // One missing record or file clears this flag, so nothing plays. For ids 3 and 7 where the
        // file for 7 is absent, neither is queued and the volume is left as it was.
        boolean filesExist = true;
        List<AudioFile> audioFiles = new ArrayList<>();
        for (Integer id : data.audioFilesId) {
            AudioFile audioFileFromDb =  AudioFile.getAudioById(id);
            if (audioFileFromDb != null) {
                if (!audioFileFromDb.getFile(app).exists()) {
                    filesExist = false;
                } else {
                    audioFiles.add(audioFileFromDb);
                }
            } else {
                filesExist = false;
            }
        }
        if (filesExist) {
            AudioManager
                    mAudioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            for (AudioFile audioFile : audioFiles) {
                app.getSoundManager().addToPlayAsyncQueue(audioFile.getFile(app).getAbsolutePath());
            }
        }
    }

}
