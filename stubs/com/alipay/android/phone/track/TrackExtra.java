// Stand-in for the Ant3D SDK's TrackExtra: an extra skill run beside the track mode, equal to another of the same kind and settings.
package com.alipay.android.phone.track;

public class TrackExtra {
    public int mode;

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((TrackExtra) o).mode == mode;
    }

    @Override
    public int hashCode() {
        return mode;
    }
}
