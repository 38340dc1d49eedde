package com.appbrain;

// Stand-in for AppBrain's ad ids: the one id that the app asks for.

public class a_2 {

    public static final a_2 e = new a_2();
}
