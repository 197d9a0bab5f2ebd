package skt.tmall.mobile.dialog;

import android.util.Log;

/**
 * Logger util class
 */
public class AppLogger {

    /**
     * This only gates the info, debug, verbose and location variants; logError always writes.
     */
    public static boolean debugEnabled = false;

    //여기선 로그정보를 locatoion정보와 같이 콘솔에 찍기위한 클래스이다.
    //에러스택과같은 Throwerable 객체의 Stack정보를 받아 call하는 method이름과 파일이름 및 라인번호를 보여준다.
    //예)at .method(SampleTest.java:16)

    /**
     * 로그 메세지 표시 (Error)
     * 익셉션 트레이스를 사용하기위해 log출력하려는 메시지에 Throwerable을 입력해주면된다.
     * Throwerable에는 이벤트가 발생한 상태(가장 적합하게는 Exception Object)가 들어간다.
     */
    public static void logError(String logTag, String message, Throwable throwable) {
        Log.e(logTag, message, throwable);
    }

    public static void logError(String logTag, String message) {
        Log.e(logTag, message);
    }

    public static void logInfo(String logTag, String message) {
        if (debugEnabled) Log.i(logTag, message + getCallerLocation(new Throwable()));
    }

    public static void logDebug(String logTag, String message) {
        if (debugEnabled) Log.d(logTag, message + getCallerLocation(new Throwable()));
    }

    public static void logVerbose(String logTag, String message) {
        if (debugEnabled) Log.v(logTag, message + getCallerLocation(new Throwable()));
    }

    public static void logErrorWithLocation(String logTag, String message) {
        if (debugEnabled) Log.e(logTag, message + getCallerLocation(new Throwable()));
    }

    public static String getCallerLocation(Throwable t) {
        // Some runtimes leave the trace empty, and then no location is added.
        if (t.getStackTrace().length < 2) {
            return "";
        }

        // Element 0 is the logging method that created the Throwable and element 1 is its caller,
        // giving for example " at .onCreate(MainActivity.java:42)".
        StackTraceElement element = t.getStackTrace()[1];
        return " at ." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
    }

    public static void logException(String logTag, Exception e) {
        // Prints the full trace to standard error but logs only the exception's toString.
        e.printStackTrace();
        logError(logTag, e.toString());
    }
}
