// Stands in for the Ghostover SDK's VAST media file (com.calrolin.ghostover.BDGhostoverVASTMediaFile),
// which the bundled SDK sources lack: size, aspect ratio (width / height x 100) and URL.
package com.calrolin.ghostover;

class BDGhostoverVASTMediaFile {

    private int width;
    private int height;
    private float aspectRatio;
    private String url;

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    float getAspectRatio() {
        return aspectRatio;
    }

    void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
