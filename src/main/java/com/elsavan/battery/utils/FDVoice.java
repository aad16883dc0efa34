/*
 * Loads short WAV files from the app's assets into a SoundPool, chosen by a type flag, and plays
 * them on request. Camera type loads the shutter and record sounds, warning type loads di.wav, all
 * type loads all three, and none loads nothing. Loading is asynchronous, and each play method does
 * nothing until the listener reports a successful load. Playback is handed to ThreadPoolUtils.
 * release frees the pool and closes the descriptors.
 */
package com.elsavan.battery.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.lang.ref.WeakReference;

public class FDVoice {

    //播放声音
    public static final int FD_NONE_VOICE = 0;
    public static final int FD_CAMERA_VOICE = 1;
    public static final int FD_WARNING_VOICE = 2;
    public static final int FD_All_VOICE = 3;
    /**
     * Held weakly so that keeping an FDVoice does not keep the Context alive. It is read only in
     * the constructor.
     */
    private WeakReference<Context> mWeakReference;
    private boolean isLoadComplete;
    private AssetFileDescriptor mTakePhotoShutterFd;
    private AssetFileDescriptor mRecordVideoFd;
    private AssetFileDescriptor mWarningFd;
    /**
     * These defaults stay for sounds the chosen type does not load. load replaces them with the
     * ids that SoundPool returns.
     */
    private int takePhotoId = 0;
    private int recordId = 1;
    private int warningId = 2;
    private SoundPool soundPool;

    /**
     * Sets the flag after the first sample that loads with status 0, whichever sample it is. The
     * flag is never reset.
     */
    private SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (status == 0) {
                isLoadComplete = true;
            }
        }
    };

    public FDVoice(Context context, int type) {
        mWeakReference = new WeakReference<>(context);
        try {
            // At most five streams play at once. Beyond that, SoundPool stops a lower-priority
            // stream to make room.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5).build();
            soundPool.setOnLoadCompleteListener(listener);
            if (type == FD_CAMERA_VOICE || type == FD_All_VOICE) {
                mTakePhotoShutterFd = mWeakReference.get().getAssets().openFd("shutter.wav");
                mRecordVideoFd = mWeakReference.get().getAssets().openFd("record.wav");
                takePhotoId = soundPool.load(mTakePhotoShutterFd, 1);
                recordId = soundPool.load(mRecordVideoFd, 1);
            }
            if (type == FD_WARNING_VOICE || type == FD_All_VOICE) {
                mWarningFd = mWeakReference.get().getAssets().openFd("di.wav");
                warningId = soundPool.load(mWarningFd, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playerRecordVideo() {
        ThreadPoolUtils.execute(() -> {
            try {
                if (soundPool != null && isLoadComplete) {
                    // Left and right volume 1, priority 1, loop 0 so the sound plays once, and
                    // rate 1f for normal speed.
                    soundPool.play(recordId, 1, 1, 1, 0, 1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    public void playerTakePhoto() {
        ThreadPoolUtils.execute(() -> {
            try {
                if (soundPool != null && isLoadComplete) {
                    soundPool.play(takePhotoId, 1, 1, 1, 0, 1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    public void playerWarning() {
        ThreadPoolUtils.execute(() -> {
            try {
                if (soundPool != null && isLoadComplete) {
                    soundPool.play(warningId, 1, 1, 1, 0, 1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Frees the SoundPool's resources and closes the asset files. Exceptions are only logged.
     */
    public void release() {
        try {
            if (soundPool != null) {
                soundPool.release();
            }
            // Descriptors that were never opened are null and are skipped.
            for (AssetFileDescriptor fd : new AssetFileDescriptor[]{mTakePhotoShutterFd, mRecordVideoFd, mWarningFd}) {
                if (fd != null) {
                    fd.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
