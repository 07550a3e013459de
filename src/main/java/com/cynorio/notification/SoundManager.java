/*
 * Plays app sounds by three separate routes. playFile plays packaged asset clips and lets them
 * overlap, addToPlayAsyncQueue plays file paths one after another, and play starts a ringtone and
 * maybe vibration. Each MediaPlayer reports to this object, which starts it once prepared and
 * releases it when done. When the finished player was the current queue item, the queue moves to
 * its next file. Only one Ringtone is held at a time; a request that arrives while it plays waits
 * in plaingQueue. stop() ends the ringtone and vibration and then plays the newest waiting Uri.
 * Timers call stop after a set time for broadcast and notification sounds.
 */
package com.cynorio.notification;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.cynorio.App;
import com.cynorio.utils.TimeUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private final Vibrator mVibrator;
    private Context mContext;
    private final App app;
    private Ringtone mRingtone;
    /**
     * Set from when a queued file is handed to a player until that player completes or its file
     * fails to open; while it is true, new entries only wait in the queue.
     */
    private boolean playAsyncIsRunning;
    /**
     * Player for the current queued file, compared in onCompletion to tell it apart from playFile
     * players.
     */
    private MediaPlayer playAsyncPlayer;
    /**
     * Ringtone Uris waiting while another ringtone plays; stop() takes from the end, so the newest
     * waiting request plays next.
     */
    private LinkedList<Uri> plaingQueue = new LinkedList<>();
    private LinkedList<String> playAsyncQueue = new LinkedList<>();

    public SoundManager(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        app = (App) context.getApplicationContext();
    }

    public void playParkingMovingSound() {
        playFile("audio/KeypressStandard.ogg", 0.5f);
    }

    /**
     * Each call makes its own MediaPlayer, so clips can overlap. The descriptor may be closed
     * right after setDataSource returns. An IOException only logs and skips the sound.
     */
    private void playFile(String file, float volume) {
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(file);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setVolume(volume, volume);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            // Prepares without blocking the caller; onPrepared starts playback and onCompletion
            // releases the player.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addToPlayAsyncQueue(String file) {
        playAsyncQueue.add(file);
        runToPlayAsyncQueue();
    }

    private void runToPlayAsyncQueue() {
        try {
            // Plays one queued file at a time, in the order they were added. onCompletion is
            // shared with playFile players, so only this player's completion clears the flag.
            if (playAsyncQueue.size() > 0 && !playAsyncIsRunning) {
                String file = playAsyncQueue.pollFirst();
                playAsyncIsRunning = true;
                MediaPlayer player = new MediaPlayer();
                playAsyncPlayer = player;
                // The queued string goes straight to setDataSource as a path or URI, unlike
                // playFile, which opens packaged assets.
                player.setDataSource(file);
                player.setVolume(1f, 1f);
                player.setOnCompletionListener(this);
                player.setOnPreparedListener(this);
                player.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A file that can't be opened is skipped, so the rest of the queue still plays.
            playAsyncIsRunning = false;
            runToPlayAsyncQueue();
        }
    }

    public void playReconnectingSound() {
        playFile("raw/connect_error", 1f);
    }

    public void playIcqSound() {
        playFile("audio/icq.mp3", 1f);
    }

    public void playFailedConnectSound() {
        playFile("audio/CyanAlarm.ogg", 1f);
    }

    public void playFirstOnParking() {
        playFile("audio/car_horn.mp3", 1f);
    }

    public void playPersonalOrderSound() {
        play(app.getPreferences().getPersonalOrderSoundUri());
    }

    private synchronized void play(Uri uri) {
        // While a ringtone is playing the new Uri only waits; vibration starts only when a
        // ringtone is started now.
        if (mRingtone != null && mRingtone.isPlaying()) {
            plaingQueue.add(uri);
        } else {
            initRingtone(uri);
            // getRingtone can return null for an unusable Uri; then nothing plays, but vibration
            // still starts if enabled.
            if (mRingtone != null && !mRingtone.isPlaying()) {
                mRingtone.play();
            }
            if (app.getPreferences().isVibrate()) {
                vibrate();
            }
        }
    }

    private void initRingtone(Uri uri) {
        mRingtone = RingtoneManager.getRingtone(mContext, uri);
    }

    private synchronized void vibrate() {
        long[] pattern = getVibratorPattern();
        if (mVibrator != null) {
            // Repeat index 0 loops the whole pattern until mVibrator.cancel() in stop().
            mVibrator.vibrate(pattern, 0);
        }
    }

    private long[] getVibratorPattern() {
        long DOT = 200;
        long DASH = 500;
        long SHORT_GAP = 200;
        long MEDIUM_GAP = 500;
        long LONG_GAP = 1000;

        // The leading 0 is the wait before the first pulse, then on and off times alternate. One
        // cycle lasts 1000 + 500 + 1900 + 500 + 1000 + 1000 = 5900 ms before it repeats.
        return new long[]{
                0,
                DOT, SHORT_GAP, DOT, SHORT_GAP, DOT,
                MEDIUM_GAP,
                DASH, SHORT_GAP, DASH, SHORT_GAP, DASH,
                MEDIUM_GAP,
                DOT, SHORT_GAP, DOT, SHORT_GAP, DOT,
                LONG_GAP
        };
    }

    public void playBroadcastSound() {
        final Uri uri = app.getPreferences().getLiveNowSoundUri();
        // A Uri with a null or empty path plays nothing. Otherwise the sound is ended after one
        // second through stop(Uri), which also drops it if it is still waiting.
        if (!TextUtils.isEmpty(uri.getPath())) {
            play(uri);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stop(uri);
                    // Cancelling the Timer lets its thread end after this one task.
                    timer.cancel();
                }
            }, TimeUtils.secondsToMilliseconds(1));
        }
    }

    /**
     * Ends a timed sound: one still waiting behind another ringtone is dropped and that one plays
     * on; otherwise the playing ringtone is stopped. The queue is searched for this very Uri
     * object, so another request for the same sound stays queued.
     */
    private synchronized void stop(Uri uri) {
        for (Iterator<Uri> queued = plaingQueue.iterator(); queued.hasNext(); ) {
            if (queued.next() == uri) {
                queued.remove();
                return;
            }
        }
        stop();
    }

    public synchronized void stop() {
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        // Starting the newest waiting sound may also restart vibration, since play vibrates again
        // when vibration is enabled.
        Uri uri = plaingQueue.pollLast();
        if (uri != null) {
            play(uri);
        }
    }

    public void playNotificationSound(int secconds) {
        // The timer calls plain stop(), so it ends whichever ringtone is playing at that moment,
        // which may be a different sound.
        playNotificationSound();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
                timer.cancel();
            }
        }, TimeUtils.secondsToMilliseconds(secconds));
    }

    public void playNotificationSound() {
        // Plays the system's default alarm sound.
        play(Settings.System.DEFAULT_ALARM_ALERT_URI);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases every finished player, from playFile and from the queue alike.
        mp.release();

        if (mp == playAsyncPlayer) {
            playAsyncIsRunning = false;
            runToPlayAsyncQueue();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as asynchronous preparation finishes.
        mp.start();
    }
}
