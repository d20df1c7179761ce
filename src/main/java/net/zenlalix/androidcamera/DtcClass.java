/*
 * Detects motion in grayscale camera frames and tracks the moving regions from frame to frame.
 * Each frame is downscaled, turned into an integral image, and then into a grid of overlapping
 * block sums. The block sums of two consecutive frames are compared to mark cells that got
 * brighter or darker. Runs of marked cells are joined into connected super areas, ranked by size,
 * and matched against persistent paths. Motion is reported when a path stays matched for longer
 * than a configured duration. Frames are processed on a private HandlerThread, and check_can_dtc
 * throttles how often the caller hands a frame over.
 */
package net.zenlalix.androidcamera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zenlalix.encoder.Logs;

public class DtcClass {

    /**
     * Cell codes written into changes_image. 0 means no significant change, and it also acts as
     * background when runs are extracted. 128 and 255 come back unchanged when read as bytes with
     * & 0xff.
     */
    static final int CODE_NO_MOVING = 0;
    static final int CODE_decrease_brightness = 128;
    static final int CODE_increase_brightness = 255;

    /**
     * Power of two used to downscale the input. create_dtc_buffer sets it from HEIGHT.
     */
    int shr_dtc_frame;
    int detector_fps;
    /**
     * Edge length of each square block summed in the block-sum matrix, so each cell covers 6 x 6 =
     * 36 pixels.
     */
    int block_size_pix = 6;
    /**
     * Two block-sum matrices alternate between the current and the previous frame.
     */
    int NUMBER_OF_MATRIX = 2;
    /**
     * Distance in pixels between neighbouring block origins. At 3 with 6-pixel blocks, adjacent
     * blocks overlap by half.
     */
    int step_for_Summa_Matrix_pix = 3;
    /**
     * Minimum change in average pixel brightness for a cell to count as changed. It is scaled by
     * the block area before comparing sums.
     */
    int min_brit_change_for_dtc_recognition_0_255 = 30;
    /**
     * Super areas whose get_square is below this are left out of List_of_super_areas.
     */
    int MIN_sum_of_pix_IN_SUPER_AREA = 3;
    /**
     * Tolerance passed to check_connected_to_Rectangle when matching a super area to a path.
     */
    static int DOPUSK_IN_PATH_CONNECTION = 1;
    /**
     * Static, so every instance shares the value set by the most recent setup_DTC_params call.
     */
    static int DTC_MIN_DURATUIN_ms;
    /**
     * Counts processed frames, so the first frame is known to have no previous matrix to compare
     * against.
     */
    int cn_income_frames;
    /**
     * Super-area list indices sorted by descending sum_of_pixels after each frame.
     */
    public static int MAX_SUPER_REGIONS_TO_VIEW = 4;

    public int summa_matrix_width;
    public int summa_matrix_height;
    /**
     * Downscaled copy of the latest input frame, sized frame_width x frame_height.
     */
    public byte[] dtc_buf = null;
    public byte[] test_buf = null;
    int WIDTH;
    int HEIGHT;
    Context mcontext;
    /**
     * Inclusive prefix sums: each entry holds the sum of all dtc_buf pixels above and to the left
     * of it, including its own row and column.
     */
    int[] integral_image = null;
    /**
     * One change code per block-sum cell, laid out row-major with summa_matrix_width columns.
     */
    public byte[] changes_image = null;
    /**
     * Super-area indices that passed the size filter, ordered largest first.
     */
    public ArrayList<Integer> List_of_super_areas = new ArrayList<Integer>();
    /**
     * Set to 1 in find_paths_from_super_regions when at least one path has lasted long enough in
     * the current frame.
     */
    public int motion_detected = 0;

    public int frame_width;
    public int frame_height;
    static int err;

    Size dtc_FrameSize;
    U.TLineHeap lineHeap;
    U.TAreaHeap areaHeap;
    U.TSuperAreaHeap superAreaHeap;
    U.TPathHeap pathHeap;
    U.TSumma_MatrixHeap summa_MatrixHeap = null;
    /**
     * Selects which of the two matrices receives the current frame. The other one holds the
     * previous frame.
     */
    int cur_index_of_summa_matrix = 0;
    int max_square_statistics = 0;

