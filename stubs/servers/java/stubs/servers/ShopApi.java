/*
 * Stand-in for the shop's API at https://shop.example/ (customrest/index/...) and its hosted checkout pages, written
 * from the app's callers (LocalCartActivity.PlaceOrderTask, EditorOrderFragment, EditorWebViewActivity). Designs and
 * orders are kept in memory, per JVM.
 *   POST customrest/index/createCustomProductForMobileAppversion1 (multipart: one file part = the design, text parts
 *        kept with it; "productId" = the app's local id, "name", "price", "qty" are used by orders)
 *        -> {"status":"success","product_id":"<server id>","preview_url":"https://shop.example/media/custom/<id>.png"}
 *   POST customrest/index/addProduct (the 14 text parts of PlaceOrderTask)
 *        -> {"status":"success","product":{"order_id":..,"redirect_url":"https://shop.example/checkout/onepage/?order=<id>"}}
 *           or {"status":"failure","message":"missing: ..."} when a field that an order needs is empty or "INVALID"
 *   POST customrest/index/getOrderdetailMobileAppversion1 (orderId, or emailId) -> JSON array of orders, [] if none
 *   GET  checkout/onepage/?order=<id> -> checkout page; its links: checkout/onepage/success/?order=<id> (marks the
 *        order paid) and checkout/onepage/failure/?order=<id>
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves every path through one synchronized handle method, which dispatches on path and method.
 * POST calls are first parsed by readMultipart into text fields plus at most one file part.
 * createProduct stores that file as a design; addProduct checks the fields and builds an order
 * whose items are found again through design(). The stored order objects are shared: findOrders
 * returns them, and the checkout pages change their order_status in place. The design and order
 * lists and the two id counters are the only state, and they live as long as the handler.
 */
final class ShopApi implements HttpHandler {

	/**
	 * This prefix is used only to build the preview and redirect URLs handed back; handle matches
	 * paths alone, so the host is never checked.
	 */
	static final String BASE = "https://shop.example/";
	/**
	 * addProduct needs each of these to be present, non-blank and not "INVALID"; lName, street0,
	 * region and country are optional and copied as they are, so a missing one becomes JSON null
	 * through Gson's addProperty.
	 */
	private static final String[] ORDER_FIELDS = {"emailId", "fName", "street1", "city", "postcode", "mobileNo",
			"productId", "paymentmethod"};

	/** An uploaded design: its text parts and its image. */
	private static final class Design {
		/**
		 * id stays null until createProduct stores the design; readMultipart fills only image and
		 * type.
		 */
		String id;
		Map<String, String> fields;
		byte[] image;
		String type;
	}

	/**
	 * Both lists only grow. Lookups in design() and findOrders walk them from the end, so the
	 * latest match wins.
	 */
	private final List<Design> designs = new ArrayList<>();
	private final List<JsonObject> orders = new ArrayList<>();
	/**
	 * The first design gets id 5001 and the first order 100000001; a counter moves only when a
	 * call succeeds, under the lock of handle.
	 */
	private int nextDesign = 5001;
	private int nextOrder = 100000001;

