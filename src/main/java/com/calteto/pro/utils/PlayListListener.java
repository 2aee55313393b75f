/*
 * Callbacks for when a PlayListTop is added or removed.
 */
package com.calteto.pro.utils;

import com.calteto.pro.data.PlayListTop;

public interface PlayListListener {
	public void onPlayListAdded(PlayListTop playList);
	public void onPlayListRemoved(PlayListTop playList); 
}
