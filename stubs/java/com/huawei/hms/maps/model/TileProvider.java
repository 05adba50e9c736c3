package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's TileProvider, the source of a tile overlay's tiles.
 */
public interface TileProvider {

    /** Answer for a tile that does not exist; a null answer means "not available yet". */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
