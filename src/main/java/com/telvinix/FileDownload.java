/*
 * Downloads one URL into a local file on a background thread and reports start, progress,
 * completion or error through a DownloadState. The static startDownload methods pick the target
 * file and start the worker, then return at once. The worker probes the server's length and
 * completes at once if an existing non-empty file already matches it. A shorter local file is
 * resumed with a Range request, and any other case downloads from scratch, with optional gzip. The
 * worker and callers share downloaded, contentLength and canceled under mutex, and cancel() stops
 * the worker and waits for it to end.
 */
package com.telvinix;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public final class FileDownload {
	/**
	 * Both timeouts are in milliseconds; a connect timeout reaches the worker as
	 * SocketTimeoutException, and a read timeout is rewrapped in copyInputStream.
	 */
	final static String TAG = "File Download";
	final static int CONNECT_TIMEOUT = 60000;
	final static int READ_TIMEOUT = 60000;
	
	/**
	 * Every callback runs on the worker thread, not on the thread that started the download.
	 */
	public interface DownloadState {
		public void startDownload(long contentSize);
		public void downloadProgress(long downloaded, long contentSize);
		public void downloadComplete();
		public void downloadError(String message);
	}
	
	/**
	 * Guards canceled, downloaded and contentLength, which the worker writes while other threads
	 * read them through the getters.
	 */
	Object mutex = new Object();
	boolean canceled;
	long downloaded;
	long contentLength;
	/**
	 * Volatile because cancel() disconnects it from another thread while the worker may be
	 * replacing it with a new connection.
	 */
	volatile HttpURLConnection conn;
	File targetFile;
	DownloadState state;
	Thread thread;
	
	private FileDownload(DownloadState state) {
		if (state == null)
			throw new NullPointerException();
		this.state = state;
	}
	
	/**
	 * The file at pathToFile becomes the target; targetDir is not used by this path.
	 */
	public static FileDownload startDownload(String link, File targetDir, DownloadState state, boolean compress, String pathToFile) throws IOException {
		FileDownload dl = new FileDownload(state);
		dl.download(link, targetDir, compress, pathToFile);
		return dl;
	}
	
	public static FileDownload startDownload(String link, File targetDir, DownloadState state, boolean compress) throws IOException {
		FileDownload dl = new FileDownload(state);
		dl.download(link, targetDir, compress);
		return dl;
	}
	
	/**
	 * Returns the server-reported length, -1 when the server sends none, and 0 when opening or
	 * connecting throws anything.
	 */
	public static int getFileSize(String link) {
		int size;
		try
		{
			HttpURLConnection conn = openConnection(link);
			size = conn.getContentLength();
			conn.disconnect();
		}
		catch (Throwable ex) {
			size = 0;
		}
		return size;
	}
	
	/**
	 * A second call does nothing. If the worker has not opened a connection yet, disconnect throws
	 * and the catch only logs it. The caller blocks in join until the worker returns.
	 */
	public void cancel() {
		if (!isCanceled()) {
			synchronized (mutex) {
				canceled = true;
			}
			
			try {
				conn.disconnect();
			}
			catch(Exception any){ 
				Log.d(TAG, "Attempt to disconnect has failed.");
			}
			
			// Wakes a worker that a start callback holds in a sleep.
			thread.interrupt();
			try {
				thread.join();
			}
			catch(InterruptedException ex)
			{
			
			}
		}
	}
	
	public File getTargetFile() {
		return targetFile;
	}
	
	public boolean isCanceled() {
		synchronized (mutex) {
			return canceled;
		}
	}
	
	public long getDownloadedLength() {
		synchronized (mutex) {
			return downloaded;
		}
	}
	
	public long getContentLength() {
		synchronized (mutex) {
			return contentLength;
		}
	}
	
	private void download(final String link, File targetDir, final boolean compress, String pathToFile) throws IOException {
		targetFile = new File(pathToFile);
		startThread(link, compress);
	}
	
	/**
	 * The target is named after the text past the last '/'. A name starting with "version" gets
	 * its last character replaced: "version.txt" becomes "version.tx_".
	 */
	private void download(final String link, File targetDir, final boolean compress) throws IOException {
		targetFile = new File(targetDir, link.substring(link.lastIndexOf('/') + 1));
		if (link.substring(link.lastIndexOf('/') + 1).startsWith("version"))
		{
			String name = targetFile.getName();
			targetFile = new File(targetDir, name.substring(0, name.length() - 1) +"_");
		}
		startThread(link, compress);
	}
	
	private void startThread(final String link, final boolean compress) {
		thread = new Thread(new Runnable() {
			public void run() {
				// The thread field is assigned before start() runs, so the worker sees its own
				// Thread here.
				thread.setName("DownloadThread");
				try {
					conn = openConnection(link);
					
					// Disable compression
					conn.setRequestProperty("Accept-Encoding", "identity");
					
					// Reading the length connects this first connection, which is why later
					// requests with different headers need a new one.
					state.startDownload(conn.getContentLength());
					
					if (targetFile.exists() && targetFile.length() > 0) {
						setDownloaded(targetFile.length());
						
						// The local file's length becomes the starting count, and a 4000-byte
						// partial file means downloaded starts at 4000.
						if (getDownloadedLength() > 0) {
							setContentLength(conn.getContentLength());
							conn.disconnect();
							
							// Equal sizes mean the file is already complete, so the worker reports
							// completion without reading any body.
							if (downloaded == contentLength) {
								// File download completed
								state.downloadComplete();
								return;
							}

							// Request headers cannot be changed on a connection that has already
							// connected, so a fresh one is opened for the Range or gzip request.
							conn = openConnection(link);
							
							// Disable compression
							conn.setRequestProperty("Accept-Encoding", "identity");
							
							// Resume the partial download
							if (downloaded < contentLength)
								conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
							else {
								// Local file is not shorter than the remote one; download it again
								setDownloaded(0);
								
								// Enable compression
								if (compress) 
									conn.setRequestProperty("Accept-Encoding", "gzip");
							}
						}
					}
					else {
						// Enable compression
						if (compress) {
							// The uncompressed length is kept from this probe because progress
							// later counts bytes after gunzipping, so the gzip response's own
							// length would not match.
							setContentLength(conn.getContentLength());
							conn.disconnect();
							
							conn = openConnection(link);
							conn.setRequestProperty("Accept-Encoding", "gzip");
						}
						else
							setContentLength(downloaded + conn.getContentLength());
					}
					
					// Download file
					InputStream in = conn.getInputStream();
					// A server that ignores the Range request sends the whole file, which replaces
					// the partial one.
					if (downloaded > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
						setDownloaded(0);
					// The only encoding accepted is gzip; any other non-null encoding fails the
					// download with its name in the message.
					final String encoding = conn.getContentEncoding();
					if (encoding != null) {
						if (encoding.equals("gzip"))
							in = new GZIPInputStream(in);
						else
							throw new Exception("Undefined compression: " + encoding);
					}
					
					copyInputStream(new BufferedInputStream(in));
					
					state.downloadComplete();
				}
				catch (SocketTimeoutException ex) {
					state.downloadError("Connect timeout");
				}
				catch (Exception ex) {
					// After cancel(), the disconnect or the cancel check makes reading fail, and
					// this error is not reported.
					if (!isCanceled())
						state.downloadError(ex.getLocalizedMessage());
				}
				finally {
					// Disconnects whichever connection is current at this point: the probe, the
					// reopened one or the one cancel already closed.
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		thread.start();
	}
	
	private void setDownloaded(long len) {
		synchronized (mutex) {
			downloaded = len;
		}
	}
	
	private void setContentLength(long len) {
		synchronized (mutex) {
			contentLength = len;
		}
	}
	
	/**
	 * Only configures the connection; no network traffic happens until a header, length or stream
	 * is requested.
	 */
	private static HttpURLConnection openConnection(String link) throws IOException {
		URL url = new URL(link);
		
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		
		return conn;
	}
	
	private void copyInputStream(InputStream in) throws IOException {
		// A nonzero count appends to the partial file after a 206 response, and a zero count
		// truncates it.
		FileOutputStream out = new FileOutputStream(targetFile, downloaded != 0);
		
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) >= 0) {
				// Cancellation is checked once per chunk of up to 8192 bytes, so a blocked read
				// ends only through the disconnect.
				if (isCanceled())
					throw new IOException("Canceled");
				setDownloaded(downloaded + len);
				out.write(buf, 0, len);
				// contentLength can be -1 when the server gave no length, so callers must not
				// assume a known total.
				state.downloadProgress(downloaded, contentLength);
			}
		}
		catch (SocketTimeoutException ex) {
			// Read timeouts become a plain IOException so the worker's generic catch reports "Read
			// timeout" instead of the connect-timeout message.
			throw new IOException("Read timeout");
		}
		finally {
			out.close();
		}
	}
}
