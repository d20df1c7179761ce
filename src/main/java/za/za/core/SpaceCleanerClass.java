/*
 * Keeps free space on the recording storage above a floor by deleting recordings on a private
 * HandlerThread. check_space posts a job that measures free megabytes, either through the granted
 * document tree or through a folder path. When the result is below 60 MB, the job deletes up to
 * three entries from the end of the V.MP4_EXT file list and always keeps the first two. It stores
 * its outcome in the static cn_files_deleted and then runs the caller's callback on that same
 * background thread. The constructor starts the thread and do_free stops it; after do_free,
 * check_space posts nothing.
 */
package za.za.core;

import am.am.archive.Externalstorage;
import am.am.archive.MyFilesApp;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;

import java.io.FileDescriptor;
import java.util.List;

public class SpaceCleanerClass
{

    int min_leave_in_SDcard_mb=60;
    static int free_mb;
    /**
     * A float, so the division in get_free_mem is done in floating point before truncation to int.
     */
    static float MEGABYTE = 1024L * 1024L;
    /**
     * The first two list entries are never deleted, and at most cn_need_delete_in_time entries are
     * removed per check.
     */
    static int Garanted_records_in_list=2;
	static int cn_need_delete_in_time=3;
	static int err;

	/**
	 * Holds 1 when a check found space below the floor, whether or not anything was deleted, and 0
	 * otherwise. Written on the background thread and reset by the constructor.
	 */
	public static int cn_files_deleted;
	
	Context mcontext;
	
	HandlerThread mBackgroundThread=null;
    Handler mBackgroundHandler=null;
    
    boolean yes_destroy=false;
    
    String sd_folder;
    
    public SpaceCleanerClass(Context _mcontext)
    {
    	mcontext=_mcontext;
    	cn_files_deleted=0;
    	
    	startBackgroundThread();
    }
    
    public void do_free()
    {
    	// Set before the thread stops, so check_space no longer posts to a handler that is about
    	// to be cleared.
    	yes_destroy=true;
    	stopBackgroundThread();
    }
    
    private void stopBackgroundThread() 
    {
    	if(mBackgroundThread==null)  return;
    	
    	// quitSafely lets messages already due run, and join blocks the caller until the thread
    	// ends. A check in progress, including its callback, therefore finishes before do_free
    	// returns.
    	mBackgroundThread.quitSafely();
        try 
        {
            mBackgroundThread.join();
        } 
        catch (Exception e) {}
    	
        mBackgroundThread = null;
        mBackgroundHandler = null;
         
    }
    
    private void startBackgroundThread() 
    {
    	
    	try
    	{
        	mBackgroundThread = new HandlerThread(System.currentTimeMillis()+"");
	    	
	    	
	        mBackgroundThread.start();
	        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    	}
    	catch(Exception e) {err=0;}	
        
    }
    
    /**
     * Returns free megabytes, or -1 on an outer failure. Example: 25600 available blocks of 4096
     * bytes make 104857600 bytes, which is 100 MB. A failure inside the document-tree branch
     * also returns -1.
     */
    public static int get_free_mem(Context mcontext, String sd_folder, int externalstorage_folder_exists)
    {
    	long num=0;
    	long size=0;  
    	
    	int res=-1;

    	try
    	{
    		// With 1, free space is read from the root of the Externalstorage.sd_card_uri tree and
    		// sd_folder is ignored; otherwise the folder path is measured with StatFs.
    		if(externalstorage_folder_exists==1)
    		{
                Uri  fileUri= DocumentsContract.buildDocumentUriUsingTree(Externalstorage.sd_card_uri,
                        DocumentsContract.getTreeDocumentId(Externalstorage.sd_card_uri));


				try
				{
					ContentResolver resolver = mcontext.getContentResolver();

					ParcelFileDescriptor readOnlyParcelFileDescriptor
							= resolver.openFileDescriptor(fileUri, "r");

					// A null descriptor leaves num and size at 0, so the result is 0 MB rather
					// than -1.
					if(readOnlyParcelFileDescriptor!=null )
					{
						final FileDescriptor fd = readOnlyParcelFileDescriptor.getFileDescriptor();

						StructStatVfs stat = Os.fstatvfs(fd);
						size = stat.f_bsize;

						// f_bavail counts the blocks free for unprivileged use, not every free
						// block.
						num = stat.f_bavail;
						readOnlyParcelFileDescriptor.close();
					}
				}
				catch (Exception e) {err=0; return -1;}


    		}
    		else
    		{
		    	StatFs stat = new StatFs(sd_folder); 
		    	num = stat.getAvailableBlocks();
		    	size = stat.getBlockSize();
    		}
    	
	    	// The product is taken in long, so large volumes do not overflow int before the
	    	// division.
	    	long i=num*size;	    	   	
	    	res=(int)(i/MEGABYTE); 
    	}
    	catch (Exception e) {}
    	
    	
    	
    	return res;
    }
    
