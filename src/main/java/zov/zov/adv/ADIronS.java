/*
 * Decides whether ads may be shown: a master switch and elapsed-duration thresholds gate banners
 * and interstitials, and a static per-source counter table spaces interstitials out. Each
 * construction rebuilds that table; can_show_interadv runs the time gate, reads the source's
 * counter, then advances it.
 */
package zov.zov.adv;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import net.zenlalix.encoder.Logs;

import za.za.core.V;

public class ADIronS {
    /**
     * Forces Check_can_show_banner true regardless of duration once USE_ADV passes; each
     * constructor resets it.
     */
    static boolean yes_test_mode = false;

    public static boolean USE_ADV=false;
    /**
     * Codes matched against FromItem.what_type; get_item returns the first equal entry.
     */
    public static int FROM_SETTINGS=0;
    public static int FROM_SUPPORT=1;
    public static int FROM_LEGAL=2;
    public static int FROM_BUY=3;
    public static int FROM_ARCHIVE=4;
    public static int FROM_PLAY=5;
    /**
     * Shared by all instances and null until a constructor runs init_vars.
     */
    public static FromItem[] all_from;


    private final String APP_KEY_REAL = "APP_KEY_REAL_PLACEHOLDER";
    private final String APP_KEY_DEMO = "APP_KEY_DEMO_PLACEHOLDER";




    private FrameLayout mBannerParentLayout=null;




    Activity activity=null;
    Runnable inter_load_failed_runn=null;
    Runnable inter_closed_runn=null;
    Runnable inter_show_failed_runn=null;
    boolean yes_InitializationComplete=false;


    public ADIronS(Activity act0) {
        Logs.save(1);
        yes_test_mode =false;
        activity=act0;
        Logs.save(-1);

        // Runs before the USE_ADV and null-activity checks, so the static table is rebuilt on
        // every construction.
        init_vars();


        if (!USE_ADV)
            return;
        if (activity==null)
            return;
        on_create_ironSource();

    }





    /**
     * Only stores the callbacks; this. is needed where parameters share field names.
     */
    public void call_loadInterstitial(Runnable closed_runn,Runnable inter_load_failed_runn,Runnable inter_show_failed_runn){
        Logs.save(1);
        inter_closed_runn=closed_runn;
        this.inter_load_failed_runn=inter_load_failed_runn;

        Logs.save(1);
        this.inter_show_failed_runn=inter_show_failed_runn;

        Logs.save(-2);
    }

    /**
     * Linear search; if all_from is still null the NullPointerException is caught and null
     * returned.
     */
    private static FromItem get_item(int what_type){
        try {
            for (int n = 0; n < all_from.length; n++) {
                FromItem from_item = all_from[n];
                if (from_item.what_type == what_type) {
                    return from_item;
                }
            }
        }
        catch (Exception e){}
        return null;
    }

    public static void inc_show_interadv(int what_type){
        try {
            FromItem from_item=get_item(what_type);
            if(from_item==null)
                return;
            from_item.counter++;
            if(from_item.show_value!=0){
                if(from_item.counter>from_item.show_value){
                    from_item.counter=0;
                }
            }
        }
        catch (Exception e){}
    }

    public static boolean can_show_interadv(int what_type)
    {


        if(!can_show_adv_by_time(0))
            return false;

        try {
            FromItem from_item=get_item(what_type);
            if(from_item==null)
                return false;
            // shown only when the counter has reached the item's show value
            boolean flag=(from_item.counter==from_item.show_value);
            // Advances even on a true result: for FROM_PLAY (show value 2) the counter runs 0,1,2
            // then resets, so calls give false, false, true and repeat; a show value of 0 is never
            // reset, so only the first call gives true.
            inc_show_interadv(what_type);

            return flag;
        }
        catch (Exception e){}
        return false;
    }


    public static boolean can_show_adv_by_time(int it_banner) {
        return Check_can_show_banner(it_banner);
    }

    /**
     * Uses the banner threshold (argument 1) and replaces the stored activity before building the
     * banner.
     */
    public void call_createAndloadBanner(Activity act0) {
        if(!can_show_adv_by_time(1))
            return;

        Logs.save(1);
        activity = act0;
        createAndloadBanner();
        Logs.save(-1);

    }






    private void createAndloadBanner() {
        Logs.save(1);
        createAndloadBanner_ironSource();
        Logs.save(-2);

    }


    private void show_banner(){
        try{
            Logs.save(1);

            if(mBannerParentLayout!=null)
                mBannerParentLayout.setVisibility(View.VISIBLE);
            Logs.save(-1);
        }
        catch (Exception e){
        }
    }

    private void init_vars() {
        Logs.save(1);
        // Fresh FromItem objects reset every counter to 0 for all users of the static table.
        all_from =new FromItem[]{
                new FromItem(FROM_SETTINGS,0),
                new FromItem(FROM_SUPPORT,1),
                new FromItem(FROM_LEGAL,0),
                new FromItem(FROM_BUY,0),
                new FromItem(FROM_ARCHIVE,3),
                new FromItem(FROM_PLAY,2),
        };


        Logs.save(-2);
    }

    public void destroyAndDetachBanner() {
    }

    public static void onDestroy(ADIronS ironSource) {
    }

    public static void onPause(ADIronS ironSource,Activity activity) {}

    public static void onResume(ADIronS ironSource,Activity activity) {}













    public static boolean Check_can_show_banner(int it_banner) {
        // Checked before test mode, so yes_test_mode cannot enable ads while USE_ADV is false.
        if(!USE_ADV)
            return false;

        boolean flag = false;
        // 1 selects START_BANNER_ADV_SEC; any other value, such as the 0 interstitial callers
        // pass, selects START_INTERPAGE_ADV_SEC.
        if (it_banner==1)
        {
            flag = (V.camera_0_duration_sec >= V.START_BANNER_ADV_SEC);
        }
        else
            flag=(V.camera_0_duration_sec >= V.START_INTERPAGE_ADV_SEC);


        return (yes_test_mode ? true :flag);
    }

    private void on_create_ironSource() {
    }
    private void createAndloadBanner_ironSource() {
    }

    private void Show(String text) {
    }

}
