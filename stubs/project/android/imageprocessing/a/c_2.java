package project.android.imageprocessing.a;

// Stand-in for the image-processing library's multi-input filter, part of a GL renderer that is not
// rebuilt here: it draws once every location has its texture for the frame, with u_Texture0..n-1,
// sized from the source at location 0.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.c.b_2;

public class c_2 extends a_2 {

    /** The sources, by location. */
    protected final List<b_2> f = new ArrayList<>();
    /** Its own output texture, null before its first draw. */
    protected int[] g;
    private final boolean[] received;

    public c_2(int inputs) {
        this.inputs = new int[inputs];
        received = new boolean[inputs];
    }

    public void f() {
        f.clear();
        Arrays.fill(received, false);
    }

    public void a(b_2 source, int location) {
        while (f.size() <= location) {
            f.add(null);
        }
        f.set(location, source);
    }

    @Override
    public void a(int texture, b_2 source, boolean newData) {
        int location = f.indexOf(source);
        if (location < 0) {
            return;
        }
        inputs[location] = texture;
        received[location] = true;
        if (location == 0) {
            width = source.g();
            height = source.h();
        }
        for (boolean done : received) {
            if (!done) {
                return;
            }
        }
        Arrays.fill(received, false);
        g = new int[] {render()};
    }
}
