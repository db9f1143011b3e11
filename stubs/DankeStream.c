/* Stand-in for the module's C++ half (its JNI bindings for the Nitro runtime), built for this
 * machine so that System.loadLibrary("DankeStream") loads. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  return JNI_VERSION_1_6;
}
