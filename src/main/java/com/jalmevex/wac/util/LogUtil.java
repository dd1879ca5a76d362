/*
 * Sends Android log messages under a tag and level that InitConfig can take from a JSON string's
 * "log" object.
 */
package com.jalmevex.wac.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtil {
    private static int level = Log.VERBOSE;
    private static String Tag = "ROF";

    public static void InitConfig(String config){
        try {
            JSONObject obj = new JSONObject(config);
            if(obj.has("log")){
                obj = obj.getJSONObject("log");
                if(obj.has("Tag"))
                    Tag = obj.getString("Tag");
                if(obj.has("level"))
                    level = obj.getInt("level");
            }
        }catch (JSONException e){
            // On a parse error, any setting already read stays changed and the rest keep their
            // previous values.
            e.printStackTrace();
        }
    }

    public static void w(String msg){
        // Prints only when level is strictly below the message priority, so level 5 (Log.WARN)
        // hides w and i but keeps e.
        if(level < Log.WARN){
            Log.w(Tag, msg);
        }
    }

    public static void i(String msg){
        if(level < Log.INFO){
            Log.i(Tag, msg);
        }
    }

    public static void e(String msg){
        if(level < Log.ERROR){
            Log.e(Tag, msg);
        }
    }
}
