/*
 * Stand-in for the app's native library "galdeza_lib", the Tauri runtime's Rust core, which is not
 * part of this project. It gives the one JNI entry point that MainActivity calls; the real core sets
 * up its TLS platform verifier there, and this stand-in has nothing to set up.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_galdeza_MainActivity_initRustlsPlatformVerifier(JNIEnv *env, jclass cls, jobject context) {
    (void) env;
    (void) cls;
    (void) context;
}
