// Stand-in for the YouTube stream extractor library (not served). It asks the video-info service
// (the "flowers.videoinfo.url" system property, by default a server on this machine) for the id's
// formats off the main thread, and reports them keyed by itag on the main thread, or null when
// the extraction fails.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String videoId) {
        new Thread(() -> {
            SparseArray<YtFile> files = null;
            try {
                String base = System.getProperty("flowers.videoinfo.url", "http://localhost:8080/");
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "video-info/" + videoId).openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        JSONArray formats = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("formats");
                        files = new SparseArray<>();
                        for (int i = 0; i < formats.length(); i++) {
                            JSONObject f = formats.getJSONObject(i);
                            files.put(f.getInt("itag"), new YtFile(new Format(f.getString("ext"), f.optInt("height", -1),
                                    f.optInt("fps", 30), f.optBoolean("dash")), f.getString("url")));
                        }
                    }
                }
            } catch (Exception e) {
                files = null;
            }
            SparseArray<YtFile> result = files;
            new Handler(Looper.getMainLooper()).post(() -> onExtractionComplete(result, new VideoMeta()));
        }).start();
    }
}
