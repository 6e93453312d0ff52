// Stand-in for the BPaaS SDK's register of live remote view delegates.
package com.alipay.iot.bpaas.api.remote;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteViewManager {
    private static final RemoteViewManager sInstance = new RemoteViewManager();
    private final List<BPaaSRemoteViewDelegate> mDelegates = new CopyOnWriteArrayList<>();

    public static RemoteViewManager getInstance() {
        return sInstance;
    }

    public void addDelegate(BPaaSRemoteViewDelegate delegate) {
        mDelegates.add(delegate);
    }

    public void removeDelegate(BPaaSRemoteViewDelegate delegate) {
        mDelegates.remove(delegate);
    }

    public void clearDelegate() {
        mDelegates.clear();
    }
}
