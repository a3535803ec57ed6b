/*
 * Stores the app's voice and messaging settings in a private SharedPreferences file named
 * "VoicePreferences", one key per setting. Each setter writes its key through one shared editor
 * and calls apply(), which updates the in-memory values at once and writes to disk in the
 * background. Each getter returns a fixed default when the key has never been written.
 */
package com.calvitro.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class VoicePreferences {
    public static final String MSG = "Message";

    public static final String PREF_NAME = "VoicePreferences";

    public static final String DEVICE_NAME = "DeviceName";

    public static final String LANG = "Language";

    public static final String TITLE = "Title";

    public static final String RECEIVER_TOKEN = "ReceiverToken";

    public static final String RECEIVER_NUMBER = "ReceiverNumber";

    public static final String RECEIVER_NAME = "ReceiverName";

    public static final String QUICK_MESSAGE  = "QuickMessage";

    public static final String REPEAT = "Repeat";

    public static final String IS_AUTO_START = "IsAutoStart";

    SharedPreferences preferences;

    /**
     * Created once in the constructor and reused by every setter; a setter's own apply() flushes
     * only its own change, because every earlier change was already applied.
     */
    SharedPreferences.Editor editor;

    Context context;

    public VoicePreferences(Context context) {
        this.context = context;
        // Every instance built with this name and mode opens the same underlying file, so settings
        // written through one instance are visible to the others.
        preferences   = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor        = preferences.edit();
    }
    public void setDeviceName(String deviceName){
        editor.putString(DEVICE_NAME,deviceName);
        editor.apply();
    }
    public String getDeviceName(){
        // Returns "Unknown" until setDeviceName has stored a value.
        return preferences.getString(DEVICE_NAME, "Unknown");
    }
    public void setLanguage(String lang){
        editor.putString(LANG,lang);
        editor.apply();
    }
    public String getLanguage(){
        // Defaults to the language tag "en-IN" when no language has been saved.
        return preferences.getString(LANG, "en-IN");
    }

    public void setTitle(String title){
        editor.putString(TITLE,title);
        editor.apply();
    }
    public String getTitle(){
        return preferences.getString(TITLE, "Unknown");
    }

    public void setMessage(String message){
        editor.putString(MSG,message);
        editor.apply();
    }
    public String getMessage(){
        return preferences.getString(MSG, "Message");
    }

    public void setReceiverToken(String receiverToken){
        editor.putString(RECEIVER_TOKEN,receiverToken);
        editor.apply();
    }
    public String getReceiverToken(){
        // Returns an empty string rather than null when no token was stored.
        return preferences.getString(RECEIVER_TOKEN,"");
    }

    public void setReceiverNumber(String receiverNumber){
        editor.putString(RECEIVER_NUMBER,receiverNumber);
        editor.apply();
    }
    public String getReceiverNumber(){
        return preferences.getString(RECEIVER_NUMBER,"");
    }

    public void setReceiverName(String receiverName){
        // Chains apply() onto putString; the effect is the same as the two-step form the other
        // setters use.
        editor.putString(RECEIVER_NAME,receiverName).apply();
    }
    public String getReceiverName(){
       return preferences.getString(RECEIVER_NAME,"");
    }

    public void setQuickMessage(String message){
        editor.putString(QUICK_MESSAGE,message);
        editor.apply();
    }

    public String getQuickMessage(){
        return preferences.getString(QUICK_MESSAGE,"Hello World");
    }

    public void setRepeat(boolean repeat){
        editor.putBoolean(REPEAT,repeat);
        editor.apply();
    }

    public boolean isRepeat(){
        // A missing key reads as false, so repeat is off until setRepeat(true) is called.
        return preferences.getBoolean(REPEAT,false);
    }

    public void setAutoStartEnabled(boolean value){
        editor.putBoolean(IS_AUTO_START,value);
        editor.apply();
    }

    public boolean isAutoStartEnabled(){
        return preferences.getBoolean(IS_AUTO_START,false);
    }
}
