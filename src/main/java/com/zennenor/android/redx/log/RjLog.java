/*
 * Forwards logging configuration and log records to a native logging peer as packed protobuf
 * messages. The static doPrint flag, set by setR2LogConfig and setR2LogPrint, gates log(). log()
 * walks the current stack to find the frame that called into this file. It then sends that frame's
 * file, function and line, a seconds-with-milliseconds timestamp and the message. The
 * configuration setters add the device model, the SDK level, a fixed "release" build config and
 * random task ids. As in the sibling wrappers, the constructor creates a native peer handle that
 * destroy() or finalize releases.
 */
package com.zennenor.android.redx.log;

import android.os.Build;

import com.google.protobuf.Any;
import com.google.protobuf.Message;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpLog;

@JNIimplement
@SuppressWarnings("all")
public class RjLog implements RjListener {
    /**
     * These levels go to the native side unchanged; in Java only the comparison with
     * RLOG_LEVEL_APP matters, so any level of 1 or more, including 9, enables log().
     */
    public static final int RLOG_LEVEL_QUITE = 0;
    public static final int RLOG_LEVEL_APP = 1;
    public static final int RLOG_LEVEL_PROTO_REQ = 2;
    public static final int RLOG_LEVEL_PROTO_RCV = 3;
    public static final int RLOG_LEVEL_RED = 4;
    public static final int RLOG_LEVEL_DEBUG = 5;
    public static final int RLOG_LEVEL_PROTO_RCV_MANY = 9;
    /**
     * Shared by all instances and false at start, so log() sends nothing until setR2LogConfig or
     * setR2LogPrint turns it on.
     */
    public static boolean doPrint = false;

    static {
        // Runs once at class initialization, before the constructor's native create() call.
        REDFramework.load();
    }

    public RjLog() {
        // A nonzero _peer marks a live native peer; destroy() zeroes it.
        this._peer = this.create();
    }

    public static RjLog __instance__ = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    static public RjLog getInstance() {
        if(__instance__ == null) {
            __instance__ = new RjLog();
        }

        return __instance__;
    }

    @JNIimplement
    public long _peer = 0L;
    @JNIimplement
    public RjListener _listener = this;

    @JNIimplement
    public native long create();

    @JNIimplement
    public native void destroy(long peer);

    /**
     * Native callbacks reach this class here and are ignored.
     */
    @Override
    public void onReceiveProtoBuffer(long bytesAddress, int bytesLength) {

    }

