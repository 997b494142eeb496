// Stand-in for the youtube-jextractor library (not served): where the video's streams are.
package com.github.kotvertolet.youtubejextractor.models.newModels;

public class StreamingData {
    private final String hlsManifestUrl;

    public StreamingData(String hlsManifestUrl) {
        this.hlsManifestUrl = hlsManifestUrl;
    }

    public String getHlsManifestUrl() {
        return hlsManifestUrl;
    }
}
