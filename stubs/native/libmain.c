/* Stand-in for the native map renderer (libmain.so), which can't be had here. It implements the
 * native methods the app declares and only prints what it receives, through Java's System.out
 * (a raw write to fd 1 would corrupt the channel of a forked test JVM). */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
        (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_org_tornevio_map_GpsService_00024Companion_onNativeGPS(
    JNIEnv *env, jobject self, jdouble latitude, jdouble longitude, jdouble acc, jdouble age) {
    char text[160];
    snprintf(text, sizeof text, "libmain: GPS fix %f %f acc %f age %f", latitude, longitude, acc, age);
    say(env, text);
}

JNIEXPORT void JNICALL Java_org_tornevio_map_MAPActivity_onNativeRenderMap(JNIEnv *env, jobject self) {
    say(env, "libmain: render map");
}
