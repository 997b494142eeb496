// Stand-in for the youtube-jextractor library (not served): the extracted player configuration.
package com.github.kotvertolet.youtubejextractor.models.newModels;

public class VideoPlayerConfig {
    private final StreamingData streamingData;

    public VideoPlayerConfig(StreamingData streamingData) {
        this.streamingData = streamingData;
    }

    public StreamingData getStreamingData() {
        return streamingData;
    }
}
