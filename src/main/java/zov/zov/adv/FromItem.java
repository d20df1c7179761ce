/*
 * Holds one source's interstitial counter and the show value it cycles against.
 */
package zov.zov.adv;

public class FromItem {
    public FromItem(int what_type0, int show_value0)
    {
        what_type=what_type0;
        show_value=show_value0;
    }
    int what_type;
    int counter=0;
    int show_value=0;

}
