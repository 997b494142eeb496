// Stand-in for the youtube-jextractor library (not served): the outcome of one extraction.
package com.github.kotvertolet.youtubejextractor;

import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException;
import com.github.kotvertolet.youtubejextractor.models.newModels.VideoPlayerConfig;

public interface JExtractorCallback {
    void onSuccess(VideoPlayerConfig videoPlayerConfig);

    void onNetworkException(YoutubeRequestException e);

    void onError(Exception e);
}
