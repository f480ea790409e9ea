/* Stand-in for libmainclient.so, the game's native (cocos2d-x) side: no engine here.
 * Each native method that the Java side calls logs its arguments through
 * android.util.Log under the tag "mainclient", so that a run sees what the game got. */
#include <jni.h>
#include <string.h>
#include <stdio.h>

static void logd(JNIEnv *env, const char *head, jstring a, jstring b, jstring c) {
	char msg[2048];
	jstring parts[] = { a, b, c };
	snprintf(msg, sizeof msg, "%s", head);
	for (int i = 0; i < 3 && parts[i]; i++) {
		const char *s = (*env)->GetStringUTFChars(env, parts[i], NULL);
		strncat(msg, " ", sizeof msg - strlen(msg) - 1);
		strncat(msg, s, sizeof msg - strlen(msg) - 1);
		(*env)->ReleaseStringUTFChars(env, parts[i], s);
	}
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "mainclient"),
			(*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_rxgd_SDKLogin_SDKLoginCallback(
		JNIEnv *env, jclass cls, jstring userid, jstring sign, jstring cp) {
	logd(env, "SDKLoginCallback", userid, sign, cp);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_rxgd_SDKLogin_J2CLoginFailNotice(
		JNIEnv *env, jclass cls, jint code, jstring err) {
	char head[64];
	snprintf(head, sizeof head, "J2CLoginFailNotice %d", (int) code);
	logd(env, head, err, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_rxgd_SDKLogin_ComReturnData(
		JNIEnv *env, jclass cls, jint type, jobject vector) {
	char head[64];
	jmethodID toString = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, vector),
			"toString", "()Ljava/lang/String;");
	snprintf(head, sizeof head, "ComReturnData %d", (int) type);
	logd(env, head, (*env)->CallObjectMethod(env, vector, toString), NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_rxgd_MediaPlayerHelper_VideoFinishListener(
		JNIEnv *env, jclass cls, jstring name, jboolean isCompletion) {
	logd(env, "VideoFinishListener", name,
			(*env)->NewStringUTF(env, isCompletion ? "true" : "false"), NULL);
}
