/*
 * Checks the sound manager against Robolectric's media player and vibrator shadows. It covers
 * which source each sound plays, how long a broadcast sound lasts, and that a second sound waits
 * while a ringtone plays and starts once stop() ends it. It also checks that the parking clip
 * plays at half volume. setUp raises every stream's volume and gives each media source a 60 s
 * duration, so any stop seen here comes from the manager rather than from the clip ending.
 */
package com.cynorio.notification;

import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.cynorio.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.cynorio.news.NewsletterManagerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SoundManager sounds = app.getSoundManager();
    /**
     * Filled by the create listener in setUp, so index 0 is the first player the manager created
     * and index 1 the second.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Ringtones stay silent at volume 0.
        var audio = app.getSystemService(AudioManager.class);
        // Stream types 0 to 5 run from voice call through notification; each is set to volume 7
        // with no UI flags.
        for (int stream = 0; stream < 6; stream++) {
            audio.setStreamVolume(stream, 7, 0);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void broadcastSoundPlaysForASecond() throws Exception {
        var vibrator = shadowOf(app.getSystemService(Vibrator.class));
        sounds.playBroadcastSound();
        // With no preference stored, the broadcast sound uses the default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());
        Thread.sleep(500);
        assertTrue(players.get(0).isReallyPlaying() && vibrator.isVibrating());
        // A repeat index of 0 makes the pattern loop until it is cancelled, so the stop awaited
        // next comes from the manager.
        assertEquals(0, vibrator.getRepeat());
        waitFor(() -> !players.get(0).isReallyPlaying() && !vibrator.isVibrating());

        // After this preference change, a broadcast sound must create no player at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("live_now_sound", "").apply();
        sounds.playBroadcastSound();
        assertEquals(1, players.size());
    }

    @Test
    public void soundWaitsForPlayingRingtone() throws Exception {
        String ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("personal_order_sound", ringtone).putBoolean("vibrate", false).apply();
        sounds.playNotificationSound();
        sounds.playPersonalOrderSound();
        // The personal order sound is held back while the notification sound plays, so only one
        // player exists so far.
        assertEquals(1, players.size());
        // Stopping the first sound lets the queued ringtone start on a second player; with vibrate
        // off, no vibration runs.
        sounds.stop();
        assertFalse(players.get(0).isReallyPlaying());
        assertEquals(ringtone, players.get(1).getSourceUri().toString());
        assertTrue(players.get(1).isReallyPlaying());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // a broadcast sound that waits longer than its second is dropped
        sounds.playBroadcastSound();
        // 1.5 s is longer than the broadcast sound's one-second wait, so no third player is made
        // and the ringtone keeps playing.
        Thread.sleep(1500);
        assertTrue(players.get(1).isReallyPlaying());
        assertEquals(2, players.size());
    }

    @Test
    public void parkingClipPlaysAtHalfVolume() {
        sounds.playParkingMovingSound();
        // Runs the pending main-looper work so the clip can start before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0);
    }
}