    HandlerThread mBackgroundThread = null;
    Handler mBackgroundHandler = null;
    /**
     * Read by the caller's thread in check_can_dtc and written by the background thread, hence
     * volatile.
     */
    volatile boolean dtc_busy = false;
    long now_tick = 0;
    long start_dtc_tick = 0;
    Runnable callback_after_detector_runn = null;
    /**
     * Longest processing time of push_new_bw_frame seen so far, in milliseconds.
     */
    public int max_process_frame_ms = 0;

    /**
     * The order matters here: create_dtc_buffer must run first, because frame_width and
     * frame_height size the integral image and every buffer made in create_work_buffers.
     * _detector_fps must be positive, because check_can_dtc divides 1000 by it.
     */
    public DtcClass(Context context, int _WIDTH, int _HEIGHT, int _detector_fps, int _detector_smartness, Runnable _callback_after_detector_runn) {
        mcontext = context;

        WIDTH = _WIDTH;
        HEIGHT = _HEIGHT;
        detector_fps = _detector_fps;
        callback_after_detector_runn = _callback_after_detector_runn;
        dtc_FrameSize = create_dtc_buffer();
        frame_width = dtc_FrameSize.getWidth();
        frame_height = dtc_FrameSize.getHeight();
        integral_image = new int[frame_width * frame_height];
        create_work_buffers();
        cn_income_frames = 0;
        setup_DTC_params(_detector_smartness);

        startBackgroundThread();

    }

    /**
     * Maps the smartness level to the minimum path duration. Because the target field is static,
     * this affects all instances.
     */
    public void setup_DTC_params(int _detector_smartness) {
        DTC_MIN_DURATUIN_ms = get_DTC_permanent_duration_ms(_detector_smartness);
    }

