// Stands in for ExoPlayerFactory of ExoPlayer 2.x, removed from the served ExoPlayer 2.14.2:
// hands on to SimpleExoPlayer.Builder, its replacement.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }
}
