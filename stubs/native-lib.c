/*
 * Stand-in for the app's native library, libnative-lib.so, which the first commit lacks.
 * The real library hides the recharge service's address, paths, response keys and preference
 * names; they are not rebuilt. This one names those of the stand-in recharge service,
 * stubs/RechargeService.java, whose address is "http://" + strong() + bad() + beast(): the host
 * from QUAVEVEL_HOST (default 127.0.0.1) and the port from QUAVEVEL_PORT (default 8089).
 * Each string holds the parts that its caller splits with mark() and reads by index.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define MARK "~"
#define RECHARGE "operators/" MARK "operators" MARK "recharge/" MARK "recharge"

static jstring text(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

static const char *setting(const char *name, const char *fallback) {
    const char *value = getenv(name);
    return value != NULL && *value != '\0' ? value : fallback;
}

JNIEXPORT jstring JNICALL Java_com_quavevel_MainActivity_mark(JNIEnv *env, jclass c) {
    return text(env, MARK);
}

JNIEXPORT jstring JNICALL Java_com_quavevel_MainActivity_balance(JNIEnv *env, jobject o) {
    return text(env, "login" MARK "login");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_MainActivity_prefs(JNIEnv *env, jobject o) {
    return text(env, "quavevel" MARK "cid" MARK "uname" MARK "ustatus" MARK "uamount" MARK "uid" MARK "upw");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_MainActivity_strong(JNIEnv *env, jobject o) {
    return text(env, setting("QUAVEVEL_HOST", "127.0.0.1"));
}

JNIEXPORT jstring JNICALL Java_com_quavevel_MainActivity_bad(JNIEnv *env, jobject o) {
    char port[64];
    snprintf(port, sizeof port, ":%s", setting("QUAVEVEL_PORT", "8089"));
    return text(env, port);
}

JNIEXPORT jstring JNICALL Java_com_quavevel_MainActivity_beast(JNIEnv *env, jobject o) {
    return text(env, "/");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Home_home(JNIEnv *env, jobject o) {
    return text(env, "balance" MARK "balance" MARK "news" MARK "news");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Mobile_home(JNIEnv *env, jobject o) {
    return text(env, RECHARGE);
}

JNIEXPORT jint JNICALL Java_com_quavevel_Mobile_verifyInput(JNIEnv *env, jclass c, jint amount) {
    return amount > 0 ? amount : 0;
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Datacard_dataCard(JNIEnv *env, jobject o) {
    return text(env, RECHARGE);
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Dth_dth(JNIEnv *env, jobject o) {
    return text(env, RECHARGE);
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Payment_payment(JNIEnv *env, jobject o) {
    return text(env, RECHARGE);
}

JNIEXPORT jstring JNICALL Java_com_quavevel_ChangePassword_changePassword(JNIEnv *env, jobject o) {
    return text(env, "password/" MARK "password");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Last_1Trans_last_1trans(JNIEnv *env, jobject o) {
    return text(env, "transactions/" MARK "transactions");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Last_1Refund_last_1refund(JNIEnv *env, jobject o) {
    return text(env, "refunds/" MARK "refunds");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Refund_refund(JNIEnv *env, jobject o) {
    return text(env, "refund/" MARK "refund");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_RefundCash_refundCash(JNIEnv *env, jobject o) {
    return text(env, "pending/" MARK "pending" MARK "refundcash/" MARK "refundcash");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_RefundResponse_refundResponse(JNIEnv *env, jobject o) {
    return text(env, "refundresponses/" MARK "refundresponses");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_RefundedAmount_refundAmount(JNIEnv *env, jobject o) {
    return text(env, "refundedamounts/" MARK "refundedamounts");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_Register_1_register(JNIEnv *env, jclass c) {
    return text(env, "register/" MARK "register");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_TopUpNew_topUpNew(JNIEnv *env, jobject o) {
    return text(env, "banks/" MARK "banks" MARK "topup/" MARK "topup");
}

JNIEXPORT jstring JNICALL Java_com_quavevel_TopUpView_topUpView(JNIEnv *env, jobject o) {
    return text(env, "topups/" MARK "topups");
}
