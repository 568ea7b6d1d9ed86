/*
 * Downloads a URL into external storage with resume support and reports through native callbacks.
 * DownloadFile creates a downloader whose download method starts a DownloadTask thread. That
 * thread probes the size and decides whether an existing partial file can be resumed by comparing
 * the Last-Modified header with a sidecar .txt record. It then starts a FileDownloadThread to
 * write the remaining byte range, and polls its counters about once a second to report progress
 * and speed. Errors reach ResponeError directly or through onError.
 */
package com.evrifen.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	
	/**
	 * These codes go to ResponeError, but the size probe can also report a negated HTTP status or
	 * the raw content length instead.
	 */
	public static int ErrorCodeNoFile = -1;
	public static int ErrorCodeNoConnectFailed = 1;
	public static int ErrorCodeNoSDCARD = 3;
	public static int ErrorCodeNoSpace = 4;
	public static int ErrorCodeUnKnow = 999;
	
	
	long startTime;
	
	//download
	private long downloadedSize= 0;
	/**
	 * lastDownload is the byte count already on disk when resuming, and downloadedSize is the
	 * count received in this session; progress adds the two.
	 */
	private long lastDownload= 0;
	/**
	 * Holds the content length, or the negated HTTP status when the probe fails.
	 */
	private long fileSize = 0;
	
	//File save path
	String downloadDir = Environment.getExternalStorageDirectory()+"/";
	DownloadTask downloadTask = null;
	
	//check 
	private boolean isError = false;
	
	
	private native static void DownloadProgress(float progress, float speedKBperSec);
	private native static void ResponeError(int errorCode);
	private native static void ResponeFileSize(int size);
	
	
	public static void DownloadFile(String url,String saveName)
	{
		System.out.print("sddddd");
		Log.d("download", "url:"+ url);
		Log.d("download", "savename:"+ saveName);
		FileDownloader fl = new FileDownloader();
		fl.download(url, saveName);
	}
	
	/**
	 * Marks the error, reports the code to native code, then tries to stop the task.
	 */
	public void onError(int code)
	{
		Log.d("download", "onError: "+ code);
		isError = true;
		ResponeError(code);
		stop();
	}
	
	public void stop()
	{	
		Log.d("download", "stop");

		if(downloadTask!=null)
		{
			downloadTask.stop();
			downloadTask = null;
		}
			
	}
	
	public FileDownloader()
	{
		
	}
	
	/**
	 * Creates the save directory if needed and returns right away; all network work runs on the
	 * new thread.
	 */
	public void download(String downloadUrl, String fileName)
	{		
		Log.d("download", "SD Card:"+ downloadDir);
		File file = new File(downloadDir);
		if(!file.exists())
		{			
			file.mkdirs();  
		}
		
		(new DownloadTask(downloadUrl, downloadDir + fileName)).start();

	}
	
	public class DownloadTask extends Thread
	{
		String urlStr;
		String filePath;
		String threadNo;
		FileDownloadThread fdt;
		
		public DownloadTask(String urlStr, String filePath)
		{
			this.urlStr = urlStr;
			this.filePath = filePath;			
			Log.d("download", "download  url: "+urlStr);
			Log.d("download", "save name:" + filePath);
	
		}
		
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(urlStr);			
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();		
				if( conn == null)
				{
					ResponeError(ErrorCodeNoConnectFailed);
					Log.d("download", "\u8115\u5362\u9646\u812b\u8122\u6402\u63b3\u813a");
					return;
				}
				// The timeout must be set here, because getResponseCode on the next line is what
				// opens the connection.
				conn.setConnectTimeout(3 * 1000);
				
				// A status other than 200 or 206 is stored negated: for example, 404 becomes -404
				// and is reported by ResponeError(-404) below. An unknown length of -1 or a zero
				// length is reported the same way.
				int stateCode = conn.getResponseCode();
				if( stateCode != HttpURLConnection.HTTP_OK && stateCode != HttpURLConnection.HTTP_PARTIAL)
				{
					Log.d("download", "Error Code:"+stateCode);
					fileSize = -stateCode;
				}
				else if(stateCode >= 400){
					Log.d("download", "Error Code:"+stateCode);
					fileSize = -stateCode;
				}
				else{					
					fileSize = conn.getContentLength();
				}
				
				Log.d("download", "fileSize:"+ fileSize);
				Log.d("download", "ResponseMessage:"+ conn.getResponseMessage());
				Log.d("download", "IfModifiedSince:"+ conn.getIfModifiedSince());
				Log.d("download", "fileSize:"+ fileSize);
				String lastModified = conn.getHeaderField("Last-Modified");
				Log.d("download", "Last-Modified:"+ lastModified);
				conn.disconnect();
				
				if(fileSize <= 0)
				{
					ResponeError((int)fileSize);
					return;
				}
					
				
				ResponeFileSize((int)fileSize);		
				// The record sits beside the save directory under the file's base name plus
				// ".txt"; for example, ".../game.zip" gives downloadDir + "game.zip.txt".
				String  fileModifyTimeRecord=  downloadDir + filePath.substring(filePath.lastIndexOf("/")+1)+".txt";
				Log.d("download", "fileModifyTimeRecord="+fileModifyTimeRecord);

				File file = new File(filePath);
				
				boolean needRecordVer = true;
				 // A file at least fileSize long counts as complete: full progress is reported and
				 // nothing is downloaded. A shorter file is resumed only if the record's first
				 // line equals Last-Modified ignoring case. For example, with 3 MB of a 10 MB file
				 // on disk and a matching header, the download resumes at offset 3 MB. Otherwise
				 // the file is deleted and the download restarts from 0.
				 if(file!= null && file.exists() && file.isFile()) 
				 {
					 downloadedSize = 0;
					 lastDownload = file.length();
					if (lastDownload >=fileSize) {
						DownloadProgress(1f,0);
						return;
					} else {
						Log.d("download", "exist file size:" + lastDownload);
						File orf = new File(fileModifyTimeRecord);
						String oldVer = null;
						if (orf != null && orf.exists() && orf.isFile()) {
							FileReader fr = new FileReader(orf);
							BufferedReader bfr = new BufferedReader(fr);
							oldVer = bfr.readLine();

							bfr.close();
							fr.close();
						}
						Log.d("download", "oldVer=" + oldVer);
						if (oldVer != null
								&& oldVer.equalsIgnoreCase(lastModified)) {
							needRecordVer = false;
						} else {
							lastDownload = 0;
							Log.d("download",
									"delete file--->>>>>>\u8def\u9541\u8126\u5e3d\u811d\u6885\u812b\u8128\u8128\u813c\u8d42\u811b\u62e2\u5362\u9732\u964b\u811d\u7164\u812a\u812d\u811f\u63b3\u788c\u811b\u8127\u8117\u812d\u8134");
							file.delete();							
							file = new File(filePath);
						}
					}
				}
				// The record is written for a fresh download. With no Last-Modified header, an
				// empty string is stored, and it never matches the null header next time, so a
				// partial file is always discarded.
				if (needRecordVer) {
					FileWriter fw = new FileWriter(fileModifyTimeRecord);
					fw.write(lastModified != null ? lastModified : "");
					fw.close();
				}
				
				Log.d("download", "start download at:" + downloadedSize);
				
				// The worker writes from the resume offset up to fileSize.
				fdt= new FileDownloadThread(url, file, lastDownload, fileSize);
					
				fdt.start();
				
				boolean finished = false;
				isError = false;
				int updateTime=1;//since last download;
				// Speed is the number of new bytes since the last poll divided by 1024, with
				// updateTime fixed at 1 to match the one-second sleep; for example, 512000 new
				// bytes gives 500 KB/s.
				while(!finished)
				{
					Log.d("download", "check");
					if (fdt.isErrored()) {
						isError = true;
						Log.d("download", "\u6d93\u5b2d\u6d47\u5bee\u509a\u7236!");
						break;
					}
					// finished is read before reporting, so the final progress is still sent once
					// before the loop ends.
					finished = fdt.isFinished();
					
					//get download
					float speed = (fdt.getDownloadSize()-downloadedSize)*1f/1024f/updateTime;
					downloadedSize = fdt.getDownloadSize();
					long total = lastDownload + downloadedSize;
					float progress = total*1f / fileSize;
					Log.d("download", "progress :" + progress*100f + "% ("+total*1.0/1024.0/1024.0+" / " + fileSize*1.0/1024.0/1024.0 + ") ("+ speed + "kb/s)");

					DownloadProgress(progress, speed);

					if(progress >=1)
					{
						Log.d("download", "download finished!");
					}
					
					Thread.sleep(1000);
				}	
				
				
				Log.d("download", "--->end");	
				
			}catch (Exception e) {
				Log.d("download", "Exception~~~" + e.getLocalizedMessage());
				e.printStackTrace();
				onError(ErrorCodeUnKnow);
			}			
			
		}
		
	}
	
	class FileDownloadThread extends Thread{

		private static final int BUFFER_SIZE=1024;
		private URL url;
		private File file;
	    private long startPosition;
	    private long endPosition;
	    
	    private boolean finished = false;	    
	    private int downloadSize = 0;
	    private boolean errored = false;
	    
	    RandomAccessFile fos = null;
	    
		public FileDownloadThread(URL url,File file,long startPosition, long endPosition){
			this.url = url;
			this.file = file;
			this.startPosition = startPosition;
			this.endPosition = endPosition;
		}
		
		
		/**
		 * Writes go through this synchronized method on the shared RandomAccessFile, which must
		 * already be opened by run.
		 */
		public synchronized   int write(byte[] buff, int start, int length) throws IOException{
			fos.write(buff, start, length);
			return length;
		}
		public void run(){			
			byte[] buf = new byte[BUFFER_SIZE];
			try {
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(10 * 1000);				
				con.setAllowUserInteraction(true);
				Log.d("download", "---> startPosition="+ startPosition+", endPosition="+ endPosition);
				// Seeking to startPosition makes resumed bytes land directly after the bytes
				// already on disk.
				con.setRequestProperty("Range", "bytes=" + startPosition + "-"+ endPosition);
			
				fos = new RandomAccessFile(file, "rw");
				fos.seek(startPosition);
				
				InputStream is = con.getInputStream();
				// Reads continue until startPosition reaches endPosition. A read that returns no
				// bytes before then raises IOException, which lands in the catch below.
				while(startPosition < endPosition && !finished)
				{
					int length = is.read(buf);
					if(length<=0)
						throw new IOException("connection closed at " + startPosition + " of " + endPosition);
					length = write(buf, 0,length);
					startPosition += length;
					downloadSize += length;
					
					if(startPosition == endPosition){
						finished = true;
					}
				}
				Log.d("download", "4---finished");
				finished = true;				
				fos.close();
				fos = null;
				con.disconnect();
			} catch (IOException e) {
				// only counts as an error when the range was not fully written
				errored = (startPosition != endPosition);
				try {
					if (fos != null) fos.close();
				} catch (IOException ce) {}
				fos = null;
				e.printStackTrace();
				Log.d("download IOException", "FileDownloadThread getMessage:"+ e.getMessage());
				Log.d("download IOException", "FileDownloadThread getLocalizedMessage:"+ e.getLocalizedMessage());
				onError(ErrorCodeUnKnow);
			}			
		}
		
		/**
		 * These getters are polled from the DownloadTask thread; downloadSize counts only bytes
		 * written by this worker.
		 */
		public boolean isErrored()
		{
			return errored;
		}
		
		public boolean isFinished()
		{
			return this.finished;
		}
		public int getDownloadSize()
		{
			return this.downloadSize;
		}		
	}	

}
