/*
 * Keeps two running counters through a single static Logs instance, each paired with a file in
 * sd_folder. create_IfCan runs once until destroy_IfCan clears the instance. For each file, it
 * loads the file's length into the counter and deletes it, or creates the file and zeroes the
 * counter if it is absent. save and save2 add signed amounts and clamp at zero. Past MAX_cur_val
 * they write the counter and a value derived from it, then reset the counter to zero.
 * destroy_IfCan writes both counters unconditionally.
 */
package net.zenlalix.encoder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Logs
{
public Logs()
{
me = this;
}


public static void create_IfCan(String sd_folder_in, String file_name_in, String s_Sep)
{
if (me != null)
	return;

new Logs();

sd_folder = sd_folder_in;
// With "log" and ".bin" the files are "log.bin" and "log2.bin".
file_name = file_name_in + s_Sep;
file_name2 = file_name_in + "2" + s_Sep;

me.on_create();
me.on_create2();
}


private void on_create()
{
try
	{
	File l_file = new File(sd_folder, file_name);

	if (l_file.exists())
		{
		// The counter starts from the file's byte length, for example 16 after save_to_file wrote
		// two longs.
		cur_val = l_file.length();
		l_file.delete();
		}
	else
		{
		cur_val = 0;
		l_file.createNewFile();
		}
	}
catch (Exception ex)
	{
	}
}


private void on_create2()
{
try
	{
	File l_file = new File(sd_folder, file_name2);

	if (l_file.exists())
		{
		cur_val2 = l_file.length();
		l_file.delete();
		}
	else
		{
		cur_val2 = 0;
		l_file.createNewFile();
		}
	}
catch (Exception ex)
	{
	}
}


public static void save(int val)
{
if (me == null)
	return;

me.do_save(val);
}


public static void save2(int val)
{
if (me == null)
	return;

me.do_save2(val);
}


private void do_save(int val)
{
// A call arriving while busy is set is dropped, not queued.
if (busy)
	return;

try
	{
	busy = true;

	cur_val = cur_val + val;

	if (cur_val < 0)
		cur_val = 0;

	// Example: cur_val 3997999 plus 5 gives 3998004, which exceeds 3998000, so the value is
	// written and the counter restarts at 0.
	if (cur_val > MAX_cur_val)
		{
		save_to_file();
		cur_val = 0;
		}
	}
catch (Exception ex)
	{
	}

busy = false;
}


private void do_save2(int val)
{
if (busy2)
	return;

try
	{
	busy2 = true;

	cur_val2 = cur_val2 + val;

	if (cur_val2 < 0)
		cur_val2 = 0;

	if (cur_val2 > MAX_cur_val)
		{
		save_to_file2();
		cur_val2 = 0;
		}
	}
catch (Exception ex)
	{
	}

busy2 = false;
}


/**
 * Flushes and closes the data stream before the file stream, each in its own try so one failure
 * does not skip the other.
 */
private void close_streams(FileOutputStream fileout_str, DataOutputStream mdburw_data_dos)
{
if (mdburw_data_dos != null)
	{
	try
		{
		mdburw_data_dos.flush();
		mdburw_data_dos.close();
		}
	catch (Exception ex)
		{
		}
	}

if (fileout_str != null)
	{
	try
		{
		fileout_str.close();
		}
	catch (Exception ex)
		{
		}
	}
}


private void save_to_file()
{
FileOutputStream l_fileout_str = null;
DataOutputStream l_datahas = null;

try
	{
	File l_file = new File(sd_folder, file_name);
	// FileOutputStream truncates, so the file holds only the latest two longs.
	l_fileout_str = new FileOutputStream(l_file);
	}
catch (Exception ex)
	{
	close_streams(l_fileout_str, l_datahas);
	return;
	}

try
	{
	l_datahas = new DataOutputStream(l_fileout_str);
	l_datahas.writeLong(cur_val);
	// For a counter of 10 this writes 10 then 21; save_to_file2 writes 10 then 32.
	l_datahas.writeLong(cur_val * 2 + 1);
	}
catch (Exception ex)
	{
	}

close_streams(l_fileout_str, l_datahas);
}


private void save_to_file2()
{
FileOutputStream l_fileout_str = null;
DataOutputStream l_datahas = null;

try
	{
	File l_file = new File(sd_folder, file_name2);
	l_fileout_str = new FileOutputStream(l_file);
	}
catch (Exception ex)
	{
	close_streams(l_fileout_str, l_datahas);
	return;
	}

try
	{
	l_datahas = new DataOutputStream(l_fileout_str);
	l_datahas.writeLong(cur_val2);
	l_datahas.writeLong(cur_val2 * 3 + 2);
	}
catch (Exception ex)
	{
	}

close_streams(l_fileout_str, l_datahas);
}


public static void destroy_IfCan()
{
if (me != null)
	{
	me.save_to_file();
	me.save_to_file2();
	me = null;
	}
}


// VARIABLES
boolean busy = false;
boolean busy2 = false;
public static Logs me;
static long MAX_cur_val = 3998000;
static String sd_folder, file_name, file_name2;
static long cur_val, cur_val2;
}
