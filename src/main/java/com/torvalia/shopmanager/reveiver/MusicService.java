/*
 * Background service that plays a bundled sound when a matching broadcast asks for it. onCreate
 * registers an inner receiver for the action and creates one MediaPlayer. The receiver turns
 * "play" into prepareAndPlay and "stop" into stopping and releasing that player. The player is a
 * static field shared by the service, its receiver and the completion listener, and prepareAndPlay
 * rebuilds it when it finds it already released.
 */
package com.torvalia.shopmanager.reveiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays asset sounds when it receives broadcasts with action "com.torvalia.shopmanager". The extra
 * "type" is "play" or "stop", and "index" picks the sound.
 */
public class MusicService extends Service {

    AssetManager assetManager;
    /**
     * Static, so it is shared by every instance of the service; after release it still points at
     * the released player until prepareAndPlay replaces it.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Asset file names; 0 is the only valid index, so any other index from a broadcast plays
     * nothing.
     */
    String[] musics = {"sound_shop.mp3"};

    /**
     * Set to the played index, and reset to -1 when a playing sound is stopped.
     */
    private int currentIndex = -1;

    private MusicSercieReceiver musicSercieReceiver;

    /**
     * Releases the player after each sound ends, so the next play finds a released player; its
     * isPlaying call then throws IllegalStateException, which prepareAndPlay catches to build a
     * new one.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        musicSercieReceiver = new MusicSercieReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvalia.shopmanager");
        registerReceiver(musicSercieReceiver, intentFilter);

        assetManager = getAssets();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; onCreate then
        // runs again and registers a fresh receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops broadcasts from reaching the receiver once the service is gone.
        unregisterReceiver(musicSercieReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void prepareAndPlay(int index) throws IllegalArgumentException, IllegalStateException, IOException {
        // A broadcast without an index extra arrives as -1 and returns here without touching the
        // player.
        if (index < 0 || index >= musics.length) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        } catch (IllegalStateException e) {
            // 播放器已释放，重新创建
            System.out.println("新建播放器");
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        }
        this.currentIndex = index;
        AssetFileDescriptor fileDescriptor = assetManager.openFd(musics[index]);
        // reset returns a stopped or newly built player to the idle state, which setDataSource
        // requires.
        mediaPlayer.reset();
        // The offset and length pick out the asset's bytes inside the file the descriptor points
        // to.
        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
        // prepare blocks until the sound is ready, so the whole play path runs synchronously
        // inside onReceive.
        mediaPlayer.prepare();
        mediaPlayer.start();
        // the player holds its own copy of the descriptor
        fileDescriptor.close();
    }

    class MusicSercieReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            System.out.println("收到广播：type:" + type);
            if ("play".equals(type)) {
                int index = intent.getIntExtra("index", -1);
                System.out.println("收到广播：index:" + index);
                try {
                    prepareAndPlay(index);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if ("stop".equals(type)) {
                try {
                    // Only a playing sound is stopped; on a released player isPlaying throws and
                    // the catch below ignores it.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        // The field is not cleared after release, so the next play goes through
                        // the IllegalStateException path in prepareAndPlay.
                        mediaPlayer.release();
                        currentIndex = -1;
                    }
                } catch (IllegalStateException e) {
                    // 播放器已释放时忽略
                }
            }
        }
    }
}
