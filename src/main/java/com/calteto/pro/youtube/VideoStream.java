/*
 * Holds one playable stream URL with its quality level, as built by YoutubeClient.getStreamUrls;
 * both values are set once in the constructor and only read afterwards.
 */
package com.calteto.pro.youtube;

public class VideoStream
{
    private VideoQuality.Quality quality;
    private String streamingUrl;

    public VideoStream(VideoQuality.Quality quality, String streamingUrl)
    {
        this.quality = quality;
        this.streamingUrl = streamingUrl;
    }

    public VideoQuality.Quality getQuality()
    {
        return this.quality;
    }

    public String getStreamingUrl()
    {
        return this.streamingUrl;
    }

    @Override
    public String toString()
    {
        return "YoutubeVideo [videoQuality=" + this.quality + ", streamingUrl=" + this.streamingUrl + "]";
    }
}