    /**
     * Because the method is synchronized and zeroes _peer, repeated calls, including the one from
     * finalize, release the handle at most once.
     */
    public final synchronized void destroy() {
        if(this._peer != 0L) {
            this.destroy(this._peer);
            this._peer = 0L;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // The catch prints errors so that super.finalize() still runs in the finally block.
        try {
            this.destroy();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            super.finalize();
        }
    }

    //! RjLog - base
    public boolean requestBoolean(Message rpMessage) {
        // The Any carries the type URL "Rp/" plus the message's full name; its serialized bytes
        // and length go to the native call.
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestBool(buffer, buffer.length);
    }

    @JNIimplement
    private native boolean nativeRequestBool(byte[] buffer, final int length);

    public int requestInt(Message rpMessage) {
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestInt(buffer, buffer.length);
    }

    @JNIimplement
    private native int nativeRequestInt(byte[] buffer, final int length);

    public String requestString(Message rpMessage) {
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        return this.nativeRequestString(buffer, buffer.length);
    }

    @JNIimplement
    private native String nativeRequestString(byte[] buffer, final int length);

    public void requestVoid(Message rpMessage) {
        final Any encodedMessage = Any.pack(rpMessage,
                "Rp");
        final byte[] buffer = encodedMessage.toByteArray();
        this.nativeRequestVoid(buffer, buffer.length);
    }

    @JNIimplement
    private native void nativeRequestVoid(byte[] buffer, final int length);

    /**
     * Returns exactly stringLength characters; zero gives "", and a negative length throws from
     * the StringBuilder constructor.
     */
    public static String getRandomString(int stringLength) {
        final String chrs_ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        StringBuilder sb = new StringBuilder(stringLength);

        for (int i = 0; i < stringLength; i++) {
            // The pool has 61 characters and Math.random() is below 1, so the index falls in
            // 0..60; for example, a draw of 0.5 gives 30.5, which is cast to 30 and picks '4'.
            int randomIndex = (int)(Math.random() * chrs_.length());
            sb.append(chrs_.charAt(randomIndex));
        }

        return sb.toString();
    }

    public void setR2LogConfig(int level, final Boolean uploadImmediately, final Boolean saveToLocal) {
        // Level 0 turns the Java gate off and levels 1 through 9 turn it on; the native config
        // gets the level unchanged.
        RjLog.doPrint = level >= RjLog.RLOG_LEVEL_APP;
        this.requestVoid(RpLog.SetR2LogConfigMessage.newBuilder()
                .setLogPrintLevel(level)
                .setIsSaveToLocal(saveToLocal)
                .setIsUploadToServerImmediately(uploadImmediately)
                .build());
    }

    public void setR2LogPrint(Boolean enable) {
        // Keeps the Java gate and the native print flag set to the same value.
        RjLog.doPrint  = enable;
        this.requestVoid(RpLog.SetR2LogPrintMessage.newBuilder().setIsPrintLog(enable).build());
    }

    public void setR2LogServer(String address, int port) {
        this.requestVoid(RpLog.SetR2LogServerMessage.newBuilder()
                .setAddress(address)
                .setPort(port)
                .build());
    }

    public void setR2LogTaskGroupInfo(String taskGroupId) {
        // The build config sent is always "release", whatever the build.
        this.requestVoid(RpLog.SetTaskGroupInfoMessage.newBuilder()
                .setTaskGroupID(taskGroupId)
                .setBuildConfig("release")
                .build());
    }

    public void setR2LogTaskInfo() {
        // Every call draws a fresh 12-character id, so two calls normally send different task ids.
        this.requestVoid(RpLog.SetTaskInfoMessage.newBuilder()
                .setTaskID(RjLog.getRandomString(12))
                .build());
    }

    public void setR2LogInfo(String version) {
        // The model comes from Build.MODEL and the SDK level is sent as text, so 33 becomes "33".
        this.requestVoid(RpLog.SetR2LogInfoMessage.newBuilder()
        .setAppVersion(version)
        .setMobileDeviceID(Build.MODEL)
        .setMobileOS("Android")
        .setMobileOSVersion(String.valueOf(Build.VERSION.SDK_INT))
        .build());
    }

    public void uploadAllSavedR2LogToServer() {
        this.requestVoid(RpLog.UploadAllSavedR2LogToServerMessage.newBuilder().build());
    }

    public void log(String message) {
        if(RjLog.doPrint) {
            // The frames run innermost first and include the Thread.getStackTrace frame and this
            // method's own frame ahead of the caller.
            final StackTraceElement[] stack = Thread.currentThread()
                    .getStackTrace();
            int idx = -1;
            // The loop does not stop at the first match, so idx ends one past the last frame from
            // RjLog.java, which is the frame that called into this file. For example,
            // [getStackTrace in Thread.java, log in RjLog.java, onClick in Main.java] leaves idx
            // at 2, the onClick frame.
            for(int i = 0; i < stack.length; i++) {
                // A frame that lacks file information gives a null getFileName(), which does not match.
                if("RjLog.java".equalsIgnoreCase(stack[i]
                        .getFileName())) {
                    idx = i + 1;
                }
            }

            // idx stays -1 when no frame comes from this file, and equals stack.length when that frame
            // is the last one; both cases skip logging.
            if(idx < stack.length && idx != -1) {
                // Turns the millisecond clock into seconds with a decimal point by inserting '.'
                // before the last three digits, so 123456 becomes "123.456".
                final StringBuilder stringBuilder = new StringBuilder(String.valueOf(System.currentTimeMillis()));
                stringBuilder.insert(stringBuilder.length()
                                - 3,
                        ".");

                final String functionName = stack[idx]
                        .getMethodName();

                // For a frame named invokeSuspend, the name sent is the second '$'-separated part
                // of the class name, so "a.Repo$load$1" gives "load"; a class name with no '$'
                // keeps "invokeSuspend".
                if(functionName.equalsIgnoreCase("invokeSuspend")) {
                    final String[] split = stack[idx]
                            .getClassName()
                            .split("[$]");
                    // A null file name is sent as "" because the generated protobuf string setters
                    // throw on null.
                    this.requestVoid(RpLog.R2LogMessage.newBuilder()
                            .setFileName(stack[idx]
                                    .getFileName() != null ? stack[idx].getFileName() : "")
                            .setFunctionName((split.length > 1 ? split[1] : functionName))
                            .setLine(stack[idx]
                                    .getLineNumber())
                            .setLogMessage(message)
                            .setUnixTimeStamp(stringBuilder.toString())
                            .build());
                }
                else {
                    // Same record, with the frame's method name used unchanged.
                    this.requestVoid(RpLog.R2LogMessage.newBuilder()
                            .setFileName(stack[idx]
                                    .getFileName() != null ? stack[idx].getFileName() : "")
                            .setFunctionName(functionName)
                            .setLine(stack[idx]
                                    .getLineNumber())
                            .setLogMessage(message)
                            .setUnixTimeStamp(stringBuilder.toString())
                            .build());
                }
            }
        }
    }
}
