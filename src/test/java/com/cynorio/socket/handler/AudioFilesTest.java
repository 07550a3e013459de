/*
 * Tests the audio file handlers with a stub API server and shadowed media players. load() gives
 * row 7 a stored path, runs LoadAudioFileHandler with a source and a hash, and returns the path
 * the row holds afterwards. play() runs PlayAudioFilesHandler for a list of ids. The test covers
 * downloading into place and keeping or clearing the path by hash, source and file presence. It
 * also covers sequential playback with the volume raised and unopenable files skipped.
 */
package com.cynorio.socket.handler;

import android.media.AudioManager;
import android.os.Looper;

import com.activeandroid.query.Update;
import com.cynorio.App;
import com.cynorio.db.AudioFile;
import com.cynorio.socket.data.LoadAudioFileData;
import com.cynorio.socket.data.PlayAudioFilesData;
import com.cynorio.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.cynorio.db.AudioFile.getAudioById;
import static com.cynorio.news.NewsletterManagerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    private String load(String source, String hash, String path) {
        // Sets the starting path so each call shows whether the handler kept or cleared it.
        new Update(AudioFile.class).set("AudioFilePath = ?", path).where("AudioFileId = 7").execute();
        LoadAudioFileData data = new LoadAudioFileData();
        data.id = 7;
        data.source = source;
        data.fileHash = hash;
        new LoadAudioFileHandler(app).handle(data);
        return getAudioById(7).path;
    }

    private void play(Integer... ids) {
        PlayAudioFilesData data = new PlayAudioFilesData();
        data.audioFilesId = List.of(ids);
        new PlayAudioFilesHandler(app).handle(data);
    }

    @Test
    public void downloadCheckAndPlay() throws Exception {
        ApiServer server = new ApiServer();
        byte[] tone = {1, 2, 3};
        String url = server.addFile("a.ogg", tone);
        // The download runs in the background, so right after the call the path is still unset.
        assertEquals("", load(url, "", ""));
        // Earlier tests' DownloadHelpers poll too, into their own files folders.
        waitFor(() -> !getAudioById(7).path.isEmpty());
        assertArrayEquals(tone, Files.readAllBytes(new File(getAudioById(7).path).toPath()));

        File file = getAudioById(7).getFile(app);
        Files.write(file.toPath(), tone);
        // A hash that matches the file on disk leaves the path "p" as it was.
        assertEquals("p", load(url, getAudioById(7).getFileMd5Hash(app), "p"));
        // A hash that differs clears the path.
        assertEquals("", load(url, "0", "p"));
        String other = url + "x";
        // A new source clears the path and is stored on the row even without a hash.
        assertEquals("", load(other, null, "p"));
        assertEquals(other, getAudioById(7).source);
        file.delete();
        // With the file gone, the same source still clears the path.
        assertEquals("", load(other, "", "p"));

        Files.write(file.toPath(), tone);
        var players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every clip lasts 100 ms, so three of them play out within the 1 s idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        var audio = app.getSystemService(AudioManager.class);
        int music = AudioManager.STREAM_MUSIC;
        audio.setStreamVolume(music, 1, 0);
        // Id 99 has no row, so nothing plays and the music volume stays at 1. The later count of
        // exactly one player confirms that no player was made here.
        play(7, 99);
        assertEquals(1, audio.getStreamVolume(music));
        for (int id = 8; id <= 9; id++) {
            new AudioFile(id, url, "p").save();
            Files.write(getAudioById(id).getFile(app).toPath(), tone);
        }
        play(7, 8, 9);
        // Playing a full list raises the music stream to its maximum before playback.
        assertEquals(audio.getStreamMaxVolume(music), audio.getStreamVolume(music));
        waitFor(() -> players.size() == 1 && players.get(0).isReallyPlaying());
        // each file plays once the one before it completes, in the packet's order
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, players.size());
        for (int i = 0; i < 3; i++) {
            // Players were created in the packet's order 7, 8, 9, each on its own file.
            assertEquals(DataSource.toDataSource(getAudioById(7 + i).getFile(app).getAbsolutePath()), players.get(i).getDataSource());
        }
        // a file that can't be opened is skipped
        ShadowMediaPlayer.addException(players.get(1).getDataSource(), new IOException());
        play(8, 9);
        waitFor(() -> players.size() == 5 && players.get(4).isReallyPlaying());
        server.close();
    }
}
