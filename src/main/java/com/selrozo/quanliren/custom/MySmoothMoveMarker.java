package com.selrozo.quanliren.custom;

import com.amap.api.maps.AMap;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;

/**
 * AMap's SmoothMoveMarker (setDescriptor, setPosition, getMarker, getPosition, setPoints,
 * setTotalDuration, startSmoothMove).
 */
public class MySmoothMoveMarker extends SmoothMoveMarker {

    public MySmoothMoveMarker(AMap aMap) {
        super(aMap);
    }
}
