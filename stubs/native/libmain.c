/* Stand-in for the native map renderer (libmain.so), which can't be had here. It implements the
 * native methods the app declares and only prints what it receives to stdout. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_tornevio_map_GpsService_00024Companion_onNativeGPS(
    JNIEnv *env, jobject self, jdouble latitude, jdouble longitude, jdouble acc, jdouble age) {
    printf("libmain: GPS fix %f %f acc %f age %f\n", latitude, longitude, acc, age);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_org_tornevio_map_MAPActivity_onNativeRenderMap(JNIEnv *env, jobject self) {
    printf("libmain: render map\n");
    fflush(stdout);
}
