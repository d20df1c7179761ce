/*
 * Copies a finished photo or video from a local path into a document-provider folder on a
 * background thread, then reports completion through a runnable and the camera's on_film_created
 * callback. copy_to_sd_card snapshots its arguments into a fresh EncoderU whose thread runs
 * exec_copy_to_sd_card. That method waits before copying films, makes up to two attempts through
 * do_copy_to_sd_card and then notifies. The remaining methods build a date-and-time string with
 * two-digit hour, minute and second parts.
 */
package net.zenlalix.encoder;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import za.za.core.MU;
import za.za.core.V;

public class EncoderU
{
EncoderClass encoderClass;


public EncoderU(Context cont, EncoderClass EncoderClass)
{
this.mcontext = cont;

this.encoderClass = EncoderClass;
}


/**
 * The copy runs on a background thread that reads the fields of its own EncoderU, so a later call
 * does not change what a copy still in progress uses.
 */
public void copy_to_sd_card(String sub_folder_for_camera, final String src_path, final String mp4_really, final String file_name_really, Runnable reset_runn, int it_exit, int what_reason, int leng_film_sec, String ext)
{
final EncoderU copy = new EncoderU(mcontext, encoderClass);
copy.sub_folder_for_camera = sub_folder_for_camera;
copy.file_name_really = file_name_really;
copy.src_path = src_path;
copy.reset_runn = reset_runn;

copy.it_exit = it_exit;

copy.what_reason = what_reason;

copy.leng_film_sec = leng_film_sec;

copy.ext = ext;

try
	{
	Thread copy_thread = new Thread()
		{
		@Override
		public void run()
			{
			copy.exec_copy_to_sd_card(src_path, file_name_really);
			}
		};

	copy_thread.start();
	}
catch (Exception ex)
	{
	// Failure to start the thread is not reported to the caller; only the static err, shared by
	// every instance, is set.
	err = 0;
	}
}


private void exec_copy_to_sd_card(String src_path, String file_name_really) // выполняет функцию копирования фото или видео файла
{
boolean b = false;

int one_sec_mls = 1000;

try
	{
	// Any extension other than V.JPEG_EXT, compared case-insensitively, is handled as a film.
	boolean is_film = !ext.equalsIgnoreCase(V.JPEG_EXT);

	if (is_film)
		{
		// With it_exit 1 the wait before copying a film grows from 1000 to 1800 ms.
		if (it_exit == 1)
			one_sec_mls = 1800;

		MU.sleep(one_sec_mls);
		}

	FileInputStream fin_evo = new FileInputStream(src_path);
	b = do_copy_to_sd_card(fin_evo, file_name_really, one_sec_mls);

	// The second attempt opens a new FileInputStream because the first may be partly read; films
	// wait 3 s before it.
	if (!b)
		{
		// повторная попытка копирования
		if (is_film)
			MU.sleep(3000);

		fin_evo = new FileInputStream(src_path);

		do_copy_to_sd_card(fin_evo, file_name_really, one_sec_mls);
		}

	// These run after the attempts whatever their result, but an exception, such as a missing
	// src_path making FileInputStream throw, skips them.
	if (reset_runn != null)
		reset_runn.run(); // по завершении

	if (encoderClass.camera != null)
		encoderClass.camera.on_film_created(src_path, true, it_exit, what_reason, leng_film_sec, ext);
	}
	catch (Exception ex)
	{
	}
}


private boolean do_copy_to_sd_card(FileInputStream fin_evo, String file_name_really, int one_sec_mls)
{
boolean b = false;

OutputStream out = null;

try
	{
	ContentResolver my_cont_r = mcontext.getContentResolver();

	String mime = DocumClass.MI_MP4;

	if (ext.equalsIgnoreCase(V.JPEG_EXT))
		mime = DocumClass.MI_JPEG;

	// A null result from DocumClass.get_file means no target exists, so nothing is copied and
	// false is returned.
	DocumentFile room = DocumClass.get_file(mcontext, sub_folder_for_camera, file_name_really, mime);

	if (room == null)
		{
		EncoderU.err = 0;

		return false;
		}

	Uri uri = room.getUri();
	out = my_cont_r.openOutputStream(uri);
	}
catch (Exception ex)
	{
	EncoderU.s_err = ex.toString();
	out = null;
	}

// Copying happens only when both streams exist, so b stays false if opening the output failed.
if (out != null && fin_evo != null)
	{
	try
		{
		b = MU.copy_stream(fin_evo, out);
		}
	catch (Exception ex)
		{
		EncoderU.err = 0;
		}
	}
else
	{
	EncoderU.err = 0;
	}

return b;
}


/**
 * Returns 0 both for a missing file, because File.length gives 0, and when an exception is thrown.
 */
public long get_size_of_file(String path)
{
try
	{
	return new File(path).length();
	}
catch (Exception ex)
	{
	return 0L;
	}
}


/**
 * Pads one-digit values to two and appends add: 7 with "h " gives "07h ". A negative value such as
 * -5 is already two characters, so it stays "-5".
 */
private String get_symbols(int fValue, String add)
{
String result = String.valueOf(fValue);

try
	{
	result = String.valueOf(fValue);

	if (result.length() < 2)
		{
		result = "0" + result;
		}
	}
catch (Exception ex)
	{
	}

if (!MU.S_empty(add))
	result += add;

return result;
}


/**
 * Formats the current time with the pattern V.My_DateFormat and appends add. If formatting throws,
 * only add is returned.
 */
private String get_calendar_date(String add)
{
String result = "";

try
	{
	Calendar myCal = Calendar.getInstance();
	SimpleDateFormat evo_date_format = new SimpleDateFormat(V.My_DateFormat);
	long now_lg = myCal.getTimeInMillis();
	myCal.setTimeInMillis(now_lg);

	if (now_lg >= 0)
		result = evo_date_format.format(myCal.getTime());
	}
catch (Exception ex)
	{
	}

if (!MU.S_empty(add))
	result += add;

return result;
}


/**
 * s starts as the millisecond time plus one. It is kept only if building the date string throws;
 * otherwise the result is the date, two spaces, then for example "09h 05m 03s".
 */
public String get_stroka_of_datetime()
{
String s = "";
long lg = System.currentTimeMillis();
lg += 1;
s += lg;

try
	{
	String s_date = get_calendar_date("  " + convert_time_to_stroka());
	s = s_date;
	}
catch (Exception ex)
	{
	}

return s;
}


public String convert_time_to_stroka()
{
Time t = new Time();

try
	{
	t.setToNow();
	}
catch (Exception ex)
	{
	}

String s1 = get_symbols(t.hour, "h ");
String s2 = get_symbols(t.minute, "m ");
String s3 = get_symbols(t.second, "s");
String result = s1 + s2 + s3;

return result;
}


// VARIABLES
Context mcontext;
String file_name_really;
String sub_folder_for_camera;
String src_path;
Runnable reset_runn;
int it_exit = 0;
int what_reason = 0;
int leng_film_sec;
String ext = "";
static int err;
static String s_err = "";
}
