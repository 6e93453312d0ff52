// Stand-in for the Alice 3D engine's game processor: no scene runs; it answers from the scene state its host sets and keeps (and logs) what the AR side pushes into it.
package com.alipay.android.phone.alice;

import android.content.Context;
import android.opengl.Matrix;

import com.alipay.android.phone.utils.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameProcessor {
    public static final String TAG = "GameProcessor";
    public final Context mContext;
    // Scene state, set by the host.
    public float mDefCamDistance;
    public boolean mModelVisible;
    public float[] mCurrentMatrix;
    public float[] mCurrentRotation;
    public String[] mFaceTrackNodes;
    public String mResourceDir = "";
    public Map<String, int[]> mNodeTextures = new HashMap<>();
    // What the AR side pushed.
    public int mTrackMode;
    public float[] mCameraTransform;
    public int mResetCameraCount;
    public int mMarkerSize;
    public Map<String, float[]> mModelTransforms = new HashMap<>();
    public Map<String, Boolean> mEnvironmentTexturing = new HashMap<>();
    public List<String> mJsEvents = new ArrayList<>();

    public GameProcessor(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onTrackChange(int mode) {
        mTrackMode = mode;
    }

    public float getAliceDefCamDistance() {
        return mDefCamDistance;
    }

    public boolean getAliceModelVisible(float threshold) {
        return mModelVisible;
    }

    public float[] getAliceCurrentMatrix() {
        return mCurrentMatrix;
    }

    public float[] getAliceCurrentRotation() {
        return mCurrentRotation;
    }

    public String[] getAliceFaceTrackNodes() {
        return mFaceTrackNodes == null ? null : mFaceTrackNodes.clone();
    }

    public String getAliceFullPath(String identifier) {
        return new File(mResourceDir, identifier).getPath();
    }

    public int[] getAliceTextureByNode(String nodeId) {
        return mNodeTextures.get(nodeId);
    }

    public void aliceResetCamera(boolean first) {
        mResetCameraCount++;
        XLog.i(TAG, "reset camera first = " + first);
    }

    public void aliceTransformGL(float[] matrix) {
        mCameraTransform = matrix.clone();
    }

    /** The matrix seen in a mirror across the YZ plane: x is negated. */
    public float[] getAliceMirrorMatrix(float[] matrix) {
        float[] mirrored = new float[16];
        float[] mirror = new float[16];
        Matrix.setIdentityM(mirror, 0);
        mirror[0] = -1;
        Matrix.multiplyMM(mirrored, 0, mirror, 0, matrix, 0);
        return mirrored;
    }

    public void aliceSetModelTransform(String node, float[] matrix, int type) {
        mModelTransforms.put(node, matrix.clone());
    }

    public void aliceSetMarkerSize(int size) {
        mMarkerSize = size;
    }

    public void aliceOnJsEvent(String name, String msg) {
        mJsEvents.add(name + ":" + msg);
        XLog.i(TAG, "js event " + name + " " + msg);
    }

    public void directSetEnvironmentTexturingUpdate(String nodeId, boolean enabled) {
        mEnvironmentTexturing.put(nodeId, enabled);
    }
}
