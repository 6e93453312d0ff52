/*
 * Draws one shared TEXSource into the textures of the scene nodes that have environment texturing
 * on. setNodesEnable adds or removes nodes, reports each change to the GameProcessor, and keeps
 * the plugin enabled only while at least one node remains; updateInputSource sets the source.
 * render replaces the base pass: for each node it points one reusable frame buffer wrapper at the
 * node's FBO and texture, and a synthesize functor draws the source at the node's size. The plugin
 * starts disabled.
 */
package com.alipay.android.phone.render.plugin;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.tex2d.Size;
import com.alipay.android.phone.tex2d.TEXFrameBuffer;
import com.alipay.android.phone.tex2d.functor.TEXSynthesizeFunctor;
import com.alipay.android.phone.tex2d.source.TEXSource;
import com.alipay.android.phone.utils.XLog;

import java.util.Arrays;
import java.util.Set;

public class EnvironmentTexturePlugin extends BaseNodePlugin {
    public TEXFrameBuffer mTEXFrameBuffer;
    public TEXSource mInputSource;
    public String TAG = "EnvironmentTexturePlugin";
    public TEXSynthesizeFunctor mTEXSynthesizeFunctor;
    public Size mSize = new Size(0, 0);

    public EnvironmentTexturePlugin(GameProcessor gameProcessor) {
        super(gameProcessor);
        setEnable(false);
    }

    @Override
    public void release() {
        super.release();
        if (mTEXSynthesizeFunctor != null) {
            mTEXSynthesizeFunctor.release();
            mTEXSynthesizeFunctor = null;
        }
        if (mTEXFrameBuffer != null) {
            mTEXFrameBuffer.release();
            mTEXFrameBuffer = null;
        }
    }

    @Override
    public void render() {
        makeCurrent();
        Set<String> nodeIdList = mNodeMap.keySet();
        for (String id : nodeIdList) {
            NodeTexture nodeTexture = mNodeMap.get(id);
            // With no input source set, the pass ends before drawing anything.
            if (mInputSource == null) {
                return;
            }
            // The functor and the frame buffer wrapper are created together on the first draw and
            // kept until release(); the wrapper is retargeted for each node.
            if (mTEXSynthesizeFunctor == null) {
                mTEXSynthesizeFunctor = new TEXSynthesizeFunctor();
                mTEXFrameBuffer = new TEXFrameBuffer(0, 0, mSize);
            }
            // mSize is shared and reset for each node, so the viewport and the frame buffer match
            // the current node's texture.
            mSize.set(nodeTexture.textureWidth, nodeTexture.textureHeight);
            mTEXFrameBuffer.set(nodeTexture.fbo.getID(), nodeTexture.texture, mSize);

            mTEXSynthesizeFunctor.setViewPort(mSize);
            mTEXSynthesizeFunctor.setInputFrameBuffer(mTEXFrameBuffer);
            mTEXSynthesizeFunctor.setSource(mInputSource);
            mTEXSynthesizeFunctor.render();
        }
    }

    public void setNodesEnable(String[] nodeIds, boolean enabled) {
        // Runs first because addNode builds GL frame buffers and removeNode frees them.
        makeCurrent();
        for (String nodeId : nodeIds) {
            if (enabled) {
                addNode(nodeId);
            } else {
                removeNode(nodeId);
            }
            mGameProcessor.directSetEnvironmentTexturingUpdate(nodeId, enabled);
        }
        // Example: enabling ["a"] and then disabling ["a"] leaves the map empty and turns
        // rendering off. A node that addNode could not resolve is never stored, so it does not
        // enable the plugin.
        boolean isEmpty = mNodeMap.isEmpty();
        setEnable(!isEmpty);
        XLog.d(TAG, "javaSetEnvironmentTexturing nodes = " + Arrays.toString(nodeIds)
                + " enable = " + enabled + " retEnable = " + !isEmpty);
    }

    public void updateInputSource(TEXSource inputSource) {
        this.mInputSource = inputSource;
    }

    /**
     * Left empty because this class's render() draws through the functor and never calls this
     * method.
     */
    @Override
    public void render(NodeTexture nodeTexture, SrcTexture srcTexture) {
    }

}
