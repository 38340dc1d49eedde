package project.android.imageprocessing.a;

// Stand-in for the image-processing library's basic filter, part of a GL renderer that is not
// rebuilt here: it draws the texture from its source through a() into its own texture, sized from
// that source, and hands it on.

import project.android.imageprocessing.c.b_2;

public class a_2 extends b_2 implements b_2.Target {

    @Override
    public void a(int texture, b_2 source, boolean newData) {
        inputs[0] = texture;
        width = source.g();
        height = source.h();
        render();
    }
}
