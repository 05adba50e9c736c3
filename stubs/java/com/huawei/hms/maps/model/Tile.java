package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's Tile: one map tile's size in pixels and its image data.
 */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
