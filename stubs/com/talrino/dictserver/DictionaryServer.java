// Stand-in for the dictionary server of DictionaryDownloader (the address in the pref "dict_server"):
// on loopback it lists and serves the .dic and .dbvocab files of one folder and keeps the crash
// reports it is sent in that folder's reports.txt.
package com.talrino.dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class DictionaryServer
{
	private final File folder;
	private HttpServer server;

	public DictionaryServer(File folder)
	{
		this.folder = folder;
	}

	/** Starts on a free loopback port and stops by itself after lifetimeMs; returns the address. */
	public String start(long lifetimeMs) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		Thread timer = new Thread(() -> {
			try {
				Thread.sleep(lifetimeMs);
			} catch (InterruptedException e) {
			}
			stop();
		});
		timer.setDaemon(true);
		timer.start();
		InetSocketAddress a = server.getAddress();
		return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
	}

	public synchronized void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** GET /lang lists the language's files, GET /lang/name sends one, POST /report keeps a report. */
	private void handle(HttpExchange x) throws IOException
	{
		String[] path = x.getRequestURI().getPath().substring(1).split("/");
		byte[] body = null;
		if ("POST".equals(x.getRequestMethod()) && path.length == 1 && "report".equals(path[0])) {
			try (OutputStream out = new FileOutputStream(new File(folder, "reports.txt"), true)) {
				out.write(x.getRequestBody().readAllBytes());
				out.write('\n');
			}
			body = new byte[0];
		} else if (path.length == 1) {
			StringBuilder names = new StringBuilder();
			File[] files = folder.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (isDictionary(files[i].getName(), path[0]))
					names.append(files[i].getName()).append('\n');
			body = names.toString().getBytes("UTF-8");
		} else if (path.length == 2 && isDictionary(path[1], path[0]) && new File(folder, path[1]).isFile())
			body = Files.readAllBytes(new File(folder, path[1]).toPath());
		x.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0)
			x.getResponseBody().write(body);
		x.close();
	}

	private static boolean isDictionary(String name, String lang)
	{
		return (name.startsWith(lang + "_") || name.startsWith(lang + "-")) && (name.endsWith(".dic") || name.endsWith(".dbvocab"));
	}
}
