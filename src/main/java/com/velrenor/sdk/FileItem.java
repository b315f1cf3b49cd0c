/*
 * One file entry, the element type of the array DoyogLibGetAllFiles takes.
 */
package com.velrenor.sdk;

public class FileItem  
{
	 public String filename;
	 public String create_time;
	 public String full_filename;
	 public int    filesize;
	 public int    filetype;	
	 
}
