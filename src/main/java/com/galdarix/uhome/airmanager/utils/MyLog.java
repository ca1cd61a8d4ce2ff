/*
 * Captures the device's logcat output into a cache file and reads it back as text. startTrace runs
 * the single shared LOGTask on a new thread, which clears the logcat buffer, starts "logcat -v
 * time" and buffers its output in memory. stopTrace clears the task's flag and destroys the logcat
 * process, ending the read loop. Only then is the buffer written to LOG_PATH, replacing any
 * earlier file, and readfile returns that file decoded as UTF-8.
 */
package com.galdarix.uhome.airmanager.utils;

import android.util.Log;

import com.galdarix.uhome.airmanager.AirBoxApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MyLog {
	private static String LOG_TAG = "MyLog";
	private static LOGTask mTask = new LOGTask();

	private static String LOG_PATH = null;

	static {
		// Resolved once at class load from the application instance's cache directory, so
		// AirBoxApplication must already exist when MyLog is first used.
		LOG_PATH = AirBoxApplication.getInstance().getCacheDir()
				.getAbsolutePath() + "/atrace.log";
	}

	public synchronized static void startTrace() {
		new Thread(mTask).start();
	}

	public synchronized static void stopTrace() {
		mTask.stop();
	}

	/**
	 * Returns null when the file does not exist or reading throws before decoding; the file is
	 * read in 2 KB chunks into memory.
	 */
	public static String readfile() {
		String s = null;
		File file = new File(LOG_PATH);
		if (file.exists()) {
			FileInputStream fis = null;
			ByteArrayOutputStream bos = null;
			int KBUFFER_SIZE = 2 * 1024;
			byte[] data = null;
			try {
				try {
					data = new byte[KBUFFER_SIZE];
					bos = new ByteArrayOutputStream();
					int size = 0;
					fis = new FileInputStream(file);
					while ((size = fis.read(data, 0, KBUFFER_SIZE)) != -1) {
						bos.write(data, 0, size);
					}
					s = bos.toString("UTF-8");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return s;
	}

	private static class LOGTask implements Runnable {
		/**
		 * Volatile because stop() runs on the caller's thread while run() reads these on the trace
		 * thread.
		 */
		volatile Process process;
		volatile boolean isRun = true;

		static final String CLEAR[] = { "logcat", "-c" };
		static final String LOG_CMD[] = { "logcat", "-v", "time" };

		public void run() {
			try {
				this.isRun = true;
				// clear the existing logcat buffer before capturing
				Process clear = Runtime.getRuntime().exec(CLEAR);
				clear.waitFor();
				clear.destroy();
				Log.d(LOG_TAG, "----------- trace log start ------------");
				Process p = Runtime.getRuntime().exec(LOG_CMD);
				process = p;
				// Covers stop() being called before process was assigned: its destroy saw null, so
				// the new process is destroyed here.
				if (!this.isRun) {
					p.destroy();
				}
				int nlen = 0;
				int KBUFFER_SIZE = 2 * 1024;
				byte data[] = null;
				// Initial capacity is 2048 * 1024 bytes, about 2 MB, to limit regrowth; the buffer
				// still grows past it.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						KBUFFER_SIZE * 1024);
				DataInputStream dis = new DataInputStream(
						p.getInputStream());

				data = new byte[KBUFFER_SIZE];

				// collect output until the stream ends or stop() is called
				try {
					while ((nlen = dis.read(data, 0, KBUFFER_SIZE)) != -1) {
						// Checked after each read returns, so a chunk read after stop() is dropped
						// rather than saved.
						if (!this.isRun)
							break;
						baos.write(data, 0, nlen);
					}
				} catch (IOException e) {
					// destroying the process in stop() may end the read with an error
					e.printStackTrace();
				}
				// Written only once capture ends, so until then readfile returns the previous
				// capture.
				writefile(baos.toByteArray());
				baos.close();
				dis.close();
				p.destroy();
				process = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void stop() {
			isRun = false;
			if (process != null) {
				process.destroy();
				process = null;
			}
		}

		public void writefile(byte[] data) {
			File file = new File(LOG_PATH);
			// Deleted first so the new capture replaces the old file rather than mixing with it.
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				System.gc();
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		public void writefile(String content) {
			try {
				writefile(content.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

}