	/**
	 * synchronized puts all exchanges under one lock over the lists and counters, whatever
	 * executor the server runs them on.
	 */
	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		// The order id is taken only when the query starts with "order=" and runs to its end:
		// "order=100000001" gives "100000001", while "x=1&order=5" gives "", which matches no
		// order.
		String order = query != null && query.startsWith("order=") ? query.substring(6) : "";
		// Every POST here is parsed as multipart before the call name is checked, so an unknown
		// call still reads the whole body before its 404.
		if (path.startsWith("/customrest/index/") && "POST".equals(ex.getRequestMethod())) {
			Map<String, String> fields = new LinkedHashMap<>();
			Design upload = readMultipart(ex, fields);
			String call = path.substring("/customrest/index/".length());
			if (call.equals("createCustomProductForMobileAppversion1")) {
				json(ex, createProduct(fields, upload));
			} else if (call.equals("addProduct")) {
				json(ex, addProduct(fields).toString());
			} else if (call.equals("getOrderdetailMobileAppversion1")) {
				json(ex, findOrders(fields).toString());
			} else {
				StubServers.send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.startsWith("/media/custom/")) {
			// "/media/custom/5001.png" gives "5001". Because design() also matches a local
			// productId, a URL built from the app's local id is served too.
			Design d = design(path.substring("/media/custom/".length()).replace(".png", ""));
			if (d == null) {
				StubServers.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				// The image goes out with its part's own content type, even though the URL ends in
				// .png.
				StubServers.send(ex, 200, d.type, d.image);
			}
		} else if (path.startsWith("/checkout/onepage") && order(order) != null) {
			JsonObject o = order(order);
			String page;
			// The status is set on every visit, with no check of the current one, so opening
			// failure after success turns a processing order into canceled.
			if (path.startsWith("/checkout/onepage/success")) {
				o.addProperty("order_status", "processing");
				page = "<h1>Thank you for your purchase!</h1><p>Your order # is " + order + ".</p>";
			} else if (path.startsWith("/checkout/onepage/failure")) {
				o.addProperty("order_status", "canceled");
				page = "<h1>The order was not completed.</h1>";
			} else {
				// payment_title can be read as a string because addProduct refuses a blank payment
				// method; two items at 150 give "2 item(s), total Rs. 300.00".
				page = "<h1>Checkout</h1><p>Order # " + order + ", " + o.getAsJsonArray("product_list").size()
						+ " item(s), total Rs. " + o.get("grand_total").getAsString() + ", payment: "
						+ o.get("payment_title").getAsString() + "</p><p><a href=\"/checkout/onepage/success/?order="
						+ order + "\">Place Order</a> <a href=\"/checkout/onepage/failure/?order=" + order
						+ "\">Cancel</a></p>";
			}
			StubServers.send(ex, 200, "text/html; charset=utf-8",
					("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			StubServers.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String createProduct(Map<String, String> fields, Design upload) {
		JsonObject answer = new JsonObject();
		// upload is null when the request had no boundary or no file part; an empty file part is
		// refused as well, and json still answers with status 200.
		if (upload == null || upload.image.length == 0) {
			answer.addProperty("status", "failure");
			answer.addProperty("message", "no design uploaded");
			return answer.toString();
		}
		// The id is taken only once the upload is accepted, so a refused upload uses up no number.
		upload.id = String.valueOf(nextDesign++);
		// The text parts, including the app's local "productId", "price", "qty" and "name", are
		// kept so that addProduct can find and price this design later.
		upload.fields = fields;
		designs.add(upload);
		answer.addProperty("status", "success");
		answer.addProperty("product_id", upload.id);
		answer.addProperty("preview_url", BASE + "media/custom/" + upload.id + ".png");
		return answer.toString();
	}

	private JsonObject addProduct(Map<String, String> fields) {
		JsonObject answer = new JsonObject();
		StringBuilder missing = new StringBuilder();
		for (String name : ORDER_FIELDS) {
			String value = fields.get(name);
			// "INVALID" counts as missing, just as blank does; missing names are listed in
			// ORDER_FIELDS order, such as "missing: city, postcode".
			if (value == null || value.trim().isEmpty() || value.equals("INVALID")) {
				missing.append(missing.length() == 0 ? "" : ", ").append(name);
			}
		}
		if (missing.length() > 0) {
			answer.addProperty("status", "failure");
			answer.addProperty("message", "missing: " + missing);
			return answer;
		}
		String id = String.valueOf(nextOrder++);
		JsonArray products = new JsonArray();
		double total = 0;
		// productId may list several ids separated by commas, each trimmed and looked up as a
		// server or local id. Example: a design with price "150" and qty "2", plus an unknown id,
		// gives a total of 300.0; the unknown one gets price 0, qty 1, name "Product <id>" and an
		// empty image_url.
		for (String productId : fields.get("productId").split(",")) {
			Design d = design(productId.trim());
			JsonObject p = new JsonObject();
			double price = d == null ? 0 : number(d.fields.get("price"), 0);
			// A fractional qty is cut down by the cast: "2.7" becomes 2.
			int qty = d == null ? 1 : (int) number(d.fields.get("qty"), 1);
			p.addProperty("product_id", productId.trim());
			p.addProperty("name", d != null && d.fields.containsKey("name") ? d.fields.get("name") : "Product " + productId.trim());
			p.addProperty("price", price);
			p.addProperty("qty", qty);
			p.addProperty("image_url", d == null ? "" : BASE + "media/custom/" + d.id + ".png");
			products.add(p);
			total += price * qty;
		}
		JsonObject address = new JsonObject();
		address.addProperty("firstname", fields.get("fName"));
		address.addProperty("lastname", fields.get("lName"));
		String street0 = fields.get("street0");
		// "Flat 2" and "Main Road" give "Flat 2, Main Road"; with no street0 only street1 is left.
		address.addProperty("street", (street0 == null || street0.isEmpty() ? "" : street0 + ", ") + fields.get("street1"));
		address.addProperty("city", fields.get("city"));
		address.addProperty("region", fields.get("region"));
		address.addProperty("postcode", fields.get("postcode"));
		address.addProperty("country_id", fields.get("country"));
		address.addProperty("telephone", fields.get("mobileNo"));
		JsonArray addresses = new JsonArray();
		addresses.add(address);
		JsonObject o = new JsonObject();
		o.addProperty("order_id", id);
		o.addProperty("email", fields.get("emailId"));
		// The date is formatted in the JVM's default time zone.
		o.addProperty("order_date", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new Date()));
		o.addProperty("order_status", "pending");
		o.addProperty("payment_title", fields.get("paymentmethod"));
		o.add("shipping_address", addresses);
		o.add("product_list", products);
		// Both totals get the same two-decimal string, 300.0 giving "300.00"; no coupon or
		// discount changes them, and total_price keeps the raw double.
		String money = String.format(Locale.US, "%.2f", total);
		o.addProperty("sub_total", money);
		o.addProperty("grand_total", money);
		o.addProperty("coupon_code", "");
		o.addProperty("coupon_description", "");
		o.addProperty("discount_amount", "0.00");
		o.addProperty("total_price", total);
		// This object is the one later returned by findOrders and changed by the checkout pages,
		// so status changes show up in later lookups.
		orders.add(o);
		JsonObject product = new JsonObject();
		product.addProperty("order_id", id);
		product.addProperty("redirect_url", BASE + "checkout/onepage/?order=" + id);
		answer.addProperty("status", "success");
		answer.add("product", product);
		return answer;
	}

	/** The order of the posted orderId, else the orders of the posted emailId, newest first. */
	private JsonArray findOrders(Map<String, String> fields) {
		JsonArray found = new JsonArray();
		String orderId = fields.get("orderId");
		String email = fields.get("emailId");
		// The loop walks backwards for newest first. A posted orderId wins over emailId, so an
		// orderId that matches nothing gives [] even when the email would match; the email compare
		// ignores case and trims only the posted value.
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i);
			boolean match = orderId != null ? o.get("order_id").getAsString().equals(orderId.trim())
					: email != null && o.get("email").getAsString().equalsIgnoreCase(email.trim());
			if (match) {
				found.add(o);
			}
		}
		return found;
	}

