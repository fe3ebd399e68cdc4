package pip.render;

import android.opengl.GLES20;

/**
 * A linked GL program from a vertex and a fragment shader source; must be built on the GL thread.
 */
public final class ShaderProgram {

    public enum ShaderType {
        GLShader_Texture
    }

    public final ShaderType type;
    public final int programId;

    /**
     * A compile or link failure leaves programId 0 instead of throwing.
     */
    public ShaderProgram(ShaderType type, String vertexSource, String fragmentSource) {
        this.type = type;
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // After a failed link, 0 stays in programId, which GL takes as no program.
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // The shaders stay attached to the program; the names can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        this.programId = program;
    }

    private static int compile(int kind, String source) {
        int shader = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            // 0 marks a failed compile; the failed shader is deleted, not kept.
            return 0;
        }
        return shader;
    }
}
