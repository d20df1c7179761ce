/*
 * Turns touch points into a pinch-zoom and pan window over a video frame of width_frame_origin by
 * height_frame_origin. set_frame_size, set_all_rect and set_window must be called first, because
 * compute_new_window returns at once without a frame width or touch rect. Each set_new_coord call
 * either zooms (two pointers, using the change in finger spread) or pans (one pointer, X2 == -1,
 * using the drag distance). The result goes to new_left, new_top, new_w, new_h and new_zoom under
 * the lock object mSync, which set_window also uses for the current window fields. Zoom moves in
 * fixed steps of +0.15 or -0.32 per update, and the window width is never less than 1/8 of the
 * frame width.
 */
package za.za.core;

import android.graphics.Rect;

public class My_multitouch{


    /**
     * Lock shared with the code that reads the window. It must be non-null, because synchronizing
     * on null throws.
     */
    Object mSync = null;

    int X1, Y1, X2, Y2;
    int old_X1, old_X2, old_Y1, old_Y2;
    /**
     * The largest zoom factor: the smallest window is the frame width divided by this.
     */
    final int MAX_N_ZOOM = 8;
    /**
     * Zoom added per update when fingers spread, and the larger amount taken away when they pinch,
     * so zooming out is faster.
     */
    float KVANT_ONE_SCALE = 0.15f,
          KVANT_ONE_SCALE_NEGATIVE = -0.32f;
    /**
     * A change in spread of 2 px or less is ignored as jitter.
     */
    int   POROG_MIN_vector = 2;
    /**
     * A pan drag is multiplied by this, so 10 px of drag moves the window by about three times as
     * far.
     */
    int   SPEED_MOVE_CENTER = 3;
    public float win_zoom = 1.0f;
    int   win_left, win_top,
                 win_width, win_height;
    float new_zoom = 1.0f;
    public int center_x, center_y;
    /**
     * The zoom step chosen by the last compute_new_window: 0.15, -0.32 or 0. It is -1 before any
     * gesture.
     */
    public float max_scale = -1;
    int new_w = 0, new_h = 0, new_left = 0, new_top = 0;
    int new_left_tested = 0, new_top_tested =  0;

    int min_avail_width_frame = 0;
    int width_frame_origin = 0, height_frame_origin = 0;
    int vector_x = 0, vector_y = 0;
    Rect all_rect = null;
    boolean change_center_only = false;
    int cam_index = 0;

    public My_multitouch(Object cur_obj2) {
        mSync = cur_obj2;
        cam_index = cam_index;
        clear();
    }

    public void set_all_rect(int cam_index, Rect all_rectr){
        all_rect = new Rect(all_rectr);
        this.cam_index = cam_index;
    }

    /**
     * old_X1 = -1 marks that there is no earlier sample, so the next update only records its
     * points and does not move the window.
     */
    public void clear() {
        old_X1 = -1;
        vector_x = 0;
        vector_y = 0;
    }


    public void set_new_coord(int X1, int Y1, int X2, int Y2) {
        this.X1 = X1;
        this.Y1 = Y1;
        if(X2!=-1) {
            this.X2 = X2;
        }

        if(Y2!=-1) {
            this.Y2 = Y2;
        }
        change_center_only = false;
        // X2 == -1 means one pointer, which selects panning. Y2 == -1 only keeps the previous Y2.
        if(X2 == -1){
            change_center_only = true;
        }

        if (change_center_only==true) {
            compute_center_only();
        }else{
            compute_vector();
        }

	  // The old values are saved after the computing step, so each update compares against the
	  // previous call.
	  old_X1 = this.X1;
        old_Y1 = this.Y1;
        if (this.X2!=-1) {
            old_X2 = this.X2;
        }
        if (this.Y2!=-1) {
            old_Y2 = this.Y2;
        }
        return ;
    }//public void set_new_coord(int X1, int Y1, int X2, in