	/**
	 * Matches the id exactly, with no trim, and returns the stored object itself, so changes to it
	 * persist.
	 */
	private JsonObject order(String id) {
		for (JsonObject o : orders) {
			if (o.get("order_id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The design with this server id, or with this local productId posted at its upload (the latest one). */
	private Design design(String id) {
		// Server ids and local productIds are checked in the same pass, so whichever matching
		// upload came last is returned; d.fields is never null here, since createProduct sets it
		// before storing.
		for (int i = designs.size() - 1; i >= 0; i--) {
			Design d = designs.get(i);
			if (d.id.equals(id) || id.equals(d.fields.get("productId"))) {
				return d;
			}
		}
		return null;
	}

	/**
	 * A missing or unparsable value falls back: a price of "abc" counts as 0.
	 */
	private static double number(String s, double otherwise) {
		try {
			return s == null ? otherwise : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * The status is always 200, failures included; success or failure is carried in the JSON body.
	 */
	private static void json(HttpExchange ex, String body) throws IOException {
		StubServers.send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads a multipart/form-data body: text parts into fields; the first file part is returned as a Design. */
	private static Design readMultipart(HttpExchange ex, Map<String, String> fields) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		// The body is read before any check, so the request stream is drained even when it is not
		// multipart.
		byte[] body = readAll(ex.getRequestBody());
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		// The boundary ends at the next ";" and loses its quotes: a header ending in
		// boundary="abc"; x=y gives abc.
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps each character to one byte, so searching for the delimiter lines up with
		// the raw body bytes.
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Design file = null;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			// The closing delimiter, the boundary followed by "--", ends parsing.
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			// A part with no blank line before the next delimiter, or a last part with no
			// delimiter after it, stops parsing; parts read before it are kept.
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			// The content runs from after the blank line to two bytes before the next delimiter,
			// dropping the CRLF in front of it; Math.max keeps the range from going negative when
			// the content is empty.
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			String name = param(headers, "name");
			// A filename makes this a file part even when it also has a name; only the first file
			// part is kept, and later ones go nowhere, not even into fields.
			if (param(headers, "filename") != null) {
				if (file == null) {
					file = new Design();
					file.image = content;
					String partType = header(headers, "Content-Type");
					file.type = partType == null ? "image/png" : partType;
				}
			} else if (name != null) {
				// A repeated field name keeps its last value.
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return file;
	}

	private static String param(String headers, String key) {
		String lower = headers.toLowerCase(Locale.US);
		// The leading "; " keeps "name" from matching inside "filename"; a value without quotes
		// gives null.
		int i = lower.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		// This skips "; ", "=" and the quote: for "name" the value starts 8 characters after i.
		int from = i + key.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static String header(String headers, String name) {
		for (String line : headers.split("\r\n")) {
			// The header name matches case-insensitively, and the value after the colon is
			// trimmed.
			if (line.toLowerCase(Locale.US).startsWith(name.toLowerCase(Locale.US) + ":")) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return null;
	}

	/**
	 * A plain byte-by-byte search that gives -1 when the pattern is absent or longer than what is
	 * left of the data.
	 */
	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// The loop stops once read returns -1 at end of stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
