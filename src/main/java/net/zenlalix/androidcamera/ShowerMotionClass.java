/*
 * Draws red rectangle ImageViews over a RelativeLayout, scaling each box from a preview resolution
 * into a target area and offsetting it to that area's top-left corner. The target area is fixed in
 * the constructor as either the given Rect or the whole layout. create_imageView adds one view per
 * box and records it in ImageList, and clear removes every recorded view from the layout.
 */
package net.zenlalix.androidcamera;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.zenlalix.encoder.Logs;
import net.peltanex.usby4.R;

public class ShowerMotionClass
{
    /**
     * Holds each view added by create_imageView, so clear removes exactly these views from the
     * layout and no others.
     */
    ArrayList<ImageView> ImageList = new ArrayList<>();

    Context context = null;
    RelativeLayout relativeLayoutlayout = null;

    /**
     * Target area size in pixels, the scale goal for preview coordinates; LEFT and TOP shift every
     * view into that area.
     */
    int WIDTH_SCREEN, HEIGHT_SCREEN;
    int LEFT, TOP;
    Rect all_rect;

    boolean yes_landscape = false;

    //----------------------------------------------------------------------------------------------
    public ShowerMotionClass(RelativeLayout relativeLayoutlayout, Rect all_rect, Context context)
    {
        Logs.save(1);

        this.relativeLayoutlayout = relativeLayoutlayout;

        this.all_rect = all_rect;

        LEFT = 0;
        TOP  = 0;

        // These sizes stay in use only when all_rect is null, and a layout that has not yet been
        // measured reports 0 here.
        WIDTH_SCREEN  = relativeLayoutlayout.getWidth();
        HEIGHT_SCREEN = relativeLayoutlayout.getHeight();

        if(all_rect != null)
        {
            LEFT = all_rect.left;
            TOP  = all_rect.top;

            // The +1 treats right and bottom as inclusive, e.g. a rect from left 10 to right 109
            // gives width 100.
            WIDTH_SCREEN  = all_rect.right - all_rect.left + 1;
            HEIGHT_SCREEN = all_rect.bottom - all_rect.top + 1;
        }

        // True only when the area is strictly wider than tall, so a square area counts as not
        // landscape.
        yes_landscape = WIDTH_SCREEN > HEIGHT_SCREEN ? true : false;

        this.context = context;

        Logs.save(-1);
    }

    //----------------------------------------------------------------------------------------------
    public void clear()
    {
        // With no layout no view can have been added, so there is nothing to remove.
        if(relativeLayoutlayout == null)
        {
            Logs.save(1);
            return;
        }

        // Any exception while removing views is swallowed, and in that case ImageList.clear below
        // is not reached.
        try
        {
            for (ImageView imageView : ImageList)
            {
                if (relativeLayoutlayout != null)
                    relativeLayoutlayout.removeView(imageView);
            }

            ImageList.clear();

        }catch(Exception e){}
    }

    //----------------------------------------------------------------------------------------------
    public void create_imageView(int num, int xx, int yy, int ww, int hh, int WIDTH_PREVIEW, int HEIGHT_PREVIEW)
    {
        if(relativeLayoutlayout == null)
            return;

        // A positive num picks the small drawable; zero or negative picks the full one.
        int RESOURCE0 = num > 0 ? R.drawable.rect_red_small : R.drawable.rect_red;

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(RESOURCE0));

        // ----------масштабирование----------
        int WIDTH_NEW  = WIDTH_SCREEN;
        int HEIGHT_NEW = HEIGHT_SCREEN;

        {
            // With either preview dimension zero, the view is built but never placed, tracked or
            // added.
            if(WIDTH_PREVIEW != 0 && HEIGHT_PREVIEW != 0)
            {
                // переводим координаты из одноого виртуального разрешения в другое т.к. записанные параметры детектят в одном разрешении, а мы будем показывать в другом
                float UP_const_xx = WIDTH_NEW  / (float) WIDTH_PREVIEW;
                float UP_const_yy = HEIGHT_NEW / (float) HEIGHT_PREVIEW;

                ww = do_scale(ww, UP_const_xx);
                hh = do_scale(hh, UP_const_yy);

                xx = do_scale(xx, UP_const_xx);
                yy = do_scale(yy, UP_const_yy);

                // Size goes through layout params, while position is set with setX and setY after
                // shifting by the area's corner.
                LinearLayout.LayoutParams LayoutParams0 = new LinearLayout.LayoutParams(ww, hh);

                imageView.setY(yy + TOP);
                imageView.setX(xx + LEFT);

                imageView.setLayoutParams(LayoutParams0);

                ImageList.add(imageView);

                if (relativeLayoutlayout != null)
                    relativeLayoutlayout.addView(imageView);
            }
        }
        // ----------масштабирование-end----------
    }

    //----------------------------------------------------------------------------------------------
    private int do_scale(int koord, float const_up)
    {
        // The cast truncates toward zero, e.g. 33 * 1.5 = 49.5 becomes 49.
        return (int)(koord * const_up);
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
}  // end of class
