/*
 * Base for plugins that draw source textures into textures owned by scene nodes. Nodes are
 * registered by id with a texture name and size from the GameProcessor, and each is wrapped with a
 * frame buffer; sources are stored under the same ids. render() makes a 1x1 offscreen surface
 * current, then passes each id with a valid node and a valid source to the subclass's
 * render(NodeTexture, SrcTexture). release() turns rendering off and frees the frame buffers, the
 * source textures, the surface and the EGL core.
 */
package com.alipay.android.phone.render.plugin;

import android.opengl.GLES20;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.utils.XLog;
import com.alipay.multimedia.gles.EglCore10;
import com.alipay.multimedia.gles.FullFrameRect;
import com.alipay.multimedia.gles.GlFrameBuffer;
import com.alipay.multimedia.gles.OffscreenSurface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * texture plugin
 */
public abstract class BaseNodePlugin {
    public String TAG = "BaseNodePlugin";
    public GameProcessor mGameProcessor;
    public HashMap<String, NodeTexture> mNodeMap = new HashMap<>();
    public HashMap<String, SrcTexture> mSrcMap = new HashMap<>();
    public EglCore10 mEglCore;
    public OffscreenSurface mOffScreenSurface;
    /**
     * render() returns at once while this is false; release() clears it.
     */
    public AtomicBoolean mEnable = new AtomicBoolean(true);
    public FullFrameRect mFullFrameRect;

    public BaseNodePlugin(GameProcessor gameProcessor) {
        this.mGameProcessor = gameProcessor;
    }

    /**
     * A valid cached node is returned as is. Otherwise the GameProcessor is asked for {texture,
     * width, height}, and an entry is stored only when all three are nonzero. On a bad reply the
     * method returns any invalid cached entry or null, and errors are logged, not thrown.
     */
    public NodeTexture addNode(String nodeId) {
        NodeTexture nodeTexture = null;
        try {
            nodeTexture = mNodeMap.get(nodeId);
            if (nodeTexture != null && nodeTexture.isValid()) {
                return nodeTexture;
            }
            int[] tex = mGameProcessor.getAliceTextureByNode(nodeId);
            XLog.d(TAG, "addNode tex = " + Arrays.toString(tex) + " nodeId = " + nodeId);
            // Example: [5, 512, 256] stores texture 5 at 512x256, while [5, 0, 256] stores
            // nothing.
            if (tex != null && tex.length == 3 && tex[0] != 0 && tex[1] != 0 && tex[2] != 0) {
                nodeTexture = new NodeTexture(nodeId, tex[0], tex[1], tex[2]);
                mNodeMap.put(nodeId, nodeTexture);
            }
        } catch (Throwable e) {
            XLog.e(TAG, "addNode error = " + e);
        }
        return nodeTexture;
    }

    /**
     * Source textures held here are deleted by release().
     */
    public void addSrc(String nodeId, SrcTexture srcTexture) {
        mSrcMap.put(nodeId, srcTexture);
    }

    public boolean getEnable() {
        return mEnable.get();
    }

    public SrcTexture getSrcTexture(String nodeId) {
        return mSrcMap.get(nodeId);
    }

    /**
     * The EGL core and the 1x1 surface are built once, on the first call, around the EGL context
     * current on the calling thread; later calls only make the surface current again.
     */
    public void makeCurrent() {
        if (mEglCore == null) {
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            mEglCore = new EglCore10(egl10.eglGetCurrentContext(), 0);
        }
        if (mOffScreenSurface == null) {
            mOffScreenSurface = new OffscreenSurface(mEglCore, 1, 1);
        }
        mOffScreenSurface.makeCurrent();
    }

    /**
     * Node frame buffers and source textures are deleted while the EGL core still exists, and only
     * then are the surface and the core released.
     */
    public void release() {
        setEnable(false);
        if (mNodeMap != null) {
            for (NodeTexture nodeTexture : mNodeMap.values()) {
                nodeTexture.release();
            }
            mNodeMap.clear();
        }
        if (mSrcMap != null) {
            for (SrcTexture srcTexture : mSrcMap.values()) {
                srcTexture.release();
            }
            mSrcMap.clear();
        }
        if (mOffScreenSurface != null) {
            mOffScreenSurface.release();
            mOffScreenSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mFullFrameRect != null) {
            mFullFrameRect.release(true);
        }
    }

    /**
     * Only the node entry is removed; a source stored under the same id stays in mSrcMap.
     */
    public void removeNode(String nodeId) {
        NodeTexture nodeTexture = mNodeMap.remove(nodeId);
        if (nodeTexture != null) {
            nodeTexture.release();
        }
    }

    /**
     * An error from any node is caught and logged, and the remaining nodes are skipped for this
     * pass.
     */
    public void render() {
        if (!mEnable.get()) {
            return;
        }
        try {
            makeCurrent();
            Set<String> nodeIdList = mNodeMap.keySet();
            for (String id : nodeIdList) {
                NodeTexture nodeTexture = mNodeMap.get(id);
                SrcTexture srcTexture = mSrcMap.get(id);
                if (nodeTexture != null && srcTexture != null && nodeTexture.isValid() && srcTexture.isValid()) {
                    render(nodeTexture, srcTexture);
                }
            }
        } catch (Throwable e) {
            XLog.e(TAG, "render error = " + e);
        }
    }

    public void setEnable(boolean enable) {
        this.mEnable.set(enable);
    }

    /**
     * 渲染
     *
     * @param nodeTexture
     * @param srcTexture
     */
    public abstract void render(NodeTexture nodeTexture, SrcTexture srcTexture);

    /**
     * The frame buffer is created only when the node is valid, so callers check isValid() before
     * using fbo.
     */
    public static class NodeTexture {
        public int texture;
        public String nodeId;
        public int textureWidth;
        public int textureHeight;
        public GlFrameBuffer fbo;

        public NodeTexture(String nodeId, int texture, int textureWidth, int textureHeight) {
            this.nodeId = nodeId;
            this.texture = texture;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
            if (isValid()) {
                this.fbo = new GlFrameBuffer(texture);
            }
        }

        public boolean isValid() {
            return texture != 0 && textureWidth > 0 && textureHeight > 0;
        }

        public void release() {
            if (fbo != null) {
                fbo.release();
            }
        }
    }

    public class SrcTexture {
        public int texture;
        public float[] texCoordsMatrix;
        public int textureTarget;

        public SrcTexture(int tex, float[] texMat, int target) {
            this.texture = tex;
            this.texCoordsMatrix = texMat;
            this.textureTarget = target;
        }

        /**
         * Texture names of zero or less count as absent, and release() skips them.
         */
        public boolean isValid() {
            return texture > 0;
        }

        public void release() {
            if (isValid()) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
    }

}
