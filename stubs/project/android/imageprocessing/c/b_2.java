package project.android.imageprocessing.c;

// Stand-in for the image-processing library's texture renderer, a GL renderer that is not rebuilt
// here: it draws its input textures through its fragment shader a() into a framebuffer texture of
// its own, g() x h(), and hands that texture to each of its targets.

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.b.a_2;

public abstract class b_2 {

    /** What takes a renderer's output: the filters, the screen output and the JPEG saver. */
    public interface Target {
        void a(int texture, b_2 source, boolean newData);
    }

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  v_TexCoord = a_TexCoord;\n"
            + "  gl_Position = a_Position;\n"
            + "}\n";
    private static final String PASS_THROUGH_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D u_Texture0;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n"
            + "}\n";
    private static final float[] CORNERS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final FloatBuffer POSITIONS = buffer(CORNERS);

    // The UI thread may add or remove targets while the GL thread draws.
    private final List<Target> targets = new CopyOnWriteArrayList<>();
    /** The size of what is drawn, before it is turned. */
    protected int width;
    protected int height;
    private int turns;
    private FloatBuffer coords = coordinates(0);
    /** The linked program, 0 until the first draw. */
    protected int n;
    /** The input textures, bound to u_Texture0..n-1. */
    protected int[] inputs = new int[1];
    protected int inputType = GLES20.GL_TEXTURE_2D;
    private int[] inputHandles;
    private int positionHandle;
    private int coordHandle;
    private int[] frameBuffer;
    // Two textures drawn into in turn, so that the last output can be read while the next is drawn.
    private int[] outputs;
    private int last;
    private int outputWidth;
    private int outputHeight;

    public void a(Target target) {
        targets.add(target);
    }

    public void b(Target target) {
        targets.remove(target);
    }

    public int g() {
        return turns % 2 == 0 ? width : height;
    }

    public int h() {
        return turns % 2 == 0 ? height : width;
    }

    /** Turns the output by that many quarter turns. */
    public void c(int turns) {
        this.turns = turns;
        coords = coordinates(turns);
    }

    protected String a() {
        return PASS_THROUGH_SHADER;
    }

    /** Runs once the program is linked: looks up what the draw sets. */
    protected void d() {
        positionHandle = GLES20.glGetAttribLocation(n, "a_Position");
        coordHandle = GLES20.glGetAttribLocation(n, "a_TexCoord");
        inputHandles = new int[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            inputHandles[i] = GLES20.glGetUniformLocation(n, "u_Texture" + i);
        }
    }

    /** Runs before each draw: binds the inputs. */
    protected void e() {
        for (int i = 0; i < inputs.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(inputType, inputs[i]);
            GLES20.glUniform1i(inputHandles[i], i);
        }
    }

    /** Allocates the bound output texture: 8-bit RGBA. */
    protected void i_() {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, g(), h(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    /** Releases the program and the output textures. */
    public void c() {
        if (n != 0) {
            GLES20.glDeleteProgram(n);
            n = 0;
        }
        if (outputs != null) {
            GLES20.glDeleteTextures(2, outputs, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            outputs = null;
        }
    }

    /** Draws the inputs through the program onto the bound framebuffer. */
    protected void draw() {
        if (n == 0) {
            n = GLES20.glCreateProgram();
            GLES20.glAttachShader(n, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(n, shader(GLES20.GL_FRAGMENT_SHADER, a()));
            GLES20.glLinkProgram(n);
            d();
        }
        GLES20.glUseProgram(n);
        e();
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Draws into the next output texture and hands it to every target; returns that texture. */
    public int render() {
        if (outputs == null) {
            frameBuffer = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            outputs = new int[] {a_2.b(GLES20.GL_TEXTURE_2D), a_2.b(GLES20.GL_TEXTURE_2D)};
            outputWidth = -1;
        }
        if (outputWidth != g() || outputHeight != h()) {
            for (int output : outputs) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, output);
                i_();
            }
            outputWidth = g();
            outputHeight = h();
        }
        last = 1 - last;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputs[last], 0);
        GLES20.glViewport(0, 0, g(), h());
        draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        for (Target target : targets) {
            target.a(outputs[last], this, true);
        }
        return outputs[last];
    }

    /** The texture coordinates of the corners, turned by that many quarter turns. */
    private static FloatBuffer coordinates(int turns) {
        float[] coords = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float u = (CORNERS[i] + 1) / 2;
            float v = (CORNERS[i + 1] + 1) / 2;
            for (int turn = 0; turn < turns; turn++) {
                float previous = u;
                u = 1 - v;
                v = previous;
            }
            coords[i] = u;
            coords[i + 1] = v;
        }
        return buffer(coords);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
