/*
 * ClassNat declares static JNI entry points into a native media library and loads the FFmpeg
 * libraries it depends on. Most calls take an int handle as their first argument. The static
 * initializer runs the first time the class is used: it loads "play" and then avcodec, avformat,
 * avutil and swscale, and calls init() once before any other native method can run.
 */
package com.talmefen.libffmpeg;

public class ClassNat {

    public static native int audiochannels(int handle);

    public static native int audioformatisplanar(int handle);

    public static native int canusejpegcodec(int handle);

    public static native int drawsurface(int handle, int value);

    /**
     * Declared to throw the checked Exception, so Java callers must catch or declare it; scale
     * does the same.
     */
    public static native void freecodec(int handle) throws Exception;

    public static native int getaudiodata(byte[] buffer, int handle);

    public static native String getaudioformats(int handle);

    public static native int getaudiostreamindex(int handle);

    public static native int getheight(int handle);

    public static native String getinfo(int handle);

    public static native String getinfo2();

    public static native int getnativeimage(byte[] input, byte[] output, int first, int second, int third, int fourth);

    public static native int getpicnumBytes(int handle);

    public static native int getwidth(int handle);

    public static native void init();

    public static native int preprgb32(int handle, int first, int second, int third);

    public static native int readframe(int handle, int value);

    public static native int rgb32info(int handle);

    public static native String sampleformat(int handle);

    public static native int samplerate(int handle);

    public static native int scale(byte[] input, byte[] output, int first, int second) throws Exception;

    public static native int scaletorgb32(int handle, int value);

    public static native int setaudiobuffer(int handle, int value);

    public static native int setsurface(int handle, Object surface, int first, int second);

    /**
     * The only entry point here that takes strings as configuration input; its return value is an
     * int, like most calls that take a handle.
     */
    public static native int setup(String first, String second, int third, int fourth, int fifth, String sixth, String seventh);

    public static native int setup2(int first, int second, int third);

    static {
        // Libraries load in this order before init(); if any one is missing, System.loadLibrary
        // throws UnsatisfiedLinkError and class initialization fails.
        System.loadLibrary("play");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        // Runs after every library has loaded, so the native init code can rely on all of them
        // being present.
        init();
    }

}
