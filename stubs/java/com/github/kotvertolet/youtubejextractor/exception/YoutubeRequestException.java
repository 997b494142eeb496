// Stand-in for the youtube-jextractor library (not served): the video-info service was not reached.
package com.github.kotvertolet.youtubejextractor.exception;

public class YoutubeRequestException extends Exception {
    public YoutubeRequestException(String message) {
        super(message);
    }
}
