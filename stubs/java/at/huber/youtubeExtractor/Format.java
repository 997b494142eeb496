// Stand-in for the YouTube stream extractor library (not served): a stream's container and video size.
package at.huber.youtubeExtractor;

public class Format {
    private final String ext;
    private final int height;
    private final int fps;
    private final boolean dashContainer;

    Format(String ext, int height, int fps, boolean dashContainer) {
        this.ext = ext;
        this.height = height;
        this.fps = fps;
        this.dashContainer = dashContainer;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public boolean isDashContainer() {
        return dashContainer;
    }
}