	public void check_space(String sd_folder, String sub_folder_for_camera,
										int externalstorage_folder_exists, Runnable callback_runn) 
	{
		try
		{
			 Space_Handler handle = new Space_Handler(sd_folder, sub_folder_for_camera,
													externalstorage_folder_exists ,callback_runn);
			
			 // Requests made after do_free or without a thread are dropped silently, and their
			 // callback never runs.
			 if(!(mBackgroundHandler==null || yes_destroy)) mBackgroundHandler.post(handle);
			 
		}
		catch (Exception e) {}
	}

	/**
	 * Holds one request's arguments, so the background thread works on the values that were given
	 * to check_space.
	 */
	private class Space_Handler implements Runnable 
	{
		
		String sd_folder, sub_folder_for_camera;
		int externalstorage_folder_exists;
		
		Runnable callback_runn;
		
		Space_Handler(String sd_folder, String sub_folder_for_camera, 
								int externalstorage_folder_exists, Runnable callback_runn)
		{
			this.sd_folder=sd_folder;
			this.sub_folder_for_camera=sub_folder_for_camera; 
			this.callback_runn=callback_runn;
			this.externalstorage_folder_exists=externalstorage_folder_exists;
		}
		
		@Override
		public void run() 
		{
			try
			{
				// An exception here skips the callback and leaves cn_files_deleted at its previous
				// value.
				cn_files_deleted=exec_check_space();
			
				if(callback_runn!=null)
				callback_runn.run();
			}
			catch (Exception e) {err=0;}
			
		}

		private int exec_check_space() 
		{
			free_mb=get_free_mem(mcontext, sd_folder, externalstorage_folder_exists);
			
			if(free_mb<0) return 0;
			if(free_mb>=min_leave_in_SDcard_mb) return 0;
					
			// low on space: delete the last files of the list, keeping the guaranteed ones
			List<MyFilesApp.File_Info_Class> file_info_list = MyFilesApp.get_file_list_(mcontext, sd_folder, sub_folder_for_camera, V.MP4_EXT, true, externalstorage_folder_exists);
					
			int cn_in_list=file_info_list.size();
			// With two or fewer entries nothing can be deleted, but the result still reports a
			// low-space check.
			if(cn_in_list<=Garanted_records_in_list) return 1;
						
			int end_index=cn_in_list-1;
			// With 10 entries, indices 9, 8 and 7 are deleted. With 4 entries the start of 1 is
			// raised to 2, so 3 and 2 go. With 3 entries only index 2 goes.
			int start_index=cn_in_list-cn_need_delete_in_time;	 
			
			if(start_index<Garanted_records_in_list) start_index=Garanted_records_in_list;			
				
			MyFilesApp.File_Info_Class finfo;
			String fpat;
								
			for(int i=end_index; i>=start_index; i--)
			{
				if(i<0) continue;
								
				finfo=file_info_list.get(i);
				if(finfo==null) continue;			
				fpat=finfo.full_path;
				MyFilesApp.delete_file(mcontext, fpat);
			}
						
			return 1;		
		}
			
	}
	
	

}
