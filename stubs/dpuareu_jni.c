/* Stand-in for the U.are.U SDK's native library libdpuareu_jni.so: the applet
   only checks that it loads; the Java stand-in does the work. */
