// Stand-in for GiraffePlayer2's VideoView (tcking.github.com.giraffeplayer2, not served by the
// registries): a FrameLayout holding the platform's android.widget.VideoView, which plays the
// path or URL given with setVideoPath once getPlayer().start() is called. Built in code, no
// resources of its own.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView surface;
    private final VideoInfo videoInfo;
    private final GiraffePlayer player;
    private String videoPath;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new android.widget.VideoView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoInfo = new VideoInfo(this);
        player = new GiraffePlayer(this);
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public VideoView setVideoPath(String path) {
        this.videoPath = path;
        return this;
    }

    public GiraffePlayer getPlayer() {
        return player;
    }

    String getVideoPath() {
        return videoPath;
    }

    android.widget.VideoView getSurface() {
        return surface;
    }

    // Fit parent (the only ratio offered): the platform view, given the whole frame, measures
    // itself to the largest size of the video's proportions that fits, and the frame centres it.
    void applyAspectRatio(int aspectRatio) {
        if (aspectRatio == VideoInfo.AR_ASPECT_FIT_PARENT) {
            surface.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }
}
