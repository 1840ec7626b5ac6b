/*
 * Finds out whether a dictionary for a language is installed or offered by the server named in the
 * dict_server pref, downloads it, and posts crash reports to that server. getDictionaryState
 * answers at once from installed files and a per-language cache of server file names. It fills
 * that cache, and with download fetches the files, in a BackgroundTask. When the task finishes,
 * message 16777221 is posted so the rows ask again. All network work is skipped while dict_server
 * is empty.
 */
package com.talrino.JbakKeyboare;

import android.widget.Toast;

import com.talrino.util.DebugLog;
import com.talrino.util.HandlerRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads dictionaries (.dic and .dbvocab) from the dictionary server whose address is the pref
 * "dict_server" (none when unset) into the dictionaries folder, and reports crashes to it.
 * The server answers GET <address>/<lang> with the file names for the language, one a line,
 * GET <address>/<lang>/<name> with the file, and takes POST <address>/report.
 */
final class DictionaryDownloader
{
	private static DictionaryDownloader instance;
	/** The server's file names by language, once asked */
	private HashMap<String, ArrayList<String>> available = new HashMap<String, ArrayList<String>>();

	static DictionaryDownloader getInstance()
	{
		if (instance == null)
			instance = new DictionaryDownloader();
		return instance;
	}

	private static String server()
	{
		String address = AppPrefs.getOrOpenPrefs().getString("dict_server", "");
		// An empty pref turns into null, which every caller treats as "no server".
		return address.length() == 0 ? null : address;
	}

	/**
	 * @return 1 when a dictionary for lang is there, 2 when the server offers one, else 0. Asks the
	 * server in the background the first time, and with download fetches the files; then the
	 * settings rows are redrawn (message 16777221).
	 */
	final int getDictionaryState(final boolean download, final String lang)
	{
		File folder = new File(KeyboardUtils.getKeyboardDirectory(), "dict");
		// A file counts for lang when its name starts with it, so "en" matches both "en.dic" and
		// "en_GB.dbvocab".
		File[] installed = folder.exists() ? KeyboardUtils.listFilesWithSuffix(folder, ".dic", ".dbvocab") : null;
		for (int i = 0; installed != null && i < installed.length; i++)
			if (installed[i].getName().startsWith(lang))
				return 1;
		final String server = server();
		if (server == null)
			return 0;
		ArrayList<String> files = available.get(lang);
		// Without download the server is asked only until the names are cached, but each call with
		// download starts a new task.
		if (files == null || download)
		{
			new BackgroundTask() {
				@Override
				public void doWork() {
					try {
						// Cached names are reused, and an empty list caches like any other, so the
						// server is not asked again for that language.
						ArrayList<String> names = available.get(lang);
						if (names == null)
							names = list(server + "/" + lang);
						available.put(lang, names);
						if (download)
							for (String name : names)
								fetch(server + "/" + lang + "/" + name, new File(folder, name));
					} catch (Exception e) {
						// The exception is rethrown so that the task's error is set when
						// onFinished runs.
						throw new RuntimeException(e);
					}
				}

				@Override
				protected void onFinished(Void result) {
					super.onFinished(result);
					// The redraw message is posted on success and on failure alike; the toast
					// appears only for a failed download.
					HandlerRegistry.post(16777221, 0);
					if (error != null && download)
						Toast.makeText(App.getContext(), App.getStr(R.string.downloadError), Toast.LENGTH_LONG).show();
				}
			}.start();
		}
		// The answer comes from the cache as it was before the task started, so the first call for
		// a language returns 0 until the redraw asks again.
		return files != null && !files.isEmpty() ? 2 : 0;
	}

	private static ArrayList<String> list(String url) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// Any answer other than 200 gives an empty list.
		if (http.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;)
				if (line.trim().length() > 0 && line.indexOf('/') < 0)
					names.add(line.trim());
			in.close();
		}
		http.disconnect();
		return names;
	}

	/** Writes to a temporary file first, so a failed download leaves nothing behind */
	private static void fetch(String url, File target) throws Exception
	{
		target.getParentFile().mkdirs();
		File part = new File(target.getPath() + ".part");
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": " + http.getResponseCode());
			InputStream in = http.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			// The target appears only through the rename; an error before it leaves no target, and
			// the finally block deletes any partial file.
			if (!part.renameTo(target))
				throw new IOException("rename " + part);
		} finally {
			part.delete();
			http.disconnect();
		}
	}

	/** Sends the stack trace to the server, waiting at most 2 s */
	static void reportError(Throwable error)
	{
		final String server = server();
		if (server == null)
			return;
		// The trace is built on the calling thread before the sender starts.
		final String text = DebugLog.stackTraceOf(error);
		Thread sender = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection http = (HttpURLConnection) new URL(server + "/report").openConnection();
					http.setDoOutput(true);
					OutputStream out = http.getOutputStream();
					out.write(text.getBytes("UTF-8"));
					out.close();
					http.getResponseCode();
					http.disconnect();
				} catch (Throwable t) {
					// Send failures are only printed and never reach the caller.
					t.printStackTrace();
				}
			}
		};
		sender.start();
		try {
			// The caller waits up to 2000 ms for the send, and an interrupt just ends the wait.
			sender.join(2000);
		} catch (InterruptedException e) {
		}
	}
}
