/*
 * Adjusts saturation, brightness and contrast of one input in a fragment shader. The color is
 * first mixed toward its luminance, then brightness is added to each channel, and contrast scales
 * the result around mid grey 0.5. The three values live in fields; d resolves their uniform
 * locations once and e sends the current values to the shader.
 */
package gr.welvenor.motion.filter;

import android.opengl.GLES20;

import project.android.imageprocessing.a.a_2;

public class ColorAdjustFilter extends a_2 {

    /**
     * For example, saturation 1, brightness 0.1 and contrast 1.5 turn a channel of 0.6 into 0.7
     * and then into (0.7 - 0.5) * 1.5 + 0.5 = 0.8.
     */
    private static final String FRAG_SRC = "" +
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture0;\n" +
            "uniform sampler2D u_Texture1;\n" +
            "uniform float u_Saturation;\n" +
            "uniform float u_Contrast;\n" +
            "uniform float u_Brightness;\n" +
            "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "varying vec2 v_TexCoord;\n" +
            "void main(){\n" +
            "  vec4 lutColor = texture2D(u_Texture0,v_TexCoord);\n" +
            "  if (u_Saturation != 1.0)\n" +
            "  {\n" +
            "   float luminance = dot(lutColor.rgb, luminanceWeighting);\n" +
            "   vec3 greyScaleColor = vec3(luminance);\n" +
            "   lutColor = vec4(mix(greyScaleColor, lutColor.rgb, u_Saturation), lutColor.a);\n" +
            "  }\n" +
            "  vec4 br = vec4(u_Brightness, u_Brightness, u_Brightness, 1);\n" +
            "  lutColor = lutColor + br;\n" +
            "  gl_FragColor = vec4(((lutColor.rgb - vec3(0.5)) * u_Contrast + vec3(0.5)), lutColor.a);\n" +
            "}\n";

    /**
     * The defaults 1, 1 and 0 leave every color unchanged.
     */
    private float saturation = 1f;
    private float contrast = 1f;
    private float brightness = 0;
    private int saturationLocation;
    private int contrastLocation;
    private int brightnessLocation;


    @Override
    protected void d() {
        super.d();
        // A name the shader lacks yields -1, and GL ignores uniform calls made with -1.
        saturationLocation = GLES20.glGetUniformLocation(n, "u_Saturation");
        contrastLocation = GLES20.glGetUniformLocation(n, "u_Contrast");
        brightnessLocation = GLES20.glGetUniformLocation(n, "u_Brightness");
    }

    @Override
    protected void e() {
        super.e();
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
        GLES20.glUniform1f(brightnessLocation, brightness);
    }
    
    @Override
    protected String a() {
        return FRAG_SRC;
    }

}
