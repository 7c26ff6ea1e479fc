/*
 * Logs through android.util.Log under a tag that names the calling file, method and line, and
 * stores error entries in Realm. The level switches come from boolean resources, which init reads
 * on first use; init needs GlobalApp's instance to exist, and each print path runs it if it has
 * not run yet. Info, warn and debug messages are only printed, and only when their switch is on.
 * Error calls also save a LogEntity every time, whatever the switch says.
 */
package cn.com.telnoto.util;

import android.content.Context;
import android.util.Log;

import cn.com.telnoto.entity.LogEntity;
import cn.com.telnoto.hephone.R;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;

//日志处理工具类，使用特定规则打印
//例如 log.i("");
public class log {
    /**
     * These switches stay false until init reads them from the R.bool resources.
     */
    private static boolean debug;
    private static boolean info;
    private static boolean error;
    private static boolean warn;
    private static Context context;

    private static boolean init=false;

    //注册必要信息
    public synchronized static void init() {
        context = GlobalApp.getInstance();
        debug = context.getResources().getBoolean(R.bool.debug);
        info = context.getResources().getBoolean(R.bool.info);
        error = context.getResources().getBoolean(R.bool.error);
        warn = context.getResources().getBoolean(R.bool.warn);
        init=true;
    }

    public synchronized static void printStatus() {
        String Tag = "log.PringStatus";
        Log.i(Tag, "debug:" + debug + "\ninfo:" + info + "\nerror:" + error);
    }


    public static void i(Object info) {
        printInfo(getCurrentClassName(),String.valueOf(info));
    }
    private static void printInfo(String Tag,String msg){
            if(!init){
                init();
            }
            if(info){
                Log.i(Tag, msg);
            }
    }

    public static void w(Object o) {
        printWarn(getCurrentClassName(),String.valueOf(o));

    }
    private static void printWarn(String Tag,String msg){
        if(!init){
            init();
        }
        if(warn){
            Log.w(Tag,msg );
        }
    }

    public static void d(Object debug) {
        printDebug(getCurrentClassName(),String.valueOf(debug));
    }

    private static void printDebug(String Tag,String msg){
        if(!init){
            init();
        }
        if(debug){
            Log.d(Tag, msg);
        }
    }

    /**
     * Prints the stack text without checking the error switch. When the exception has at least one
     * frame, the top frame supplies the class, method and line, and a built message replaces
     * logInfo if logInfo is null or empty. Otherwise those fields stay null in the stored entity.
     */
    public static void e(String Tag, Throwable exception, String logInfo) {
        if(!init){
            init();
        }
        Log.e(Tag, StringUtil.getStackInfo(exception));

        String className = null;
        String methodName = null;
        Long fileLine = null;
        String ExceptionClassName = null;

        if (exception != null) {
            StackTraceElement[] st = exception.getStackTrace();

            if (0 < st.length) {
                StackTraceElement stack = st[0];
                className = stack.getClassName();
                methodName = stack.getMethodName();

                fileLine = (long) stack.getLineNumber();
                ExceptionClassName = stack.getClassName();
                StringBuffer sb = new StringBuffer();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String curTime = formatter.format(curDate);

                sb.append("[类:").append(className).append
                        ("],在").append(curTime).append("，调用:")
                        .append(methodName)
                        .append("时在第")
                        .append(fileLine)
                        .append("行代码处发生异常!异常类型:")
                        .append(exception.getClass().getName());
                // This local shadows the static info switch, but only inside this block.
                String info = sb.toString();
                if (logInfo == null || logInfo.length() == 0) {
                    logInfo = info;
                }

            }
        }

        LogEntity entity = LogEntity.getNewEntity();
        entity.setMsg(StringUtil.getStackInfo(exception));
        entity.setClassName(className);
        entity.setMethodName(methodName);
        entity.setLogLevel("error");
        entity.setLogInfo(logInfo);
        entity.setLineNum(fileLine == null ? null : fileLine.toString());
        entity.setExceptionClassName(ExceptionClassName);
        save(entity);
    }


    /**
     * Only Exception instances take the stack-trace path, with an empty logInfo so that the built
     * message is used. Any other value, including an Error, is turned into a string and logged as
     * plain text.
     */
    public static void e(Object error) {
        if (error instanceof Exception) {
            e(getCurrentClassName(), (Throwable) error, "");
        } else {
            String msg = String.valueOf(error);
            printError(getCurrentClassName(),msg);
        }
    }

    /**
     * The tag must follow the getCurrentClassName form, with a '.' before the first '-'. For
     * MainActivity.onCreate--42, the class becomes MainActivity, the method becomes onCreate and
     * the line becomes 42. A tag without these marks makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static void e(String Tag, String exceptionClass, String msg) {
        if(!init){
            init();
        }
        if(error){
            Log.e(Tag, msg);
        }
        LogEntity entity = LogEntity.getNewEntity();
        entity.setMsg(msg);
        entity.setClassName(Tag.substring(0,Tag.indexOf(".")));
        entity.setMethodName(Tag.substring(Tag.indexOf(".")+1,Tag.indexOf("-")));
        entity.setTag(Tag);
        entity.setLogLevel("error");
        entity.setLineNum(Tag.substring(Tag.lastIndexOf("-")+1));
        entity.setExceptionClassName(exceptionClass);

        save(entity);

    }
    private static void printError(String Tag,String msg){
        if (!init) {
            init();
        }
        if (error) {
            Log.e(Tag, msg);
        }

        LogEntity entity = LogEntity.getNewEntity();
        entity.setMsg(msg);
        entity.setClassName(Tag.substring(0,Tag.indexOf(".")));
        entity.setMethodName(Tag.substring(Tag.indexOf(".")+1,Tag.indexOf("-")));
        entity.setTag(Tag);
        entity.setLogLevel("error");
        entity.setLineNum(Tag.substring(Tag.lastIndexOf("-")+1));

        save(entity);

    }

    public static String getCurrentClassName(){
        // Index 4 skips the frames of the stack walk itself, this method and the public log
        // method, so the tag names the code that called i, w, d or e directly. Called from any
        // other depth, it names a different frame.
        StackTraceElement current = Thread.currentThread().getStackTrace()[4];
        // replaceAll takes a regex, in which '.' matches any character. MainActivity.java becomes
        // MainActivity, and the tag reads MainActivity.onCreate--42.
        String s = current.getFileName().replaceAll(".java","");
        s=s+"."+current.getMethodName()+"--"+current.getLineNumber();
        return s;

    }

    /**
     * Opens the default Realm for each entry, copies the entity in one transaction, and closes the
     * instance in finally even if the write throws.
     */
    private static void save(LogEntity entity){
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.copyToRealm(entity);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }


}
