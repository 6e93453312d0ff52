// Stand-in for the tex2d GL synthesize functor: no GL here; render() only logs which source would be drawn into which frame buffer.
package com.alipay.android.phone.tex2d.functor;

import com.alipay.android.phone.tex2d.Size;
import com.alipay.android.phone.tex2d.TEXFrameBuffer;
import com.alipay.android.phone.tex2d.source.TEXSource;
import com.alipay.android.phone.utils.XLog;

public class TEXSynthesizeFunctor {
    public Size mViewPort;
    public TEXFrameBuffer mFrameBuffer;
    public TEXSource mSource;

    public void setViewPort(Size size) {
        mViewPort = size;
    }

    public void setInputFrameBuffer(TEXFrameBuffer frameBuffer) {
        mFrameBuffer = frameBuffer;
    }

    public void setSource(TEXSource source) {
        mSource = source;
    }

    public void render() {
        XLog.d("TEXSynthesizeFunctor", "draw texture " + mSource.texture + " into fbo " + mFrameBuffer.frameBuffer
                + " " + mViewPort.width + "x" + mViewPort.height);
    }

    public void release() {
        mSource = null;
        mFrameBuffer = null;
    }
}
