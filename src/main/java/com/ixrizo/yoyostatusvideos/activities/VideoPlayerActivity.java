/*
 * Plays a post's video in a GiraffePlayer VideoView. The post arrives as JSON in the "ENTRY"
 * intent extra and is decoded with Gson into Posts. The stream URL is built from the uploads base
 * path plus the post's filename. Playback starts as soon as the view is configured in onCreate.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.models.Posts;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class VideoPlayerActivity extends AppCompatActivity{
    GiraffePlayer player;
    VideoView videoView;
    SimpleExoPlayer absPlayerInternal;
    LinearLayout loading;
    Posts eventEntry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        final String eventStr = getIntent().getStringExtra("ENTRY");
        // The extra must be a JSON form of Posts; only its filename is used here.
        eventEntry = new Gson().fromJson(eventStr, Posts.class);
        videoView = (VideoView) findViewById(R.id.video_view);

        loading = (LinearLayout) findViewById(R.id.loading);
        // aspect ratio: fit parent
        videoView.getVideoInfo()
                .setBgColor(Color.BLACK)
                .setAspectRatio(VideoInfo.AR_ASPECT_FIT_PARENT);
        // For example, a filename "a.mp4" gives the URL ".../yoyostatus/uploads/a.mp4".
        videoView.setVideoPath("https://www.api-host.example/yoyostatus/uploads/"+eventEntry.getFilename());
        videoView.getPlayer().start();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