    /**
     * vector_x and vector_y are the change in finger distance on each axis. For example, x at 100
     * and 300 (spread 200) then 90 and 320 (spread 230) gives vector_x = 30. The center is the
     * midpoint of the two fingers.
     */
    public void compute_vector() {


        if (old_X1==-1) {
            return ;
        }
        int vect = Math.abs(old_X1 - old_X2);
        vector_x = Math.abs(X1 - X2) - vect;
        vect = Math.abs(old_Y1 - old_Y2);
        vector_y = Math.abs(Y1 - Y2) - vect;
        center_x = (X1 + X2) / 2;
        center_y = (Y1 + Y2) / 2;

        compute_new_window();


    } //public void compute_vector() {

    public void compute_new_window() {
        float ZOOM_NORM = 1.0f;
        if(all_rect==null){
            return ;
        }
        if(width_frame_origin==0){
            return ;
        }

        ////////////////////////////////////////////////////
        int rect_width  = get_rect_width();
        int rect_height = get_rect_height();
        int vector_show = 0;
        // The axis with the larger change decides whether to zoom in, zoom out or do nothing.
        if (Math.abs(vector_x) > Math.abs(vector_y)){
            vector_show =  vector_x;
        }else {
            vector_show =  vector_y;
        }

        if (Math.abs(vector_show) > POROG_MIN_vector) {
               if(vector_show>0) {
                   max_scale = KVANT_ONE_SCALE;
               } else {
                   max_scale = KVANT_ONE_SCALE_NEGATIVE;
               }
             } else{
               max_scale = 0;
        }
        ////////////////////////////////////////////////////////////
        float zoom_loc = win_zoom + max_scale;
        // Example with a 1920x1080 frame and win_zoom 1.0: a step of +0.15 gives zoom_loc 1.15, so
        // new_w_local = 1669 and new_h_local = 1669 * 1080 / 1920 = 938. Any zoom_loc of 1.0 or
        // less resets to the full frame.
        if (zoom_loc <= ZOOM_NORM) {
            set_new_window(0, 0, width_frame_origin,
                    height_frame_origin, 1.0f);
            } else {
                 int new_w_local =
                         (int) (width_frame_origin/zoom_loc);
                if (new_w_local>=width_frame_origin){
                    set_new_window(0, 0, width_frame_origin,
                            height_frame_origin, 1.0f);
                    return;
                }
                if (new_w_local < min_avail_width_frame) {
                    new_w_local = min_avail_width_frame;
                }
                int new_h_local = new_w_local *
                        height_frame_origin/width_frame_origin;
                float new_zoom = ZOOM_NORM;
                // When zooming in, the zoom is worked out again from the clamped width, so at the
                // 1/8 limit it becomes exactly 8 however large zoom_loc is. When zooming out,
                // zoom_loc is kept.
                if (max_scale > 0) {
                    new_zoom =
                    (float) width_frame_origin / new_w_local;
                } else {
                    new_zoom = zoom_loc;
                }
                compute_new_left_top(new_w_local, new_h_local, new_zoom);
          }
    }//public void compute_new_window() {


    //compute new left/top of the window from center and new size
    private void compute_new_left_top(int new_w_local, int new_h_local,
                                      float new_zoom) {


        if(all_rect==null) {
            return ;
        }
        if (width_frame_origin == 0) {
            return ;
        }
        int rect_width  = get_rect_width();
        int rect_height = get_rect_height();
        // center_x is turned into a fraction of the touch rect. In pan mode it holds the scaled
        // drag, not a position: a 10 px drag left gives 30, which is 0.03 of a 1000 px rect, and
        // with an 800 px window that moves left by 24.
        float N_X =(float) (center_x)/rect_width;
        float N_Y =(float) (center_y)/rect_height;

        float center_in_win_x  = 0.5f, center_in_win_y  = 0.5f;
        if (change_center_only==true) {
            center_in_win_x = 0;
            center_in_win_y = 0;
        }
        // Only panning moves the top-left corner; zooming keeps the current corner and only
        // changes the size.
        if (change_center_only==true) {
            new_left_tested = (int) (win_left + (N_X - center_in_win_x)*win_width);
            new_top_tested  = (int) (win_top  + (N_Y - center_in_win_y)*win_height);
        }else {
            new_left_tested = win_left;
            new_top_tested  = win_top;
        }

        check_legal_left_top();
        ///////////////////////////////////////////////////
              int right  = new_left_tested  + new_w_local;
           // The window is pulled back so its right and bottom edges stay inside the frame, which
           // is one pixel less than its size.
           if (right > (width_frame_origin-1)){ //-1 corner in full frame
               right = width_frame_origin-1;
               new_left_tested   = right - new_w_local; //new left visible
           }
              int bottom = new_top_tested   + new_h_local;
           if (bottom > (height_frame_origin-1)) {
               bottom = height_frame_origin-1;
               new_top_tested   = bottom - new_h_local;
           }

           // Checked again because moving the corner back for the right or bottom edge can make it
           // negative.
           check_legal_left_top();

          ///////////////////////////////////////////////////

          set_new_window(new_left_tested, new_top_tested,
                  right - new_left_tested,
                  bottom - new_top_tested, new_zoom);
          return ;
    }


