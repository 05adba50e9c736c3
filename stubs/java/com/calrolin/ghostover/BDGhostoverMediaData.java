// Stands in for the Ghostover SDK's media file entry (com.calrolin.ghostover.BDGhostoverMediaData), which
// the bundled SDK sources lack: one clip of a Ghostover description ("content_url" to download it
// from, "unique_media_file_name" to keep it under in the media directory).
package com.calrolin.ghostover;

import org.json.JSONException;
import org.json.JSONObject;

class BDGhostoverMediaData {

    private final String contentUrl;
    private final String uniqueMediaFilename;

    BDGhostoverMediaData(JSONObject mediaFile) throws JSONException {
        this.contentUrl = mediaFile.getString("content_url");
        this.uniqueMediaFilename = mediaFile.getString("unique_media_file_name");
    }

    String getContentUrl() {
        return contentUrl;
    }

    String getUniqueMediaFilename() {
        return uniqueMediaFilename;
    }
}
