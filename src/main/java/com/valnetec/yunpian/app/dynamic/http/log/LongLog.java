/*
 * Wraps Android logging so that text of any length can be written. Each level method checks one
 * shared static switch, cuts the text with split into pieces of at most 3500 characters and logs
 * them in order. Helpers also render an object's fields by reflection and write text to a file on
 * external storage. The level methods and syso log nothing until setLogAllowed(true) is called.
 */
package com.valnetec.yunpian.app.dynamic.http.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 扩展系统的log类，扩展其中应用于无限长字符串的日志输出
 * 
 */
public class LongLog {
	/**
	 * Read by every level method and syso; it starts false, so logging is off by default.
	 */
	private static boolean mIsLogAllowed = false;
	public static void setLogAllowed(final boolean isAllowed)
	{
		LongLog.mIsLogAllowed = isAllowed;
		android.util.Log.w("LongLog", "Long log..."+(isAllowed?"opened":"closed"));
	}
	
	public static boolean isLogAllow()
	{
		return mIsLogAllowed;
	}
	public static void d(String tag, String content)
	{
		if(mIsLogAllowed)
		{
			final List<String> list= split(content, 3500);
			// A single piece keeps the plain tag, and several pieces get tags tag[0], tag[1] and
			// so on, so they can be read back in order.
			if(list.size()==1)android.util.Log.d(tag, list.get(0));
			else
			{
				for(int i=0;i<list.size();i++)
				{
					android.util.Log.d(tag+"["+i+"]", list.get(i));
				}
			}
		}
	}
	public static void i(String tag, String content)
	{
		if(mIsLogAllowed)
		{
			final List<String> list= split(content, 3500);
			if(list.size()==1)android.util.Log.i(tag, list.get(0));
			else
			{
				for(int i=0;i<list.size();i++)
				{
					android.util.Log.i(tag+"["+i+"]", list.get(i));
				}
			}
		}
	}
	public static void v(String tag, String content)
	{
		if(mIsLogAllowed)
		{
			final List<String> list= split(content, 3500);
			if(list.size()==1)android.util.Log.v(tag, list.get(0));
			else
			{
				for(int i=0;i<list.size();i++)
				{
					android.util.Log.v(tag+"["+i+"]", list.get(i));
				}
			}
		}
	}
	public static void w(String tag, String content)
	{
		if(mIsLogAllowed)
		{
			final List<String> list= split(content, 3500);
			if(list.size()==1)android.util.Log.w(tag, list.get(0));
			else
			{
				for(int i=0;i<list.size();i++)
				{
					android.util.Log.w(tag+"["+i+"]", list.get(i));
				}
			}
		}
	}
	public static void e(String tag, String content)
	{
		if(mIsLogAllowed)
		{
			final List<String> list= split(content, 3500);
			if(list.size()==1)android.util.Log.e(tag, list.get(0));
			else
			{
				for(int i=0;i<list.size();i++)
				{
					android.util.Log.e(tag+"["+i+"]", list.get(i));
				}
			}
		}
	}
	
	/**
	 * 输出到控制台
	 */
	public static void syso(String tag, String content)
	{
		if(mIsLogAllowed)
		{
			final List<String> list= split(content, 3500);
			if(list.size()==1)
			{
				System.out.println(list.get(0));
			}
			else
			{
				for(int i=0;i<list.size();i++)
				{
					System.out.println("Long log>"+tag+"["+i+"]"+"\n"+list.get(i));
				}
			}
		}
	}
	
	/**
	 * Cuts content into pieces of peace characters after removing every newline. A null value
	 * gives the single piece "null", and an empty string gives one marker piece. With peace 3500
	 * and 8000 characters, the loop takes 0-3500 and 3500-7000 and stops at i 7000, since
	 * 7000+3500 passes 8000; the tail 7000-8000 is then added. At exactly 7000 characters the tail
	 * is empty and skipped, giving two pieces.
	 */
	public static List<String> split(String content, int peace) {
		List<String> list = new ArrayList<String>();
		int i = 0;
		peace = peace > 0 ? peace : 0;
		if (content == null) {
			list.add("null");
		} else if (content.length() == 0) {
			list.add("[empty string,length 0]");
		} else {
			content=content.replaceAll("\n", "");
			while (i + peace - content.length() <= 0) {
				final String s = content.substring(i, i + peace);
				list.add(s);
				i += peace;
			}
			final String s = content.substring(i, content.length());
			if (s.length() > 0)
				list.add(s);
		}
		return list;
	}
	
	/**
	 * Lists only the fields declared by the object's own class, not inherited ones, as
	 * ["name":value] pairs. A field that can't be read is skipped after its stack trace is
	 * printed.
	 */
	public static String getObjectString(Object object){
		StringBuilder builder = new StringBuilder();
		if(object!=null){
			Field[] fields = object.getClass().getDeclaredFields();
			for(Field field : fields){
				field.setAccessible(true);
				try {
					builder.append("[\""+field.getName()+"\":"+field.get(object)+"]");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}else{
			builder.append("null");
		}
		return builder.toString();
	}
	
	public static void file(String tag,String content){
		try {
			File rootFile = Environment.getExternalStorageDirectory();
			if(rootFile!=null){
				d("OOOOO", "file log start");
				File file = new File(rootFile,"log.txt");
				// FileOutputStream without append replaces log.txt on each call, so the file holds
				// only the last content written. Any failure is printed and swallowed.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
				try {
					writer.write(content);
					writer.flush();
				} finally {
					writer.close();
				}
				d("OOOOO", "file log succeed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
