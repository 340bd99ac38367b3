// Stand-in for the print server: another program, reached over http, that commands printers.
// The viewer's Print command (IronCityPrint) asks its printer-list script for the printers and
// sends each job to its print script. This stand-in keeps the jobs in a folder instead of
// printing them.
//
// Start:  java -cp target/classes printserver.PrintServer PORT FOLDER PRINTER...
//   e.g.  java -cp target/classes printserver.PrintServer 8631 /tmp/printjobs "Lab 1" "Fax:fax=on"
// Each PRINTER is a name, with ":fax=on" appended for a fax; the first is the default.
// Scripts (any path prefix): GET .../printers answers "default=NAME" and one "name=NAME[:fax=on]"
// line per printer. GET or POST .../print?printer=NAME[&startpage=&endpage=][&shrink=on]
// [&faxnum=&fine=on][&source=URL] takes the document from source= (fetched here) or from the
// POST body, writes it to FOLDER/job-N.pdf and the options to FOLDER/job-N.properties, answers 200.
package printserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

public class PrintServer {
	private final File folder;
	private final Vector printers = new Vector();	// "NAME" or "NAME:fax=on"
	private int nextJob = 1;

	public static void main(String[] args) throws Exception {
		// At least one printer is needed, because printerList reads the first as the default.
		if (args.length < 3) {
			System.err.println("usage: PrintServer PORT FOLDER PRINTER... (PRINTER is NAME or NAME:fax=on; the first is the default)");
			System.exit(2);
		}
		PrintServer ps = new PrintServer(new File(args[1]));
		for (int i = 2; i < args.length; i++)
			ps.printers.add(args[i]);
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				ps.handle(ex);
			}
		});
		// No executor is set, so the JDK runs handlers one at a time on its own thread; nextJob
		// needs no locking.
		http.start();
		System.out.println("print server on port " + http.getAddress().getPort() + ", jobs in " + ps.folder);
	}

	PrintServer(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			// Matching on the path's end lets any prefix reach a script, e.g. /cgi/printers.
			if (path.endsWith("/printers"))
				reply(ex, 200, printerList());
			else if (path.endsWith("/print"))
				print(ex);
			else
				reply(ex, 404, "No such script");
		} catch (Exception e) {
			// This fails if the headers were already sent; it is ignored so close still runs.
			try { reply(ex, 500, String.valueOf(e)); } catch (Exception e2) {}
		} finally {
			ex.close();
		}
	}

	private String printerList() {
		StringBuilder sb = new StringBuilder("default=" + name((String) printers.elementAt(0)) + "\n");
		for (int i = 0; i < printers.size(); i++)
			sb.append("name=").append(printers.elementAt(i)).append('\n');
		return sb.toString();
	}

	private static String name(String printer) {
		int colon = printer.indexOf(':');
		return colon < 0 ? printer : printer.substring(0, colon);
	}

	private void print(HttpExchange ex) throws Exception {
		Properties opts = new Properties();
		// The raw query is split before decoding, so an encoded & or = stays inside its value. A
		// pair with no = or an empty key is dropped.
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					opts.setProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		String printer = opts.getProperty("printer");
		boolean known = false;
		for (int i = 0; i < printers.size(); i++)
			known |= name((String) printers.elementAt(i)).equals(printer);
		if (!known) {
			reply(ex, 404, "No such printer: " + printer);
			return;
		}
		byte[] doc;
		String source = opts.getProperty("source");
		if (source != null) {
			try {
				InputStream in = new URL(source).openStream();
				try {
					doc = in.readAllBytes();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				reply(ex, 502, "Cannot fetch " + source + ": " + e);
				return;
			}
		} else {
			InputStream in = ex.getRequestBody();
			try {
				doc = in.readAllBytes();
			} finally {
				in.close();
			}
			// A missing header is stored as the text "null".
			opts.setProperty("content-type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		}
		// An empty upload or an empty fetched document are both refused.
		if (doc.length == 0) {
			reply(ex, 400, "No document");
			return;
		}
		opts.setProperty("method", ex.getRequestMethod());
		opts.setProperty("length", Integer.toString(doc.length));
		File job;
		// Existing files are skipped, so a restart on the same folder overwrites no job.
		while ((job = new File(folder, "job-" + nextJob + ".pdf")).exists())
			nextJob++;
		Files.write(job.toPath(), doc);
		OutputStream os = new FileOutputStream(new File(folder, "job-" + nextJob + ".properties"));
		try {
			opts.store(os, "print job " + nextJob);
		} finally {
			os.close();
		}
		System.out.println("job " + nextJob + " for " + printer + ": " + doc.length + " bytes");
		reply(ex, 200, "job " + nextJob + " queued on " + printer + "\n");
	}

	/** The JDK server fixes the status line's reason phrase, so an error's message goes in the body. */
	private static void reply(HttpExchange ex, int code, String text) throws Exception {
		byte[] b = (text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		// The length is known, so the response has a fixed length and the body must be exactly b.
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}
}
