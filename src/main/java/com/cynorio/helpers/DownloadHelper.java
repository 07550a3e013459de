/*
 * Polls every 3 seconds for audio file rows that have no stored path and starts a download for
 * each one not already in progress. runnedTaskId holds the ids of downloads in flight. The timer
 * thread adds ids to it while holding this object's lock. Each download's finish callback writes
 * the local file path into the row and then removes the id under the same lock. Each call to run
 * starts another Timer.
 */
package com.cynorio.helpers;

import android.util.Log;

import com.activeandroid.query.Update;
import com.crashlytics.android.Crashlytics;
import com.cynorio.App;
import com.cynorio.db.AudioFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadHelper {
    private final String TAG;
    private App app;
    /**
     * Ids of audio files whose download has started but not finished; without it each 3-second
     * poll would start the same file again while its path is still empty.
     */
    private LinkedList<Integer> runnedTaskId = new LinkedList<>();

    public DownloadHelper(App app) {
        this.app = app;
        TAG = getClass().getSimpleName();
    }

    private synchronized void runNewTasks() {
        List<AudioFile> audioFiles = AudioFile.getAudioWithEmptyPath();
        for (final AudioFile audioFile : audioFiles) {
            if (!runnedTaskId.contains(audioFile.id)) {
                runnedTaskId.push(audioFile.id);
                AsyncTaskResponse callback = new AsyncTaskResponse() {
                    @Override
                    public void processFinish(Object output) {
                        new Update(AudioFile.class)
                                .set("AudioFilePath = ?", audioFile.getFile(app).getAbsolutePath())
                                .where("AudioFileId = ?", audioFile.id)
                                .execute();

                        // Removes by position. Once the path is set, the row no longer matches the
                        // empty-path query. The Timer thread reads the list too, so this holds its
                        // lock.
                        synchronized (DownloadHelper.this) {
                            runnedTaskId.remove(runnedTaskId.indexOf(audioFile.id));
                        }
                    }
                };
                // The target file comes from the audio row; the row's source value is passed to
                // execute as the download input.
                DownloadHelperAsyncTask downloadTask = new DownloadHelperAsyncTask(callback, audioFile.getFile(app));
                downloadTask.execute(audioFile.source);
            }
        }
    }

    public void run() {
        // Runs at a fixed rate with no initial delay; exceptions are logged and reported instead
        // of escaping, because an uncaught exception would end the Timer thread and stop all later
        // polls.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    runNewTasks();
                } catch (Exception e) {
                    Log.e(TAG, "DownloadHelper - Timer", e);
                    Crashlytics.logException(e);
                }
            }
        }, 0, 3000);
    }
}