    /**
     * Stops the worker thread and nulls the handler. invoke_detector must therefore not be called
     * afterwards.
     */
    public void Free_detector() {
        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("dtc__Background" + System.currentTimeMillis());
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * The frame array is kept by reference in DtcHandler and read later on the worker thread. The
     * caller must not overwrite it before that job runs.
     */
    public void invoke_detector(byte[] bw_buf) {
        DtcHandler dt = new DtcHandler(bw_buf);
        mBackgroundHandler.post(dt);

    }

    /**
     * Throttle for the frame producer. The first call only records a start time and returns false.
     * Later calls return true once more than 1000/detector_fps ms have passed and no frame is
     * being processed, and then restart the interval. Example: fps 3 gives 333 ms, so a call 334
     * ms after the last accepted one passes.
     */
    public boolean check_can_dtc() {
        now_tick = System.currentTimeMillis();
        if(start_dtc_tick == 0) {
            start_dtc_tick = now_tick;
            return false;
        }
        boolean statuUsl = now_tick - start_dtc_tick > 1000 / detector_fps;
        if (statuUsl == true && dtc_busy == false) {
            start_dtc_tick = now_tick;
            return true;
        }
        return false;
    }


    /**
     * quitSafely lets messages already due finish, and join then waits for the thread to end. Only
     * after that are the references dropped.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread == null)
            return;
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (Exception e) {
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * Job posted to the worker thread for one frame.
     */
    private class DtcHandler implements Runnable {
        byte[] bw_buf;

        DtcHandler(byte[] _bw_buf) {
            bw_buf = _bw_buf;
        }

        @Override
        public void run() {
            try {
                push_new_bw_frame(bw_buf);
            } catch (Exception e) {
                // Clears the busy flag on failure, because push_new_bw_frame sets it at the start
                // and would otherwise leave check_can_dtc refusing every later frame.
                dtc_busy = false;
            }

        }
    }

    /**
     * Full per-frame pipeline, run on the worker thread. Returns -1 for the first frame, which has
     * nothing to compare with, and 1 otherwise. Line, area and super-area storage is rebuilt each
     * frame, while pathHeap persists so paths can span frames.
     */
    public int push_new_bw_frame(byte[] bw) {
        dtc_busy = true;
        long t1 = System.currentTimeMillis();

        lineHeap.clear();
        areaHeap.clear();
        superAreaHeap.clear();


        Fill_dtcBuf(bw, dtc_buf);
        for (int x = 0; x < 1; x++) {
            calculate_integral_image(integral_image, dtc_buf, frame_width, frame_height, on_error_integral_image_run);
        }
        err = 0;

        // Flipping the index first makes the other matrix, filled on the previous call, the
        // previous frame.
        cur_index_of_summa_matrix = 1 - cur_index_of_summa_matrix;
        int[] current_summa_matrix = summa_MatrixHeap.matrix[cur_index_of_summa_matrix];
        calculate_Summa_Matrix(integral_image, frame_width, frame_height, block_size_pix, step_for_Summa_Matrix_pix,
                current_summa_matrix, summa_matrix_width, summa_matrix_height);
        cn_income_frames++;
        // On the first frame this returns -1 and changes_image is not refreshed, so region
        // extraction is skipped.
        int ret = fill_delta_from_2_summa_matrix_IfCan();

        if (ret != -1) {
            recognize_super_regions(changes_image, summa_matrix_width, summa_matrix_height);
        }
        // Both steps still run when no regions were extracted, so paths without a matching super
        // area are released.
        analyze_super_regions();
        find_paths_from_super_regions();

        // The callback runs on the worker thread, after List_of_super_areas, the paths and
        // motion_detected have been updated for this frame.
        if (callback_after_detector_runn != null) callback_after_detector_runn.run();

        dtc_busy = false;
        long t2 = System.currentTimeMillis();
        // The busy flag is already cleared at this point, so a new frame may be accepted while
        // this timing is recorded.
        max_process_frame_ms = Math.max(max_process_frame_ms, (int) (t2 - t1));

        return ret;
    }

    private void create_work_buffers() {

        // The trailing -1 keeps every block inside the frame. Example: a 640 x 360 frame gives
        // (640-6)/3-1 = 210 columns and (360-6)/3-1 = 117 rows. The last block then ends at pixel
        // column 3*209+6 = 633.
        summa_matrix_width = (frame_width - block_size_pix) / step_for_Summa_Matrix_pix - 1;
        summa_matrix_height = (frame_height - block_size_pix) / step_for_Summa_Matrix_pix - 1;

        summa_MatrixHeap = new U.TSumma_MatrixHeap(NUMBER_OF_MATRIX, summa_matrix_width, summa_matrix_height);

        test_buf = new byte[summa_matrix_width * summa_matrix_height];
        changes_image = new byte[summa_matrix_width * summa_matrix_height];

        lineHeap = new U.TLineHeap(summa_matrix_width * summa_matrix_height);
        areaHeap = new U.TAreaHeap(summa_matrix_width * summa_matrix_height);
        superAreaHeap = new U.TSuperAreaHeap(summa_matrix_width * summa_matrix_height);
        // Sized at twice the cell count, unlike the other heaps, which are sized at the cell
        // count.
        pathHeap = new U.TPathHeap(summa_matrix_width * summa_matrix_height * 2);

    }

    /**
     * Picks the downscale shift from HEIGHT. Example: 1280 x 720 gives shift 1 and a 640 x 360
     * buffer. 1920 x 1080 gives shift 2 and 480 x 270. Heights above 2400 use shift 4, a factor of
     * 16.
     */
    private Size create_dtc_buffer() {

        // downscale factor for the detector frame is 2^shr_dtc_frame
        shr_dtc_frame = 4;
        if (HEIGHT <= 288) shr_dtc_frame = 0;
        else if (HEIGHT <= 768) shr_dtc_frame = 1;
        else if (HEIGHT <= 1600) shr_dtc_frame = 2;
        else if (HEIGHT <= 2400) shr_dtc_frame = 3;
        int dtc_width = WIDTH / (1 << shr_dtc_frame);
        int dtc_height = HEIGHT / (1 << shr_dtc_frame);
        dtc_buf = new byte[dtc_width * dtc_height];
        Size dtc_size_of_RotatedFrame = new Size(dtc_width, dtc_height);
        return dtc_size_of_RotatedFrame;
    }


    /**
     * Nearest-pixel subsampling without averaging: it copies every 2^shift-th pixel from every
     * 2^shift-th row. The input is expected to be a row-major WIDTH x HEIGHT single-byte buffer.
     */
    public void Fill_dtcBuf(byte[] bw, byte[] dtc_Buf) {
        int shr_frame = shr_dtc_frame;
        int shr_plus_1 = 1 << shr_frame;
        // Input offset between the starts of two consecutive sampled rows, which is 2^shift full
        // source rows.
        int WIDTH_SHL_shr = WIDTH << shr_frame;
        int ind_bwRow = 0, ind_dtcRow = 0;
        for (int yy = 0; yy < frame_height; yy++) {
            int ind_bw = ind_bwRow;
            int ind_2Buf = ind_dtcRow;
            for (int x = 0; x < frame_width; x++) {
                dtc_Buf[ind_2Buf] = (byte) (bw[ind_bw] & 0xff);
                ind_2Buf++;
                ind_bw += shr_plus_1;
            }
            ind_bwRow += WIDTH_SHL_shr;
            ind_dtcRow += frame_width;

        }
    }

    /**
     * Run by calculate_integral_image when it throws, so the error is handled there instead of
     * stopping the frame.
     */
    final Runnable on_error_integral_image_run = new Runnable() {
        @Override
        public void run() {
            Logs.save2(1);
        }
    };

    /**
     * Builds inclusive prefix sums in one row-major pass. Each value is the current pixel plus the
     * value above plus the value to the left, minus the value above-left.
     */
    private void calculate_integral_image(int[] integral_im, byte[] dtc_buf, int width, int height, Runnable on_error_runn) {
        try {
            int x, y, ind1, ind2;
            ind1 = 0;
            Logs.save2(3);
            // The & 0xff reads each pixel as unsigned 0..255 rather than as a signed byte.
            integral_im[ind1] = dtc_buf[ind1] & 0xff;

            Logs.save2(3);
            // 1-ая строка матрицы
            for (x = 1; x < width; x++) {
                Logs.save2(x == 1 ? 2 : 1);
                ind1++;
                integral_im[ind1] = (dtc_buf[ind1] & 0xff) + integral_im[ind1 - 1];
            }
            // Column 0 of every later row only has a value above it, so it is handled before the
            // inner loop.
            ind1 = width;
            Logs.save2(-width);

            for (y = 1; y < height; y++) {
                integral_im[ind1] = (dtc_buf[ind1] & 0xff) + integral_im[ind1 - width];
                for (x = 1; x < width; x++) {
                    ind1++;
                    ind2 = ind1 - width;
                    int _cur = dtc_buf[ind1] & 0xff;
                    // Example: pixels 1,2 over 3,4 give prefix values 1,3 and 4, and the last one
                    // is 4 - 1 + 3 + 4 = 10.
                    integral_im[ind1] = _cur - integral_im[ind2 - 1] + integral_im[ind2] + integral_im[ind1 - 1];
                }
                ind1++;
            }
            Logs.save2(-6);
        } catch (Exception e) {
            if (on_error_runn != null) on_error_runn.run();
        }
    }


    /**
     * Each cell holds the sum of one block_size_pix-square block, read from four integral-image
     * corners. The block starting at cell (x, y) covers pixel rows 3y+1..3y+6 and columns
     * 3x+1..3x+6.
     */
    private void calculate_Summa_Matrix(
            int[] integral_image1, int width, int height, int block_size_pix,
            int step_for_Summa_Matrix_pix, int[] Matrix,
            int summa_matrix_width,
            int summa_matrix_height) {

        // Index advances of one block row and of one block height, measured in integral-image
        // positions.
        int step2 = step_for_Summa_Matrix_pix * width;
        int block_size_hor = block_size_pix * width;
        int id_hor = 0;
        int id_down_hor = 0 + block_size_hor;
        int id_in_summa_matrix = 0;
        for (int yy = 0; yy < summa_matrix_height; yy++) {
            int id_left_in_hor = 0;
            int id_left_in_down_hor = 0;
            for (int x = 0; x < summa_matrix_width; x++) {

                int id_right_in_hor = id_left_in_hor + block_size_pix;
                int id_right_in_down_hor = id_left_in_down_hor + block_size_pix;
                // Inclusion-exclusion: bottom-right plus top-left, minus bottom-left, minus
                // top-right.
                int summa_block = integral_image1[id_down_hor + id_right_in_hor] +
                        integral_image1[id_hor + id_left_in_hor] -
                        integral_image1[id_down_hor + id_left_in_down_hor] -
                        integral_image1[id_right_in_down_hor + id_hor];

                Matrix[id_in_summa_matrix + x] = summa_block;

                id_left_in_hor += step_for_Summa_Matrix_pix;
                id_left_in_down_hor += step_for_Summa_Matrix_pix;
            }
            id_hor += step2;
            id_down_hor += step2;
            id_in_summa_matrix += summa_matrix_width;
        }

    }

    /**
     * Converts the current block sums back to average brightness per cell. The division binds
     * tighter than & 0xff, so a sum of 7200 gives 7200/36 = 200.
     */
    private void recovery_bw_from_Summa_Matrix(byte[] test_buf) {
        int[] current_summa_matrix = summa_MatrixHeap.matrix[cur_index_of_summa_matrix];
        int w = summa_MatrixHeap.Matrix_width;
        int h = summa_MatrixHeap.Matrix_height;
        int block_size_square = block_size_pix * block_size_pix;
        int summa_of_block;

        int len = w * h;
        for (int x = 0; x < len; x++) {
            summa_of_block = current_summa_matrix[x];
            test_buf[x] = (byte) (summa_of_block / block_size_square & 0xff);
        }

    }


    /**
     * Marks each cell by comparing its block sum with the same cell in the previous frame's
     * matrix.
     */
    private int fill_delta_from_2_summa_matrix_IfCan() {

        boolean status = cn_income_frames < 2;

        if (status) return -1;

        int block_size_square = block_size_pix * block_size_pix;
        int len = summa_matrix_width * summa_matrix_height;
        int index_of_prev_summa_matrix = 1 - cur_index_of_summa_matrix;

        int[] current_summa_matrix = summa_MatrixHeap.matrix[cur_index_of_summa_matrix];
        int[] prev_summa_matrix = summa_MatrixHeap.matrix[index_of_prev_summa_matrix];

        int _code;
        // The threshold is scaled to block sums: 30 * 36 = 1080. An average rise of 31 per pixel
        // gives a delta near 1116 and marks the cell 255.
        int minbr_in_summa_matrix = min_brit_change_for_dtc_recognition_0_255 * block_size_square;
        for (int x = 0; x < len; x++) {
            int delta = current_summa_matrix[x] - prev_summa_matrix[x];
            if (delta > minbr_in_summa_matrix) _code = CODE_increase_brightness;
            else if (delta < -minbr_in_summa_matrix) _code = CODE_decrease_brightness;
            else _code = CODE_NO_MOVING;
            changes_image[x] = (byte) _code;
        }

        return 1;
    }

    /**
     * Groups same-coded cells into connected regions. Each row is cut into runs of one non-zero
     * code, and each run joins the area of an overlapping run with the same code in the row above.
     * When there is no such run, it opens a new area inside a new super area.
     */
    private void recognize_super_regions(byte[] changes_image, int width, int height) {
        // Two alternating run lists: one collects the current row, and the other keeps the
        // previous row for overlap checks.
        U.TLineListArray lineListArray = new U.TLineListArray(2);
        int max = width;
        int curColor, _last_color, start_id = 0, artificial_new_end_id;
        int cur_X, id_line;
        int cur_line_list_index = 0;

        U.TLineList _ttLineList1 = null;
        int offset, is_line_started, up_line_count = 0;

        int new_area_index, new_super_area_index;
        for (int curY = 0; curY < height; curY++) {
            offset = curY * max;
            is_line_started = 0;
            _last_color = 0;
            // cur_X also reaches max, and that extra position reads as code 0, so a run touching
            // the right edge is still closed.
            for (cur_X = 0; cur_X <= max; cur_X++) {

                if (cur_X - max < 0) {
                    curColor = changes_image[offset + cur_X] & 0xff;
                } else curColor = 0;


                // A run is only recorded when the code changes. Example: codes 0,255,255,0 start a
                // run at x=1 and close it at x=3 as columns 1..2.
                if (curColor != _last_color) {

                    if (is_line_started == 0) {
                        is_line_started = 1;
                        start_id = cur_X;
                    } else {
                        // The run ends on the previous cell, because cur_X is already the first
                        // cell with the new code.
                        artificial_new_end_id = cur_X - 1;

                        id_line = lineHeap.get_next_free_line_index();
                        new_area_index = -1;


                        if (up_line_count > 0) {

                            new_area_index = check_connections_with_up_row(_ttLineList1, start_id, artificial_new_end_id, _last_color);

                        }

                        // Zero-code stretches never reach this point as a run, because
                        // is_line_started drops to 0 when the new code is 0.
                        if (up_line_count == 0 || new_area_index == -1) {
                            new_area_index = areaHeap.get_next_free_area_index();
                            new_super_area_index = superAreaHeap.get_next_free_super_area_index();
                            superAreaHeap.add_new_area_to_super_area(areaHeap, new_super_area_index, new_area_index);
                        }

                        int line_width = cur_X - start_id;
                        lineHeap.add(new_area_index, id_line, _last_color, curY, start_id, artificial_new_end_id, line_width);
                        areaHeap.add_new_line_to_area(new_area_index, id_line);
                        lineListArray.add_line_to_list(cur_line_list_index, id_line);
                        // A new run starts here right away only if the new code is non-zero.
                        // Background stretches stay unrecorded.
                        is_line_started = curColor != 0 ? 1 : 0;
                        start_id = cur_X;
                    }


                }
                _last_color = curColor;
            }

            // The list filled in this row becomes the upper row for the next row. The list from
            // two rows back is cleared and reused.
            up_line_count = lineListArray.getCount(cur_line_list_index);
            _ttLineList1 = lineListArray.get_list(cur_line_list_index);
            cur_line_list_index = 1 - cur_line_list_index;
            lineListArray.clear(cur_line_list_index);

        }

    }

    /**
     * Returns the area of the first upper-row run with the same code whose column range overlaps
     * x1..x2 inclusively, or -1 if there is none. Runs that only touch diagonally do not count.
     */
    private int check_connections_with_up_row(U.TLineList up_row_lines_list, int line_x1, int line_x2, int color_of_line) {
        int index_of_line;
        int res_index_of_area = -1;
        boolean is_line_connected = false;
        int up_area_index;
        int up_super_area_index = -1;
        U.TLine _TLine;
        boolean line_by_line_is_different_color;
        boolean line_up_after_line_cur;
        boolean line_cur_after_line_up;

        int m_up_lines = up_row_lines_list.getCount();
        for (int i = 0; i < m_up_lines; i++) {
            index_of_line = up_row_lines_list.get_line_index(i);
            _TLine = lineHeap.get_Line(index_of_line);
            line_by_line_is_different_color = _TLine.brit != color_of_line;
            line_up_after_line_cur = _TLine.x2 < line_x1;
            line_cur_after_line_up = _TLine.x1 > line_x2;
            // Despite its name, the flag is true for upper runs that cannot join this run: a
            // different code, or no column overlap.
            is_line_connected = line_by_line_is_different_color || line_up_after_line_cur || line_cur_after_line_up;
            if (is_line_connected) {
                err = 0;
                continue;
            }
            if (line_cur_after_line_up) return res_index_of_area;

            if (res_index_of_area == -1) {
                res_index_of_area = _TLine.index_of_area;
                U.TArea _TArea = areaHeap.get_area(res_index_of_area);
                up_super_area_index = _TArea.super_area_index;

            } else {
                up_area_index = _TLine.index_of_area;
                // When a second overlapping upper run belongs to another area in a different super
                // area, both super-area indices are passed to remove_all_areas.
                if (up_area_index != res_index_of_area) {

                    U.TArea _TAreaUp = areaHeap.get_area(up_area_index);
                    int super_areaID_Up = _TAreaUp.super_area_index;
                    if (up_super_area_index != super_areaID_Up) {
                        superAreaHeap.remove_all_areas(areaHeap, up_super_area_index, super_areaID_Up);
                    }
                }
            }


        }
        return res_index_of_area;
    }

    /**
     * Visits every super area, skipping those with no areas. It feeds every line of every area to
     * process_the_line, then keeps the indices whose get_square reaches
     * MIN_sum_of_pix_IN_SUPER_AREA.
     */
    private void analyze_super_regions() {
        List_of_super_areas.clear();

        int max_super_regions_count = superAreaHeap.getCount();
        if (max_super_regions_count == 0) return;

        U.TSuperArea curSuperArea;
        U.TArea curTArea;
        U.TLine curLine;
        int square;
        for (int cur_super_area_index = 0; cur_super_area_index < max_super_regions_count; cur_super_area_index++) {
            curSuperArea = superAreaHeap.get_super_area(cur_super_area_index);
            ArrayList<Integer> LST_areas = curSuperArea.List_of_areas;
            if (LST_areas.size() == 0) {
                err = 0;
                continue;
            }

            for (int j = 0; j < LST_areas.size(); j++) {

                int index_of_area = LST_areas.get(j);
                curTArea = areaHeap.get_area(index_of_area);
                if (curTArea.super_area_index != cur_super_area_index) err = 0;
                ArrayList<Integer> LST_lines = curTArea.List_of_lines;
                int lines_count_in_area = LST_lines.size();
                for (int i = 0; i < lines_count_in_area; i++) {
                    int index_of_line = LST_lines.get(i);
                    curLine = lineHeap.get_Line(index_of_line);
                    curSuperArea.process_the_line(curLine);
                }
            }

            square = curSuperArea.get_square();
            if (square < MIN_sum_of_pix_IN_SUPER_AREA) continue;
            List_of_super_areas.add(cur_super_area_index);
        }


        // Sorts by sum_of_pixels in descending order, so index 0 is the largest kept super area
        // and equal sizes compare as ties.
        Collections.sort(List_of_super_areas, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                U.TSuperArea superArea1 = superAreaHeap.get_super_area(o1);
                U.TSuperArea superArea2 = superAreaHeap.get_super_area(o2);
                int r1 = superArea1.sum_of_pixels;
                int r2 = superArea2.sum_of_pixels;
                if (r1 == r2) return 0;
                if (r1 < r2) return 1;
                return -1;
            }
        });
    }

    /**
     * Takes a position in the sorted list and returns -2 when that position is past the end.
     */
    private int get_square(int _index_of_super_area_in_List_of_super_areas) {
        int ret = -2;
        if (_index_of_super_area_in_List_of_super_areas >= List_of_super_areas.size()) return ret;
        int index_of_super_area = List_of_super_areas.get(_index_of_super_area_in_List_of_super_areas);
        U.TSuperArea curSuperArea = superAreaHeap.get_super_area(index_of_super_area);
        return curSuperArea.get_square();
    }

    /**
     * Example result: "SuperR = 3 motion_detected".
     */
    public String get_statistics() {
        String ret = "";
        String _motion = "";
        if (motion_detected == 1) _motion = " motion_detected";
        ret = "SuperR = " + List_of_super_areas.size() + _motion;
        return ret;
    }

    /**
     * Smartness 0..3 maps to 100, 500, 1200 and 2400 ms. Any other value falls back to 500.
     */
    public static int get_DTC_permanent_duration_ms(int detector_smartness) {
        int duration_ms = 500;
        if (detector_smartness == 0) duration_ms = 100;
        else if (detector_smartness == 1) duration_ms = 500;
        else if (detector_smartness == 2) duration_ms = 1200;
        else if (detector_smartness == 3) duration_ms = 2400;
        return duration_ms;
    }

    private void find_paths_from_super_regions222() {
        motion_detected = 1;
    }

    /**
     * Matches each existing path to the first still-unlinked super area, in size order, whose
     * bounding rectangle it connects to. Matched paths take that rectangle and flag motion once
     * they last longer than DTC_MIN_DURATUIN_ms. Unmatched paths are freed, and every super area
     * still unlinked starts a new path.
     */
    private void find_paths_from_super_regions() {
        motion_detected = 0;

        ArrayList<Integer> uPath_list = pathHeap.used_list;
        ArrayList<Integer> used_Path_list_to_delete = new ArrayList<>();
        int id_path, id_super_region;
        U.TPath kPath;
        U.TSuperArea curSuperArea;
        Rect gab;
        boolean is_connections_search = false;
        // The loop reads uPath_list from pathHeap, so deletions are only collected here and
        // applied after the loop.
        for (int index_of_up_Path = 0; index_of_up_Path < uPath_list.size(); index_of_up_Path++) {
            id_path = uPath_list.get(index_of_up_Path);
            kPath = pathHeap.get_Path(id_path);
            is_connections_search = false;

            for (int index_of_super_region = 0; index_of_super_region < List_of_super_areas.size(); index_of_super_region++) {
                id_super_region = List_of_super_areas.get(index_of_super_region);
                curSuperArea = superAreaHeap.get_super_area(id_super_region);
                // Each super area can feed at most one path per frame. The break below also gives
                // each path at most one super area.
                if (curSuperArea.connected_to_path_index != -1) continue;
                gab = curSuperArea.get_gabarit_rect();

                is_connections_search = kPath.check_connected_to_Rectangle(gab, DOPUSK_IN_PATH_CONNECTION);

                if (!is_connections_search) continue;

                curSuperArea.set_connected_path_index(id_path);   // исп потом на 2-ом просмотре suuperRegional

                kPath.set_last_gabarit(gab);
                boolean isLong_connect = kPath.check_duration_is_longer_than(DTC_MIN_DURATUIN_ms);
                if (isLong_connect) {

                    motion_detected = 1;
                    kPath.set_motion_detected(1);
                }
                break;

            }

            // A path that found no super area this frame is released.
            if (!is_connections_search) used_Path_list_to_delete.add(id_path);
        }

        int id_delete;
        for (int ii = 0; ii < used_Path_list_to_delete.size(); ii++) {

            id_delete = used_Path_list_to_delete.get(ii);
            int res = pathHeap.free_Path(id_delete);
            if (res == -1) err = 0;
        }

        // Super areas left unlinked after the path pass start new paths, seeded with their current
        // rectangle.
        for (int index_of_super_region = 0; index_of_super_region < List_of_super_areas.size(); index_of_super_region++) {
            id_super_region = List_of_super_areas.get(index_of_super_region);
            curSuperArea = superAreaHeap.get_super_area(id_super_region);

            if (curSuperArea.connected_to_path_index != -1) continue;
            gab = curSuperArea.get_gabarit_rect();

            id_path = pathHeap.get_next_free_Path_index();
            if (id_path == -1)
                err = 0;
            kPath = pathHeap.get_Path(id_path);
            kPath.set_last_gabarit(gab);
            curSuperArea.set_connected_path_index(id_path);

        }


    }

    /**
     * Returns the bounding rectangles of the largest super areas, capped at the given count and at
     * the list size.
     */
    public ArrayList<Rect> generate_list_of_super_areas_gabarit22222(int _maxCountFootballPlayer) {
        ArrayList<Rect> res = new ArrayList<Rect>();
        int _max_count = List_of_super_areas.size();
        int _max_vessel = _maxCountFootballPlayer;
        if (_max_count <= _max_vessel) _max_vessel = _max_count;
        Rect rr;
        for (int index_of_super_region = 0; index_of_super_region < _max_vessel; index_of_super_region++) {
            int super_area_ID = List_of_super_areas.get(index_of_super_region);
            U.TSuperArea ast = superAreaHeap.get_super_area(super_area_ID);


            rr = ast.get_gabarit_rect();


            res.add(rr);

        }
        return res;
    }

    /**
     * Returns the last rectangles of paths with motion flagged, in pathHeap.used_list order, at
     * most _maxCountFootballPlayer of them. Any exception ends the scan and returns what was
     * collected so far.
     */
    public ArrayList<Rect> generate_list_of_super_areas_gabarit(int _maxCountFootballPlayer) {
        ArrayList<Rect> res = new ArrayList<Rect>();


        ArrayList<Integer> arr = pathHeap.used_list;
        if (arr == null) return res;
        U.TPath kPath;
        int cur_ind = 0;
        int _index_in_arr;
        try {
            for (int index_of_up_Path = 0; index_of_up_Path < arr.size(); index_of_up_Path++) {
                _index_in_arr = arr.get(index_of_up_Path);
                kPath = pathHeap.get_Path(_index_in_arr);
                if (kPath.motion_is_detected != 1) continue;
                Rect rr = kPath.last_gabarit;
                cur_ind++;
                // Counting goes on past the limit, but extra paths are skipped rather than
                // stopping the loop.
                if (cur_ind > _maxCountFootballPlayer) continue;
                res.add(rr);
            }
        } catch (Exception e) {
        }


        return res;
    }


}
