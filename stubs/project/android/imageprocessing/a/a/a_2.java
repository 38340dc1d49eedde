package project.android.imageprocessing.a.a;

// Stand-in for the image-processing library's plain filter: a basic filter with the default
// pass-through shader.

public class a_2 extends project.android.imageprocessing.a.a_2 {
}
