/*
 * Holds one video parsed from a JSON item plus a selection flag; VideoListAdapter.selectVideo sets
 * the flag and getView reads it to expand the description.
 */
package com.solrefen.android.ui.tutorial.youtube;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoEntry {

    final String videoId;
    final String title;
    String description;
    private boolean selected;
    
    /**
     * Reads title and description from the snippet object and the id from contentDetails; a
     * missing key raises JSONException.
     */
    public VideoEntry(JSONObject video) throws JSONException {
    	JSONObject snippet = (JSONObject) video.get("snippet");
        title = snippet.getString("title");
        description = snippet.getString("description");
        JSONObject contentDetails = (JSONObject)video.get("contentDetails");
        videoId = contentDetails.getString("videoId");
    }

    public final String toString() {
        return new StringBuilder("VideoEntry [text=").append(title)
                .append(", videoId=").append(videoId).append("]").toString();
    }


	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
