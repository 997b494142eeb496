// Stand-in for the youtube-jextractor library (not served). It asks the video-info service (the
// "flowers.videoinfo.url" system property, by default a server on this machine) for the id's HLS
// manifest, on the calling thread. A known video without one gives a config with no streaming data.
package com.github.kotvertolet.youtubejextractor;

import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException;
import com.github.kotvertolet.youtubejextractor.models.newModels.StreamingData;
import com.github.kotvertolet.youtubejextractor.models.newModels.VideoPlayerConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class YoutubeJExtractor {

    public void extract(String videoId, JExtractorCallback callback) {
        String body;
        int status;
        try {
            String base = System.getProperty("flowers.videoinfo.url", "http://localhost:8080/");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "video-info/" + videoId).openConnection();
            status = connection.getResponseCode();
            try (InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            callback.onNetworkException(new YoutubeRequestException(e.getMessage()));
            return;
        }
        try {
            if (status != HttpURLConnection.HTTP_OK) throw new IllegalStateException("Video info status " + status);
            JSONObject info = new JSONObject(body);
            callback.onSuccess(new VideoPlayerConfig(info.has("hls_manifest_url") ? new StreamingData(info.getString("hls_manifest_url")) : null));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
