// Stand-in for GiraffePlayer2's GiraffePlayer (tcking.github.com.giraffeplayer2, not served by
// the registries): the player of one VideoView. start() hands the view's path or URL to the
// platform's video view and starts playing it.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {

    private final VideoView videoView;
    private String playing;

    GiraffePlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    public void start() {
        String path = videoView.getVideoPath();
        if (path == null) {
            return;
        }
        android.widget.VideoView surface = videoView.getSurface();
        if (!path.equals(playing)) {
            // The platform view takes a file path or a URL (http, content, file ...) alike.
            surface.setVideoPath(path);
            playing = path;
        }
        surface.start();
    }
}
