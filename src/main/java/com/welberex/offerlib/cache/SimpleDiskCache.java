/*
 * Stores each key's bytes as the single value of a DiskLruCache entry and reads them back as
 * bitmaps. Each Snapshot opened here is closed before the method returns. A write is committed
 * only after the whole stream is copied, and is aborted on an IOException.
 */
package com.welberex.offerlib.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of downloaded images over {@link DiskLruCache}, one value per key.
 */
public final class SimpleDiskCache {
	private final DiskLruCache diskLruCache;

	private SimpleDiskCache(File dir, int appVersion, long maxSize) throws IOException {
		// A value count of 1 gives each entry one stream, index 0, which put and getBitmap use.
		diskLruCache = DiskLruCache.open(dir, appVersion, 1, maxSize);
	}

	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		return new SimpleDiskCache(dir, appVersion, maxSize);
	}

	public boolean contains(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
		if (snapshot == null) {
			return false;
		}
		// Only presence matters, and closing releases the snapshot's open stream.
		snapshot.close();
		return true;
	}

	public void remove(String key) throws IOException {
		diskLruCache.remove(key);
	}

	public void put(String key, InputStream is) throws IOException {
		DiskLruCache.Editor editor = diskLruCache.edit(key);
		if (editor == null) {
			// Another thread is writing the same entry.
			return;
		}
		try {
			OutputStream out = editor.newOutputStream(0);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = is.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			// Commits only after the output is closed, so the entry never holds a partial copy.
			editor.commit();
		} catch (IOException e) {
			// Aborting discards this edit and leaves any earlier value for the key in place; the
			// caller still gets the exception.
			editor.abort();
			throw e;
		}
	}

	public BitmapEntry getBitmap(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
		if (snapshot == null) {
			return null;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			// decodeStream gives null for bytes it cannot decode, which the caller sees as null,
			// just like a missing key.
			return bitmap == null ? null : new BitmapEntry(bitmap);
		} finally {
			snapshot.close();
		}
	}

	public static final class BitmapEntry {
		private final Bitmap bitmap;

		BitmapEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
