package com.cynorio.socket.handler;

import android.content.Context;
import android.media.AudioManager;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.cynorio.news.NewsletterManagerTest.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final LoadAudioFileHandler load = new LoadAudioFileHandler(app);

    private String load(String source, String hash, String path) {
        new Update(AudioFile.class).set("AudioFilePath = ?", path).where("AudioFileId = ?", 7).execute();
        LoadAudioFileData data = new LoadAudioFileData();
        data.id = 7;
        data.source = source;
        data.fileHash = hash;
        load.handle(data);
        return AudioFile.getAudioById(7).path;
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
        String url = server.addFile("tone.ogg", tone);
        assertEquals("", load(url, "", "-"));
        File file = AudioFile.getAudioById(7).getFile(app);
        waitFor(() -> file.getAbsolutePath().equals(AudioFile.getAudioById(7).path));
        assertArrayEquals(tone, Files.readAllBytes(file.toPath()));

        String hash = AudioFile.getAudioById(7).getFileMd5Hash(app);
        assertEquals("p", load(url, hash, "p"));
        assertEquals("", load(url, "0", "p"));
        assertEquals("", load("http://127.0.0.1:1/other", null, "p"));
        assertEquals("http://127.0.0.1:1/other", AudioFile.getAudioById(7).source);
        file.delete();
        assertEquals("", load("http://127.0.0.1:1/other", "", "p"));

        Files.write(file.toPath(), tone);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        play(7, 99);
        assertEquals(0, players.size());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        play(7);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        waitFor(() -> players.size() == 1 && players.get(0).isReallyPlaying());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), players.get(0).getDataSource());
        server.close();
    }
}
