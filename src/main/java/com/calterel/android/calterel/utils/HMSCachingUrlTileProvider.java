package com.calterel.android.calterel.utils;

import android.content.Context;

import com.huawei.hms.maps.model.Tile;
import com.huawei.hms.maps.model.TileProvider;

/**
 * Radar and cloud tile layer for Huawei maps: the same tiles and cache as
 * GMSCachingUrlTileProvider, handed over in the Huawei tile type.
 */
public class HMSCachingUrlTileProvider implements TileProvider {

    private final GMSCachingUrlTileProvider tiles;

    public HMSCachingUrlTileProvider(Context context, int tileType, String baseUrl) {
        this.tiles = new GMSCachingUrlTileProvider(context, tileType, baseUrl);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        com.google.android.gms.maps.model.Tile tile = tiles.getTile(x, y, zoom);
        if (tile == null) {
            return null;
        }
        if (tile == com.google.android.gms.maps.model.TileProvider.NO_TILE) {
            return NO_TILE;
        }
        return new Tile(tile.width, tile.height, tile.data);
    }
}
