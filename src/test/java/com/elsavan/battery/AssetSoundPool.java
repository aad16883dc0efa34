/*
 * Replaces asset loading in SoundPool for tests. The asset is registered under a synthetic path
 * and marked loaded at once, and the most recent pool and path are kept in statics for the tests
 * to query.
 */
package com.elsavan.battery;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool leaves loading from an asset to the native player, which never reports
 * it loaded: this one loads it as a path named by the asset's length, so that plays are recorded.
 */
@Implements(SoundPool.class)
public class AssetSoundPool extends ShadowSoundPool {

    static AssetSoundPool last;
    static String lastAsset;

    @Implementation
    protected int load(AssetFileDescriptor descriptor, int priority) {
        String path = "asset:" + descriptor.getLength();
        int id = load(path, priority);
        last = this;
        lastAsset = path;
        // Reporting success lets later play calls be recorded against this path.
        notifyPathLoaded(path, true);
        return id;
    }
}
