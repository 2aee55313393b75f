/*
 * Declares the three quality levels, High, Medium and Low, used to tag video streams.
 */
package com.calteto.pro.youtube;

public class VideoQuality
{
    public static enum Quality
    {
        High, 
        Medium, 
        Low;
    }
}
