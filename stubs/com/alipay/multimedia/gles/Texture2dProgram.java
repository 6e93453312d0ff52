// Stand-in for the multimedia GLES helper Texture2dProgram: names the shader program; no GPU here to compile it.
package com.alipay.multimedia.gles;

public class Texture2dProgram {
    public final ProgramType mProgramType;

    public Texture2dProgram(ProgramType programType) {
        mProgramType = programType;
    }

    public enum ProgramType {
        TEXTURE_EXT_TRANSPARENT
    }
}
