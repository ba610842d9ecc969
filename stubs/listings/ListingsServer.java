/*
 * Stand-in for the listings web server that Utility.URL names, which can't be had here. It runs on
 * the JDK's own HTTP server on a free loopback port and answers the app's requests, each on one
 * line, from listings.txt beside it, the request and the clock: now.php, channel.php, program.php,
 * search.php, CC/version.txt, CC/data.txt, and the programs' images. Runs and tests point
 * Utility.URL at url().
 */
package listings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListingsServer {

	static final File DIR = new File("stubs/listings");

	/** The published database version and file (settings). */
	public int version = 1;
	public File database = new File("src/main/assets/data.db.sqlite");

	private final List<Channel> channels = new ArrayList<Channel>();
	private final HttpServer server;

	private final SimpleDateFormat dateQuery = new SimpleDateFormat("MMddyy");
	private final SimpleDateFormat dateOut = new SimpleDateFormat("EEE dd MMM", new Locale("es"));

	static class Channel {
		int id;
		String name;
		List<Program> programs = new ArrayList<Program>();
	}

	static class Program {
		Channel channel;
		int id;
		int start;
		int end;
		String name;
		String description;
		boolean image;
	}

	public ListingsServer() throws IOException {
		Channel channel = null;
		for (String line : Files.readAllLines(new File(DIR, "listings.txt").toPath())) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#")) {
				continue;
			} else if (f.length == 2) {
				channel = new Channel();
				channel.id = Integer.parseInt(f[0]);
				channel.name = f[1];
				channels.add(channel);
			} else {
				Program program = new Program();
				program.channel = channel;
				program.id = Integer.parseInt(f[0]);
				program.start = minutes(f[1]);
				program.end = 24 * 60;
				program.name = f[2];
				program.description = f[3];
				program.image = "1".equals(f[4]);
				if (!channel.programs.isEmpty()) {
					channel.programs.get(channel.programs.size() - 1).end = program.start;
				}
				channel.programs.add(program);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		int status = 200;
		try {
			if (path.equals("/now.php")) {
				body = text(now());
			} else if (path.equals("/channel.php")) {
				body = text(channel(Integer.parseInt(query.get("c")), query.get("d")));
			} else if (path.equals("/program.php")) {
				body = text(program(Integer.parseInt(query.get("p"))));
			} else if (path.equals("/search.php")) {
				body = text(search(query.get("q")));
			} else if (path.endsWith("/version.txt")) {
				body = text(String.valueOf(version));
			} else if (path.endsWith("/data.txt")) {
				body = Files.readAllBytes(database.toPath());
			} else if (path.startsWith("/img/")) {
				// Not image/png: on the JVM URL.getContent() turns an image type into an
				// ImageProducer, where Android hands the app the stream that it reads.
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				body = Files.readAllBytes(new File(DIR, "image.png").toPath());
			} else {
				status = 404;
				body = text("not found");
			}
		} catch (Exception e) {
			status = 500;
			body = text(String.valueOf(e));
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** What airs now on every channel, with how much of it has gone by. */
	private String now() throws Exception {
		Calendar calendar = Calendar.getInstance();
		int now = minutes(calendar);
		JSONArray array = new JSONArray();
		for (Channel channel : channels) {
			for (Program program : channel.programs) {
				if (program.start <= now && now < program.end) {
					JSONObject object = times(program, new JSONObject()
							.put("channelId", String.valueOf(channel.id))
							.put("name", program.name));
					array.put(object.put("progress", (now - program.start) * 100 / (program.end - program.start)));
				}
			}
		}
		return array.toString();
	}

	/** A channel's programs on the day given as MMddyy. */
	private String channel(int id, String day) throws Exception {
		String date = dateOut.format(dateQuery.parse(day));
		JSONArray array = new JSONArray();
		for (Channel channel : channels) {
			if (channel.id == id) {
				for (Program program : channel.programs) {
					array.put(times(program, new JSONObject()
							.put("id", String.valueOf(program.id))
							.put("name", program.name)
							.put("date", date)));
				}
			}
		}
		return new JSONObject().put("programs", array).toString();
	}

	private String program(int id) throws Exception {
		for (Channel channel : channels) {
			for (Program program : channel.programs) {
				if (program.id == id) {
					return new JSONObject().put("result", true)
							.put("description", program.description)
							.put("image", program.image ? url() + "img/" + id + ".png" : "").toString();
				}
			}
		}
		return new JSONObject().put("result", false).toString();
	}

	/** The next airing of each program whose name holds the text: today if it has not begun, else tomorrow. */
	private String search(String text) throws Exception {
		Calendar calendar = Calendar.getInstance();
		int now = minutes(calendar);
		Date today = calendar.getTime();
		calendar.add(Calendar.DATE, 1);
		Date tomorrow = calendar.getTime();
		JSONArray array = new JSONArray();
		for (Channel channel : channels) {
			for (Program program : channel.programs) {
				if (program.name.toLowerCase().contains(text.toLowerCase())) {
					Date day = program.start > now ? today : tomorrow;
					array.put(times(program, new JSONObject()
							.put("idC", String.valueOf(channel.id))
							.put("nameC", channel.name)
							.put("id", String.valueOf(program.id))
							.put("name", program.name)
							.put("date", dateOut.format(day))
							.put("date2", dateQuery.format(day))));
				}
			}
		}
		return array.toString();
	}

	private static JSONObject times(Program program, JSONObject object) throws Exception {
		return object.put("sTime", time(program.start)).put("eTime", time(program.end % (24 * 60)));
	}

	private static int minutes(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	private static int minutes(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	private static String time(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] f = pair.split("=", 2);
				map.put(f[0], f.length > 1 ? URLDecoder.decode(f[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}
}
