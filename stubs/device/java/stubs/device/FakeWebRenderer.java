/*
 * Stand-in for the device's web renderer: Robolectric's WebView keeps the URL that the app asks it to load but loads
 * nothing. This fetches that page from its server (the stub servers), hands the page's start and finish to the app's
 * WebViewClient as a renderer would, keeps the page's text and links, and follows a link as a tap on it would
 * (through the client's shouldOverrideUrlLoading). Test scope: used by the runner (Device) and the tests.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FakeWebRenderer {

	private static final Pattern LINK = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);
	private static final Map<WebView, String> shownUrl = new WeakHashMap<>();
	private static final Map<WebView, String> shownPage = new WeakHashMap<>();

	private FakeWebRenderer() {
	}

	/** Loads the page the view was last asked for, unless it shows it already; true when it loaded one. */
	public static boolean render(WebView view) throws IOException {
		String url = shadowOf(view).getLastLoadedUrl();
		if (url == null || url.equals(shownUrl.get(view))) {
			return false;
		}
		shownUrl.put(view, url);
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client != null) {
			client.onPageStarted(view, url, null);
		}
		shownPage.put(view, fetch(url));
		if (client != null) {
			client.onPageFinished(view, url);
		}
		return true;
	}

	/** The text of the page the view shows, its links as [text]. */
	public static String text(WebView view) {
		String page = shownPage.get(view);
		if (page == null) {
			return "";
		}
		return LINK.matcher(page).replaceAll("[$2]").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	/** Taps the link with this text on the page the view shows. */
	public static void follow(WebView view, String linkText) throws IOException {
		Map<String, String> links = new LinkedHashMap<>();
		Matcher m = LINK.matcher(shownPage.containsKey(view) ? shownPage.get(view) : "");
		while (m.find()) {
			links.put(m.group(2).trim(), m.group(1));
		}
		if (!links.containsKey(linkText)) {
			throw new IllegalArgumentException("no link \"" + linkText + "\" on the page; links: " + links.keySet());
		}
		String url = new URL(new URL(shownUrl.get(view)), links.get(linkText)).toString();
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
			view.loadUrl(url);
		}
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString(StandardCharsets.UTF_8.name());
		} finally {
			connection.disconnect();
		}
	}
}
