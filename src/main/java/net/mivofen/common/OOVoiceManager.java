/*
 * Plays one sound at a time from either an absolute file path or an app asset, through one
 * MediaPlayer held by a single shared instance. play keeps the prepared player while the same path
 * is asked for and builds a new one when the path changes. stop, which also runs when playback
 * completes, calls finishCallback, releases the player and prepares a fresh one for the same path
 * so the next play can start at once. pause and resume toggle the paused flag, end drops the
 * player, and the stored volume is applied to every player createPlayer builds.
 */
package net.mivofen.common;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.mivofen.common.utils.LogUtil;

public class OOVoiceManager {

    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static OOVoiceManager instance = null;

    /**
     * Kept within 0 to 1 by setVolume and applied to both channels of each player createPlayer
     * returns.
     */
    private float volume = 0.5f;

    private MediaPlayer mediaPlayer = null;

    /**
     * True only between a pause and the next play, resume or stop; play reads it to restart from
     * the beginning instead of continuing.
     */
    private boolean paused = false;

    /**
     * Compared in play to decide whether the current player can be reused, and passed by stop to
     * createPlayer to rebuild the same sound.
     */
    private String currentPath = null;

    private static final String TAG = OOVoiceManager.class.getSimpleName();

    private OOVoiceManager() {

    }

    public static OOVoiceManager getInstance() {
        if (instance == null) {
            instance = new OOVoiceManager();
        }

        // Also rebuilds the player after end set it to null; that player has no data source, but
        // end also cleared currentPath, so the next play replaces it.
        if (instance.mediaPlayer == null) {
            instance.mediaPlayer = new MediaPlayer();
        }

        return instance;
    }

    public void play(String path) {
        // A repeated path reuses the prepared player: play("a") twice keeps one player, while
        // play("a") then play("b") releases a and prepares b.
        if (currentPath == null || !currentPath.equals(path)){
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = createPlayer(path);
            currentPath = path;
        }

        if (mediaPlayer == null) {
            LogUtil.e(TAG , "playBackgroundMusic: background media player is null");
        } else {
            try {
                // When paused, the sound is rewound and started, so it replays from 0 rather than
                // resuming; when already playing, seekTo(0) restarts it in place; otherwise it
                // starts where the player stands.
                if (paused) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(0);
                    } else {
                        mediaPlayer.start();
                    }
                }
                mediaPlayer.setLooping(false);
                paused = false;
            } catch (Exception e) {
                LogUtil.e(TAG, "playBackgroundMusic: error state");
            }

            // The listener is set again on every call; on completion stop rebuilds a ready player
            // for currentPath.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // The native callback runs before the player is released. The rebuilt player is
            // already prepared, so a later play with the same path can start it without loading
            // again.
            finishCallback();
            mediaPlayer.release();
            mediaPlayer = createPlayer(currentPath);
            paused = false;

        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {

            // isPlaying の即時呼び出しがエラーになる可能性があるため (release 後やエラー状態では再生していないとみなす)
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        return false;
    }

    public float getVolume() {
        if (mediaPlayer == null) {
            // With no player this reports 0, even though the stored volume is kept and applied to
            // the next player created.
            return 0;
        } else {
            return volume;
        }
    }

    public void setVolume(float volume) {
        // Clamps the value, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.
        this.volume = volume < 0 ? 0 : (volume > 1.0f ? 1.0f:volume);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public void end() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // 解放したプレイヤーを残さない (isPlaying や pause で例外になるため)
        mediaPlayer = null;
        currentPath = null;
        paused = false;
    }

    /**
     * A leading '/' marks an absolute file path; any other path is opened as an asset through the
     * main activity, using the asset's offset and length. Loading runs synchronously through
     * prepare. On any caught failure the error is logged and the unprepared player is still
     * returned. A null path also returns an unprepared player.
     */
    private MediaPlayer createPlayer(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (path != null) {
                if (path.startsWith("/")) { // external
                    player.setDataSource(path);
                } else {
                    AssetFileDescriptor assetFileDescriptor = OOMainActivity.getActivity().getAssets().openFd(path);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                    // MediaPlayer allows the descriptor to be closed as soon as setDataSource
                    // returns.
                    assetFileDescriptor.close();
                }
                player.prepare();
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        player.setVolume(volume, volume);

        return player;
    }

    /**
     * Length of the file at the given path in seconds: milliseconds divided by 1000, e.g. 2500 ms
     * gives 2.5. Uses its own temporary player, released in finally, and returns 0 when opening or
     * preparing throws an IOException.
     */
    public static float getDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return	player.getDuration()/1000f;
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        } finally {
            if(player != null) player.release();
        }
        return 0;
    }

    /**
     * Implemented in native code; called from stop, and so also after a sound completes.
     */
    public native void finishCallback();
}
