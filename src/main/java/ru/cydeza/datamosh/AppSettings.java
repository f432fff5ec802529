/*
 * Wraps one private SharedPreferences file named "s", looking it up again from the stored Context
 * on every call. Writes use apply(), so they show up at once in memory and reach disk
 * asynchronously. A missing key reads as false or null.
 */
package ru.cydeza.datamosh;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings  {
    private Context context;
    public AppSettings(Context context)
    {
        // Any Context works here; an Application and an Activity reach the same file because the
        // name and mode match.
        this.context = context;
    }
    public void setString(String key, String value)
    {
        SharedPreferences preferences =  context.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key)
    {
        SharedPreferences preferences =  context.getSharedPreferences("s", Context.MODE_PRIVATE);
        // The default of false means an unset flag such as "accepted" reads as not yet accepted.
        return preferences.getBoolean(key, false);
    }

    public String getString(String key)
    {
        SharedPreferences preferences =  context.getSharedPreferences("s", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public void setBoolean(String key, Boolean newstate)
    {
        SharedPreferences preferences =  context.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, newstate);
        editor.apply();
    }

    public void clean()
    {
        SharedPreferences preferences =  context.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear() removes every key in the "s" file, not just those set through this class.
        editor.clear();
        editor.apply();
    }

}
