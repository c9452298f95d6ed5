// Stand-in for GiraffePlayer2's VideoInfo (tcking.github.com.giraffeplayer2, not served by the
// registries): how a VideoView shows its video. The background colour fills the view around the
// picture; aspect ratio AR_ASPECT_FIT_PARENT (0) shows the whole picture as large as the view
// allows, centred, keeping its proportions.
package tcking.github.com.giraffeplayer2;

public class VideoInfo {

    public static final int AR_ASPECT_FIT_PARENT = 0;

    private final VideoView videoView;

    VideoInfo(VideoView videoView) {
        this.videoView = videoView;
    }

    public VideoInfo setBgColor(int color) {
        videoView.setBackgroundColor(color);
        return this;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        videoView.applyAspectRatio(aspectRatio);
        return this;
    }
}
