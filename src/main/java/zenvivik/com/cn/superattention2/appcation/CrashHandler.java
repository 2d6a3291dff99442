/*
 * Records uncaught exceptions: it collects device details, builds a report with the stack trace,
 * logs it, appends it to a file on external storage and then ends the process. init must run
 * first, because it creates the single instance and stores the Context that the package lookup
 * needs. The constructor installs the instance as the default handler. On a crash,
 * uncaughtException calls handleException, which fills the shared deviceInfo map and passes the
 * throwable to saveCrashInfo2File for formatting and writing.
 */
package zenvivik.com.cn.superattention2.appcation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * 统一bug管理
 * 未捕获异常处理类
 * singleton class
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 是否需要保存
     */
    private static final boolean IS_SAVE_EXCEPTION_INFO = true;
    public static final String tag="CrashHandler";
    /**
     * Keys are "versionName", "versionCode" and each readable Build field name. Later collections
     * overwrite the same keys, and HashMap order makes the line order of the report unspecified.
     */
    private Map<String,String> deviceInfo=new HashMap<>();
    /**
     * Holds whichever handler was the default before this one, captured in the constructor.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CrashHandler crashHandlerInstance;
    private Context context;

    /**
     * Because the handler is installed here, it takes effect as soon as init creates the instance.
     */
    private CrashHandler(){
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    /**
     * Only the first call creates the instance and keeps its context. Later calls, even with a
     * different context, change nothing.
     */
    public static void init(Context context){
        if(crashHandlerInstance ==null){
            crashHandlerInstance =new CrashHandler();
            crashHandlerInstance.context =context;
        }
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleException(e);
        AppUtils.Log.e(e);
        // Exits with status -1 after handling and logging, so the thread's exception never returns
        // to normal execution.
        System.exit(-1);
    }

    /**
     * return true if we handled it
     * @param throwable
     */
    private boolean handleException(Throwable throwable){
        // A null throwable returns false, and nothing is collected or written.
        if(throwable ==null)return false;
        //collect device info
        collectDeviceInfo();
        saveCrashInfo2File(throwable);
        return true;
    }

    /**
     * Dereferences the stored context, so it may only run after init has set it.
     */
    public void collectDeviceInfo(){
        /**
         * 获取包信息
         */
        try{
            PackageManager packageManager =context.getPackageManager();
            PackageInfo packageInfo =packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
            if(packageInfo!=null){
                // A missing versionName is stored as the text "null", so no map value is ever
                // null.
                String versionName=packageInfo.versionName==null?"null":packageInfo.versionName;
                String versionCode =packageInfo.versionCode+"";
                deviceInfo.put("versionName",versionName);
                deviceInfo.put("versionCode",versionCode);
            }
        }catch (PackageManager.NameNotFoundException e){
            Log.e(tag, "an error occured when collect package info", e);
        }
        /**
         * 获取 反射 设备参数信息
         */
        Field[] fields =Build.class.getDeclaredFields();
        // Build's fields are static, so get(null) reads them. A field whose read or toString
        // throws is only logged, so its key is left absent or keeps an earlier value.
        for(Field field :fields){
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(),field.get(null).toString());
            }catch (Exception e){
                Log.e(tag, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * The report is a separator line, one key=value line per deviceInfo entry, and then the
     * throwable's trace followed by the trace of each cause, found by following getCause until it
     * is null.
     */
    private String saveCrashInfo2File(Throwable ex){
        StringBuilder sb =new StringBuilder();
        sb.append("*************************************************************************************************************************\n");
        for(Map.Entry<String,String> entry:deviceInfo.entrySet()){
            String key =entry.getKey();
            String value =entry.getValue();
            sb.append(String.format("%s=%s\n",key,value));
        }
        StringWriter writer=new StringWriter();
        PrintWriter pw =new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause =ex.getCause();
        while (cause!=null){
            cause.printStackTrace(pw);
            cause =cause.getCause();
        }
        pw.close();
        String result =writer.toString();
        sb.append(String.format("%s\n",result));
        // The whole report reaches logcat whether or not the file write below succeeds.
        Log.e(tag, sb.toString());
        try{
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                String path =Environment.getExternalStorageDirectory().getAbsolutePath()+"/superAttention/log/";
                File dir =new File(path);
                if(!dir.exists()){
                    dir.mkdirs();
                    dir.setWritable(true);
                }
                String fileName = "error.txt";
                File file=new File(path+fileName);
                // Append mode means every crash adds to the same error.txt instead of replacing
                // it.
                FileOutputStream outputStream=new FileOutputStream(file,true);
                outputStream.write(sb.toString().getBytes());
                outputStream.close();
            }
            // The file name is returned whether or not storage was mounted. Only an exception
            // during the write leads to null.
            return "error.txt";
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
