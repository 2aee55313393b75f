/*
 * Callbacks for when a Video is added or removed.
 */
package com.calteto.pro.utils;

import com.calteto.pro.data.Video;

public interface VideoListener {
	public void onVideoAdded(Video video);
	public void onVideoRemoved(Video video); 
}