    /**
     * Pans with the size and zoom from the last set_new_window. At zoom 1.0 the window stays at
     * the full frame, so nothing pans until it is zoomed in.
     */
    public void compute_center_only(){


        if (old_X1 == -1) {
            return ;
        }

        vector_x = 0;
        vector_y = 0;
        center_x =  -(X1 - old_X1);
        center_y =  -(Y1 - old_Y1);
        center_x = center_x*SPEED_MOVE_CENTER;
        center_y = center_y*SPEED_MOVE_CENTER;
        //now left or right or to top or  bottom
        if (new_zoom == 1.0f) {
            set_new_window(0, 0, width_frame_origin, height_frame_origin,
                    1.0f);
        } else {
            compute_new_left_top(new_w, new_h, new_zoom);
        }
    }//public void compute_center_only(){

    /**
     * all_rect must have been set by set_all_rect; this reads its fields directly.
     */
    public int get_rect_width() {
        return all_rect.right - all_rect.left;
    }

    public int get_rect_height() {
        return all_rect.bottom - all_rect.top;
    }


    private void check_legal_left_top(){
        if (new_left_tested<0){
            new_left_tested = 0;
        }
        if (new_top_tested<0){
            new_top_tested = 0;
        }
    }

    /**
     * Also fixes the smallest window width: a frame 1920 px wide gives 240 px.
     */
    public void set_frame_size(int w, int h) {
         width_frame_origin = w;
        height_frame_origin = h;
        int max_zoom = MAX_N_ZOOM;
        min_avail_width_frame = width_frame_origin/max_zoom;
    }

    /**
     * The caller reports the window that is shown now; compute_new_window and compute_new_left_top
     * read these values as their starting point.
     */
    public void set_window(int x, int y, int win_width, int win_height,
                           float zoom) {
        synchronized (this.mSync) {
            this.win_left = x;
            this.win_top = y;
            this.win_width = win_width;
            this.win_height = win_height;
            this.win_zoom = zoom;
        }
    }

    public void set_new_window(int new_left, int new_top,
        int new_w, int new_h,
        float new_zoom) {
        synchronized (this.mSync) {
            this.new_w = new_w;
            this.new_h = new_h;
            this.new_left = new_left;
            this.new_top = new_top;
         this.new_zoom = new_zoom;
        }
    }

    //new_w < width_frame_origin
    public boolean check_visible_min_zoom() {
        boolean max_visible = false;
        if(new_w < width_frame_origin){
            max_visible = true;
        }
        return max_visible;
    }

    /**
     * True while the window can still get narrower, so further zoom-in is possible.
     */
    public boolean check_visible_max_zoom() {
        boolean yes = false;
        if(new_w > min_avail_width_frame){
            yes = true;
        }
        return yes;
    }

    public void make_zoom_out() {
        // A spread of +4 passes the threshold of 2, so zoom grows by 0.15 and the window shrinks.
        // vector_x is reset here, so a leftover vector_x from a pinch does not win.
        vector_x = 0;
        vector_y =   POROG_MIN_vector*2;
        compute_new_window();
    }

    public void make_zoom_in() {
        vector_x = 0;
        // A spread of -4 passes the threshold of 2, so the zoom drops by 0.32. From 1.15 that
        // gives 0.83, which resets to the full frame.
        vector_y =   -POROG_MIN_vector*2;
        compute_new_window();
    }
}
