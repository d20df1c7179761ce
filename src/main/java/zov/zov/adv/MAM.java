/*
 * Fetches a string resource by id; returns null for a null context or failed lookup.
 */
package zov.zov.adv;

import android.content.Context;

public class MAM {
    public static String sget(int Id, Context context){
        if(context==null)
            return null;
        String s=null;
        try {
            s = context.getString(Id);
        }
        catch (Exception e){}
        return s;
    }
}
