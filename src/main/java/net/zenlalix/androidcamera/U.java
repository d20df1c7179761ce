/*
 * Fixed-capacity pools of reusable records for grouping image content: lines are spans in row y
 * from x1 to x2, areas group line indices, super areas group area indices and track a bounding
 * box, and paths follow a box across frames. Every heap builds all its objects up front and hands
 * out slots by index; TLineHeap, TAreaHeap and TSuperAreaHeap use a running counter that their
 * clear resets, while TPathHeap recycles slots through free and used lists. Records refer to each
 * other only by index: TLine.index_of_area points to an area, TArea.super_area_index to a super
 * area, and TSuperArea.connected_to_path_index to a path. TLineListArray keeps one list of line
 * indices per row.
 */
package net.zenlalix.androidcamera;

import android.graphics.Rect;

import java.util.ArrayList;

public class U
{
    //----------------------------------------------------------------------------------------------
    static int err = 0;

    //----------------------------------------------------------------------------------------------
    static public class TSumma_MatrixHeap
    {
        int[][] matrix = null;  // набор матриц, каждая размером Matrix_width * Matrix_height
        int Matrix_width;
        int Matrix_height;
        int cn_NUMBER_OF_MATRIX;

        //------------------------------------------------------------------------------------------
        TSumma_MatrixHeap(int cn_NUMBER_OF_MATRIX, int Matrix_width, int Matrix_height)
        {
            this.Matrix_width = Matrix_width;
            this.Matrix_height = Matrix_height;
            this.cn_NUMBER_OF_MATRIX = cn_NUMBER_OF_MATRIX;

            // Each matrix is one flat int array of Matrix_width * Matrix_height zeros, e.g. 3
            // matrices of 4x2 give three arrays of 8 ints.
            matrix = new int[cn_NUMBER_OF_MATRIX][];

            for (int cn = 0; cn < cn_NUMBER_OF_MATRIX; cn++)
                matrix[cn] = new int[Matrix_width * Matrix_height];
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class TLineList
    {
        /**
         * Line indices kept in insertion order; the same index may appear more than once.
         */
        ArrayList<Integer> List = new ArrayList<>();

        //------------------------------------------------------------------------------------------
        TLineList()
        {
            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            List.clear();
        }

        //------------------------------------------------------------------------------------------
        public void add_new_line_to_list(int line_ind)
        {
            List.add(line_ind);
        }

        //------------------------------------------------------------------------------------------
        public int getCount()
        {
            return List.size();
        }
        //------------------------------------------------------------------------------------------
        public int get_line_index(int cn)
        {
            // Throws IndexOutOfBoundsException for cn outside 0 to getCount() - 1.
            return List.get(cn);
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class TLineListArray
    {
        /**
         * Number of rows; rows run from 0 to arr_len - 1, one TLineList each.
         */
        int arr_len = 0;

        TLineList[] arr = null;

        //------------------------------------------------------------------------------------------
        TLineListArray(int max_y)
        {
            this.arr_len = max_y;
            // Each row gets its list up front, so a valid y never meets a null entry.
            arr = new TLineList[max_y];

            for(int loop_i = 0; loop_i < max_y; ++loop_i)
                arr[loop_i] = new TLineList();
        }

        //------------------------------------------------------------------------------------------
        public void clear(int y)
        {
            // An out-of-range y changes nothing.
            if(y >= arr.length || y < 0)
            {
                err = 0;
                return;
            }

            arr[y].clear();
        }

        //------------------------------------------------------------------------------------------
        public void add_line_to_list(int y, int line_ind)
        {
            TLineList pLineList = null;

            // Only the lower bound is checked here: a y past the end throws
            // ArrayIndexOutOfBoundsException at the array access, and a negative y leaves
            // pLineList null, so the call below throws NullPointerException.
            if(y >= 0)
                pLineList = arr[y];
            else
            {
                err = 0;
                pLineList = null;
            }

            pLineList.add_new_line_to_list(line_ind);
        }

        //------------------------------------------------------------------------------------------
        public int getCount(int y)
        {
            TLineList pLineList = null;

            // Both bounds are checked, but an out-of-range y still leaves pLineList null and the
            // return line throws NullPointerException.
            if(y >= 0 && y < arr.length)
                pLineList = arr[y];
            else
            {
                err = 0;
                pLineList = null;
            }

            return pLineList.getCount();
        }
        //------------------------------------------------------------------------------------------
        public TLineList get_list(int y)
        {
            TLineList pLineList = null;

            // A negative y returns null, while a y past the end throws from the array access.
            if(y >= 0)
                pLineList = arr[y];
            else
            {
                err = 0;
                pLineList = null;
            }

            return pLineList;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class TLine  // создаем в массиве f() структур сразу сколько надо, и дальше не расширяем. Т.к. при движении или большой яркости точек может быть очень много, но нужно ограничиться
    {
        /**
         * Set to -1 by clear, so -1 marks a line whose values have not yet been written by
         * set_line.
         */
        public int brit = 0;
        public int len = 0;
        public int x1 = 0;
        public int x2 = 0;
        public int y = 0;

        /**
         * Stays -1 until set_index_area links the line to an area.
         */
        public int index_of_area = -1;

        //------------------------------------------------------------------------------------------
        TLine()
        {
            clear();
        }

        //------------------------------------------------------------------------------------------
        private void clear()
        {
            // Called only from the constructor, so a reused slot keeps its old values until
            // TLineHeap.add overwrites them.
            index_of_area = -1;
            brit = -1;
        }

        //------------------------------------------------------------------------------------------
        public void set_line(int brit, int y, int x1, int x2, int len)
        {
            this.brit = brit;
            this.y = y;
            this.x1 = x1;
            this.x2 = x2;
            this.len = len;
        }
        //------------------------------------------------------------------------------------------
        public void set_index_area(int new_area_ind)
        {
            index_of_area = new_area_ind;
        }
    }
    //----------------------------------------------------------------------------------------------
    static public class TLineHeap  // данные линий. В строке могут быть неск. линий
    {
        int cn_all_lines = 0;
        TLine[] line_arr = null; // линии - создаем в массиве структуры сразу сколько надо, и дальше не расширяем. т.к. при движении или большой яркости точек может быть очень много, но нужно ограничиться
        /**
         * Count of slots handed out since the last clear; always at most the number of
         * get_next_free_line_index calls.
         */
        int cn_real_lines = 0;

        //------------------------------------------------------------------------------------------
        TLineHeap(int cn_all_lines)
        {
            this.cn_all_lines = cn_all_lines;
            line_arr = new TLine[cn_all_lines];

            for (int cn = 0; cn < cn_all_lines; cn++)
                line_arr[cn] = new TLine();

            cn_real_lines = 0;

            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            // Only the counter is reset; the TLine objects keep their data and are overwritten on
            // the next add.
            cn_real_lines = 0;
        }

        //------------------------------------------------------------------------------------------
        public int get_next_free_line_index()
        {
            // Post-increment returns the current count and then advances it, e.g. 0, then 1 after
            // a clear; nothing checks against cn_all_lines, so an index past capacity fails later
            // in add or get_Line.
            return cn_real_lines++;
        }

        //------------------------------------------------------------------------------------------
        public TLine add(int area_index, int line_index, int brit, int y, int x1, int x2, int len)
        {
            // Writes into a preallocated slot whose index the caller normally takes from
            // get_next_free_line_index; cn_real_lines is not changed here.
            TLine pLine = line_arr[line_index];

            pLine.set_line(brit, y, x1, x2, len);
            pLine.set_index_area(area_index);

            return pLine;
        }

        //------------------------------------------------------------------------------------------
        public TLine get_Line(int line_index)
        {
            return line_arr[line_index];
        }
    }

    //----------------------------------------------------------------------------------------------
    static public class TArea  // создаем в массиве структуры сразу сколько надо, и дальше не расширяем. т.к. при движении или большой яркости точек может быть очень много, но нужно ограничиться
    {
        /**
         * Indices of the lines in this area, in the order added.
         */
        public ArrayList<Integer> List_of_lines = new ArrayList<>();
        public int super_area_index = -1;  // не обязан иметь своей некой supper area

        //------------------------------------------------------------------------------------------
        TArea()
        {
            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            // super_area_index is not reset here and keeps its last value until
            // set_index_super_area is called again.
            List_of_lines.clear();
        }

        //------------------------------------------------------------------------------------------
        public void add(int line_index)
        {
            List_of_lines.add(line_index);
        }

        //------------------------------------------------------------------------------------------
        public void set_index_super_area(int super_area_index)
        {
            this.super_area_index = super_area_index;
        }
    }

    //----------------------------------------------------------------------------------------------
    static public class TAreaHeap  // данные областей
    {
        int cn_all_areas = 0;
        TArea[] area_arr = null; // области - создаем в массиве структуры сразу сколько надо, и дальше не расширяем. т.к. при движении или большой яркости точек может быть очень много, но нужно ограничиться
        int cn_real_areas = 0;

        //------------------------------------------------------------------------------------------
        TAreaHeap(int cn_all_areas)
        {
            this.cn_all_areas = cn_all_areas;
            area_arr = new TArea[cn_all_areas];

            for (int cn = 0; cn < cn_all_areas; cn++)
                area_arr[cn] = new TArea();

            cn_real_areas = 0;

            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            // Only the first cn_real_areas slots can have been handed out since the last clear, so
            // only they need emptying.
            for (int cn = 0; cn < cn_real_areas; cn++)
                area_arr[cn].clear();

            cn_real_areas = 0;
        }

        //------------------------------------------------------------------------------------------
        public int get_next_free_area_index()
        {
            // Returns the index before the increment, e.g. the first call after clear returns 0;
            // capacity is not checked.
            cn_real_areas++;

            return cn_real_areas - 1;
        }

        //------------------------------------------------------------------------------------------
        public void add_new_line_to_area(int area_index, int line_index)
        {
            TArea pArea = null;

            // The bound is the full capacity, not cn_real_areas, so a slot not yet handed out
            // still accepts lines; any out-of-range index is ignored.
            if(area_index < cn_all_areas && area_index >= 0)
                pArea = area_arr[area_index];
            else
            {
                err = 0;
                return;
            }

            pArea.add(line_index);
        }

        //------------------------------------------------------------------------------------------
        public TArea get_area(int area_index)
        {
            // No bounds check; an index outside 0 to cn_all_areas - 1 throws
            // ArrayIndexOutOfBoundsException.
            return area_arr[area_index];
        }
    }

    //----------------------------------------------------------------------------------------------
    static public class TSuperArea
    {
        public ArrayList<Integer> List_of_areas = new ArrayList<>();

        /**
         * Bounding box over all processed lines, inclusive on both ends; -1 means no line
         * processed yet.
         */
        public int xmin, ymin;
        public int xmax, ymax;

        /**
         * Filled only by get_square; stays 0 until that is called.
         */
        public int sum_of_pixels;
        public int connected_to_path_index;

        //------------------------------------------------------------------------------------------
        TSuperArea()
        {
            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            List_of_areas.clear();

            init_params();
        }

        //------------------------------------------------------------------------------------------
        private void init_params()
        {
            xmin = -1;
            ymin = -1;

            xmax = -1;
            ymax = -1;

            connected_to_path_index = -1;
            sum_of_pixels = 0;
        }

        //------------------------------------------------------------------------------------------
        public int get_square()
        {
            // Inclusive box area, e.g. x 10 to 19 and y 5 to 7 give 10 * 3 = 30; with the unset
            // box of all -1 it gives 1.
            sum_of_pixels = (xmax - xmin + 1) * (ymax - ymin + 1);
            return sum_of_pixels;
        }

        //------------------------------------------------------------------------------------------
        public Rect get_gabarit_rect()
        {
            // right and bottom hold xmax and ymax themselves.
            return new Rect(xmin, ymin, xmax, ymax);
        }

        //------------------------------------------------------------------------------------------
        public void process_the_line(U.TLine pLine)
        {
            // ищем габариты
            if(xmin < 0 || xmin > pLine.x1)  xmin  = pLine.x1;
            // Since valid coordinates are not negative, the -1 check makes the first line set all
            // four bounds; e.g. lines (y 4, x 2 to 6) then (y 5, x 1 to 3) give xmin 1, xmax 6,
            // ymin 4, ymax 5.
            if(ymin < 0 || ymin > pLine.y)   ymin  = pLine.y;

            if(xmax < 0 || xmax < pLine.x2)  xmax  = pLine.x2;
            if(ymax < 0 || ymax < pLine.y)   ymax  = pLine.y;
        }

        //------------------------------------------------------------------------------------------
        public void set_connected_path_index(int path_index)
        {
            this.connected_to_path_index = path_index;
        }

        //------------------------------------------------------------------------------------------
        public void add(int area_index)
        {
            List_of_areas.add(area_index);
        }

        //------------------------------------------------------------------------------------------
        public void delete(int area_index)
        {
            // indexOf matches the boxed value, while remove(int) removes by position, so only the
            // first occurrence of area_index is dropped.
            int i = List_of_areas.indexOf(area_index);

            if(i != -1)
                List_of_areas.remove(i);
        }

        //------------------------------------------------------------------------------------------
        public void addList(ArrayList<Integer> otherList)
        {
            int area_index;

            // Appends in order and keeps duplicates that are already present.
            for(int i = 0; i < otherList.size(); ++i)
            {
                area_index = otherList.get(i);
                List_of_areas.add(area_index);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    static public class TSuperAreaHeap  // данные суперобластей
    {
        int cn_all_super_areas = 0;
        TSuperArea[] super_area_arr = null; // суперобласти - создаем в массиве структуры сразу сколько надо, и дальше не расширяем. т.к. при движении или большой яркости точек может быть очень много, но нужно ограничиться
        int cn_real_super_areas = 0;

        //------------------------------------------------------------------------------------------
        TSuperAreaHeap(int cn_all_super_areas)
        {
            this.cn_all_super_areas = cn_all_super_areas;
            super_area_arr = new TSuperArea[cn_all_super_areas];

            for (int cn = 0; cn < cn_all_super_areas; cn++)
                super_area_arr[cn] = new TSuperArea();

            cn_real_super_areas = 0;

            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            // Only slots handed out since the last clear are reset, which also resets each box and
            // path link.
            for (int cn = 0; cn < cn_real_super_areas; cn++)
                super_area_arr[cn].clear();

            cn_real_super_areas = 0;
        }

        //------------------------------------------------------------------------------------------
        public int get_next_free_super_area_index()
        {
            cn_real_super_areas++;

            return cn_real_super_areas - 1;
        }

        //------------------------------------------------------------------------------------------
        public void add_new_area_to_super_area(TAreaHeap pAreaHeap, int super_area_index, int area_index)
        {
            TArea pArea = null;

            // Links both ways: the super area lists the area, and the area records the super area
            // index.
            TSuperArea pSuperArea = super_area_arr[super_area_index];
            pSuperArea.add(area_index);

            // введение обратной ссылки
            pArea = pAreaHeap.get_area(area_index);

            if(pArea != null)
                pArea.set_index_super_area(super_area_index);
            else
                err = 0;
        }

        //------------------------------------------------------------------------------------------
        public void delete_area_from_super_area(int super_area_index, int area_index)
        {
            TSuperArea pSuperArea = super_area_arr[super_area_index];
            pSuperArea.delete(area_index);
        }

        //------------------------------------------------------------------------------------------
        public void remove_all_areas(TAreaHeap pAreaHeap, int index_target, int index_source)
        {
            TArea pArea = null;
            int area_index = -1;

            if(index_target < 0 || index_source < 0)
            {
                err = 0;
            }

            // Merges source into target: every source area is relinked to index_target and
            // appended to the target, then the source is emptied. E.g. target [1, 2] and source
            // [5] end as [1, 2, 5] and [], with area 5 now pointing to the target.
            TSuperArea pTargetSuperArea = super_area_arr[index_target];
            TSuperArea pSourceSuperArea = super_area_arr[index_source];

            ArrayList<Integer> pListOfSourceAreas = pSourceSuperArea.List_of_areas;

            for(int j = 0; j < pListOfSourceAreas.size(); ++j)
            {
                area_index = pListOfSourceAreas.get(j);
                pArea = pAreaHeap.get_area(area_index);

                pArea.set_index_super_area(index_target);
            }

            pTargetSuperArea.addList(pListOfSourceAreas);

            // Must follow addList, because pListOfSourceAreas is the source's own list and
            // clearing it first would copy nothing; the box and path link are reset too, but the
            // slot still counts in cn_real_super_areas.
            pSourceSuperArea.clear();
        }

        //------------------------------------------------------------------------------------------
        public int getCount()
        {
            // Counts every slot handed out since the last clear, including super areas emptied by
            // remove_all_areas.
            return cn_real_super_areas;
        }
        //------------------------------------------------------------------------------------------
        public TSuperArea get_super_area(int super_area_index)
        {
            return super_area_arr[super_area_index];
        }
        //------------------------------------------------------------------------------------------
        public void set_rating(int super_area_index, int rating)
        {
            TSuperArea pSuperArea = super_area_arr[super_area_index];
        }
    }

    //----------------------------------------------------------------------------------------------
    static public class TPath
    {
        int cn_frames = 0;  // от скольки кадров

        /**
         * Copy of the latest box; null until the first set_last_gabarit after a clear.
         */
        public Rect last_gabarit = null;

        /**
         * System.currentTimeMillis at the first set_last_gabarit after a clear, 0 before that.
         */
        long start_path_tick = 0;

        public int motion_is_detected;

        //------------------------------------------------------------------------------------------
        TPath()
        {
            clear();
        }

        //------------------------------------------------------------------------------------------
        public void clear()
        {
            cn_frames = 0;
            start_path_tick = 0;
            last_gabarit = null;
            motion_is_detected = 0;
        }

        //------------------------------------------------------------------------------------------
        public void set_last_gabarit(Rect gabarit)
        {
            // Copied so later changes to the caller's Rect do not alter the stored box.
            last_gabarit = new Rect(gabarit);

            // The start time is taken only on the first frame, so the duration covers the whole
            // path.
            if(cn_frames == 0)
                start_path_tick = System.currentTimeMillis();

            cn_frames++;
        }

        //------------------------------------------------------------------------------------------
        public void set_motion_detected(int motion_detected)
        {
            this.motion_is_detected = motion_detected;
        }

        //------------------------------------------------------------------------------------------
        public boolean check_duration_is_longer_than(int not_less_than_ms)
        {
            // Before any set_last_gabarit the start is 0, so the difference is the whole
            // System.currentTimeMillis value.
            long real_duration_ms = System.currentTimeMillis() - start_path_tick;
            boolean longer_than = real_duration_ms >= not_less_than_ms ? true : false;

            return longer_than;
        }

        //------------------------------------------------------------------------------------------
        public boolean check_connected_to_Rectangle(Rect rect, int pos_dopusk)
        {
            int razryv0 = 0;
            int razryv1 = 0;
            int razryv2 = 0;
            int razryv3 = 0;

            boolean is_connected = false;

            // With no box yet, a path connects to nothing.
            if (last_gabarit == null)
                return is_connected;

            // A side equal to -10 is skipped and its gap stays 0, which always passes. Example:
            // last_gabarit (0,0,10,10) and rect (13,0,20,10) give gaps 20, 10, -3 and 10, so the
            // path is connected with pos_dopusk 5 and not with 2.
            if(rect.right != -10)
                razryv0 = -(last_gabarit.left - rect.right);   // x2A - x1B
                                                               // если они пересекаются то -(5 - 2) будет минус.
            if(rect.bottom != -10)
                razryv1 = rect.bottom - last_gabarit.top;               // y2B - y1A

            if(rect.left != -10)
                razryv2 = -(rect.left - last_gabarit.right);   // x2B - x1A
                                                               // если они пересекаются - то -(9 - 6) - будет минуc

            if(rect.top != -10)
                razryv3 = last_gabarit.bottom - rect.top;               // y2A - y1B

            // The sign of pos_dopusk is ignored; all four gaps must reach at least the negative of
            // its magnitude.
            int neg_dopusk = -Math.abs(pos_dopusk);   // допуск при котором все хорошо

            if(razryv0 >= neg_dopusk &&
               razryv1 >= neg_dopusk &&
               razryv2 >= neg_dopusk &&
               razryv3 >= neg_dopusk)
            {
                is_connected = true;
            }

            return is_connected;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class TPathHeap  // данные путей
    {
        /**
         * Path indices available to hand out; used_list holds those handed out and not yet freed.
         */
        ArrayList<Integer> free_list = null;
        public ArrayList<Integer> used_list = null;

        int cn_all_paths = 0;
        TPath[] path_arr = null; // создаем в массиве структуры сразу сколько надо, и дальше не расширяем. т.к. при движении или большой яркости точек может быть очень много, но нужно ограничиться

        //------------------------------------------------------------------------------------------
        TPathHeap(int cn_all_paths)
        {
            this.cn_all_paths = cn_all_paths;
            path_arr = new TPath[cn_all_paths];

            for (int cn = 0; cn < cn_all_paths; cn++)
                path_arr[cn] = new TPath();

            free_list = new ArrayList<>();

            // At first every index is free, in ascending order.
            for(int i = 0; i < cn_all_paths; ++i)
                free_list.add(i);

            used_list = new ArrayList<>();
        }

        //------------------------------------------------------------------------------------------
        public int get_next_free_Path_index()
        {
            int free_path_index = -1;
            int i = -1;

            if(free_list.size() > 0)
            {
                // Takes from the end of free_list, so the first call on a new heap returns
                // cn_all_paths - 1; with no free index it returns -1.
                i = free_list.size() - 1;

                free_path_index = free_list.get(i);

                free_list.remove(i);  // удаляем перед использованием
                used_list.add(free_path_index);
            }

            return free_path_index;
        }

        //------------------------------------------------------------------------------------------
        public int free_Path(int path_index)
        {
            // Returns the position the index had in used_list, or -1 if it was not there; the
            // index is added to free_list in either case.
            int j = used_list.indexOf(path_index);

            if(j != -1)
                used_list.remove(j);  // удаляем из used_list

            free_list.add(path_index); // добавляем в free_list

            // Reset so the next user of the slot starts with no frames, no box and no start time.
            path_arr[path_index].clear();

            return j;
        }

        //------------------------------------------------------------------------------------------
        public TPath get_Path(int path_index)
        {
            return path_arr[path_index];
        }
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
} // end of class
