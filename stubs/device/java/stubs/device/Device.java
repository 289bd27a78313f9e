/*
 * Stand-in for an Android device: there is no emulator here, so this runner hosts the app in Robolectric and
 * plays the device's part for `bash run.sh [--gallery DIR] [step ...]`. Test scope. It grants the permissions
 * that the manifest asks for, gives the device a phone id and an ANDROID_ID, serves a folder's images as the media
 * store, starts the stub servers, creates each activity that the app starts and hands results back, runs started
 * services, answers requests sent to other apps (`pick`), fires the app's alarms (`alarm`), acts on its
 * notifications (`notification <id> tap|dismiss`), and prints what shows after each step.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.servers.StubServers;

@RunWith(AppHttpClientRunner.class)
public class Device {

	static final List<String> STEPS = Arrays.asList("start", "click", "item", "text", "back", "pick", "broadcast", "shot", "link", "alarm",
			"notification");

	/** An activity on the back stack, with the intent and request code that started it. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		boolean started;
	}

	private final Deque<Entry> stack = new ArrayDeque<>();
	private ShadowActivity.IntentForResult pendingExternal;
	private Activity externalCaller;
	private int toastsSeen;
	private final List<String> events = new ArrayList<>();
	private Application app;

	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		setUpDevice();
		List<List<String>> steps = parse(Files.readAllLines(new File(System.getProperty("device.steps")).toPath(),
				StandardCharsets.UTF_8));
		if (steps.isEmpty() || !steps.get(0).get(0).equals("start")) {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (launch == null) {
				System.out.println("The manifest names no launcher activity: begin with start <activity class>.");
				return;
			}
			launch(launch, -1);
			report("start (launcher)");
		}
		for (List<String> step : steps) {
			perform(step);
			report(String.join(" ", step));
		}
	}

	private void setUpDevice() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			// Every permission that the manifest requests is granted before the app runs, unlike a
			// device, where the user is asked at run time for dangerous permissions and may refuse
			// them.
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone id and ANDROID_ID are fixed strings, the same on every run, unlike a device,
		// where they differ from one device to another.
		shadowOf(telephony).setDeviceId("356938035643809");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3a1f5c9e7b2d4e60");
		String gallery = System.getProperty("device.gallery", "");
		FakeMediaStore.install(gallery.isEmpty() ? new File[0] : new File[] { new File(gallery) });
		StubServers.start();
		// A device has been up a while: its uptime clock (SystemClock) is far from 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	static List<List<String>> parse(List<String> args) {
		List<List<String>> steps = new ArrayList<>();
		for (String arg : args) {
			if (steps.isEmpty() || STEPS.contains(arg)) {
				steps.add(new ArrayList<String>());
			}
			steps.get(steps.size() - 1).add(arg);
		}
		return steps;
	}

	private void perform(List<String> step) throws Exception {
		String verb = step.get(0);
		switch (verb) {
			case "start":
				Intent intent = new Intent().setClassName(app, step.get(1));
				for (String extra : step.subList(2, step.size())) {
					putExtra(intent, extra);
				}
				launch(intent, -1);
				break;
			case "click":
				find(step.get(1)).performClick();
				break;
			case "item":
				clickItem(find(step.get(1)), Integer.parseInt(step.get(2)));
				break;
			case "text":
				((TextView) find(step.get(1))).setText(String.join(" ", step.subList(2, step.size())));
				break;
			case "back":
				Dialog dialog = shownDialog();
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					top().onBackPressed();
				}
				break;
			case "pick":
				pick(new File(step.get(1)));
				break;
			case "broadcast":
				Intent broadcast = new Intent(step.get(1));
				if (step.size() > 2) {
					broadcast.setData(Uri.parse(step.get(2)));
				}
				broadcast(broadcast);
				break;
			case "shot":
				shot(new File(step.get(1)));
				break;
			case "link":
				FakeWebRenderer.follow(webView(top().getWindow().getDecorView()), String.join(" ", step.subList(1, step.size())));
				break;
			case "alarm":
				fireNextAlarm();
				break;
			case "notification":
				actOn(Integer.parseInt(step.get(1)), step.get(2));
				break;
			default:
				throw new IllegalArgumentException("unknown step " + verb);
		}
	}

	/**
	 * Delivers a broadcast as the system would: to the receivers that the manifest declares for it, else to those
	 * that the app registered.
	 */
	private void broadcast(Intent intent) throws Exception {
		// A device delivers a broadcast both to the manifest's receivers and to the registered
		// ones. Here the registered receivers get it only when no manifest receiver matched.
		if (deliverToManifestReceivers(app, intent) == 0) {
			app.sendBroadcast(intent);
		}
	}

	/**
	 * Delivers a broadcast to the receivers that the manifest declares for it (Robolectric's own registration of
	 * manifest receivers keeps their actions but drops their data schemes, so they are resolved here).
	 */
	public static int deliverToManifestReceivers(Context context, Intent intent) throws Exception {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Each matching receiver is a new instance, and its onReceive is called at once on the
		// calling thread. On a device, sending a broadcast returns first, and the receiver runs
		// later on the main thread.
		for (ResolveInfo info : receivers) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
		}
		return receivers.size();
	}

	static void putExtra(Intent intent, String keyValue) {
		int eq = keyValue.indexOf('=');
		String key = keyValue.substring(0, eq);
		String value = keyValue.substring(eq + 1);
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
			intent.putExtra(key, value.substring(1, value.length() - 1));
		} else if (value.matches("-?\\d+")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else {
			intent.putExtra(key, value);
		}
	}

	/** The next alarm that the app has set fires, as the system would when its time comes: its pending intent is sent. */
	private void fireNextAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm == null) {
			events.add("alarm: none is set");
			return;
		}
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		if (wait > 0) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
		}
		events.add("alarm: fired");
		alarms.fireAlarm(alarm);
	}

	/** A tap (its content intent; auto-cancel clears it) or a swipe (cleared; its delete intent) on a notification. */
	private void actOn(int id, String action) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		if (notification == null) {
			throw new IllegalArgumentException("no notification " + id + " shows");
		}
		boolean tap = action.equals("tap");
		if (!tap || (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			manager.cancel(id);
		}
		PendingIntent intent = tap ? notification.contentIntent : notification.deleteIntent;
		if (intent != null) {
			intent.send();
		}
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The covered activity is only paused, never stopped. A device stops an activity that
		// another one hides, and restarts it on return. Here the activity is only resumed again,
		// with no onRestart or onStart.
		if (!stack.isEmpty()) {
			stack.peek().controller.pause();
		}
		Entry entry = new Entry();
		entry.intent = intent;
		entry.requestCode = requestCode;
		// Intent flags and launch modes are ignored here, so each launch pushes a new instance. On
		// a device, a flag such as FLAG_ACTIVITY_CLEAR_TOP or a singleTop mode can reuse
		// activities already on the back stack or clear them.
		entry.controller = Robolectric.buildActivity(type, intent);
		stack.push(entry);
		entry.controller.create();
		// A device destroys an activity that finishes in onCreate at once, with no onStart or onStop (handOn).
		entry.started = !entry.controller.get().isFinishing();
		if (entry.started) {
			entry.controller.start().postCreate(null).resume().visible();
		}
	}

	/**
	 * Runs the device until the app is quiet: the main looper (its clock moving as a device's would), started
	 * activities and services, finished ones.
	 */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean busy = handOn() | backgroundBusy() | (top() != null && render(webView(top().getWindow().getDecorView())));
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	private boolean handOn() throws Exception {
		boolean acted = false;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			acted = true;
			ComponentName target = started.intent.resolveActivity(app.getPackageManager());
			// An activity of another app is never started here. Its request waits until a pick
			// step answers it, whereas a device would open that app.
			if (target != null && target.getPackageName().equals(app.getPackageName())) {
				launch(new Intent(started.intent).setComponent(target), started.requestCode);
			} else {
				events.add("intent to another app: " + describe(started.intent)
						+ (started.requestCode >= 0 ? " (for result " + started.requestCode + ")" : ""));
				pendingExternal = started;
				externalCaller = top();
			}
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			acted = true;
			startService(service);
		}
		if (!stack.isEmpty() && top().isFinishing()) {
			acted = true;
			Entry done = stack.pop();
			ShadowActivity shadow = shadowOf(done.controller.get());
			events.add("finished: " + done.controller.get().getClass().getName() + " result "
					+ resultName(shadow.getResultCode()) + (shadow.getResultIntent() != null
					? " " + describe(shadow.getResultIntent()) : ""));
			if (done.started) {
				done.controller.pause().stop();
			}
			done.controller.destroy();
			if (!stack.isEmpty()) {
				if (done.requestCode >= 0) {
					shadowOf(top()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
				}
				stack.peek().controller.resume();
			}
		}
		return acted;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			events.add("service intent with no component: " + describe(intent));
			return;
		}
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
		// Each start builds a new service instance, calls onCreate, and passes start id 1. A
		// device sends further starts of a running service to the same instance, with a rising
		// start id. Nothing here ever calls onDestroy.
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	private static boolean backgroundBusy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return true;
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE
					&& !thread.isDaemon() && !thread.getName().startsWith("HTTP-Dispatcher")
					&& !thread.getName().equals("DestroyJavaVM")) {
				return true;
			}
		}
		return false;
	}

	/** The WebView that shows in the view tree, or null. */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return view.isShown() ? (WebView) view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean render(WebView view) throws Exception {
		return view != null && FakeWebRenderer.render(view);
	}

	private Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View find(String name) {
		// A number is a view id that the app set in code (e.g. the photo editor's strips number their items).
		int id = name.matches("\\d+") ? Integer.parseInt(name) : name.startsWith("android:")
				? app.getResources().getIdentifier(name.substring(8), "id", "android")
				: app.getResources().getIdentifier(name, "id", app.getPackageName());
		View view = null;
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.getWindow() != null) {
			view = dialog.getWindow().getDecorView().findViewById(id);
		}
		if (view == null && top() != null) {
			view = shownWithId(top().getWindow().getDecorView(), id);
		}
		if (view == null && top() != null) {
			view = top().getWindow().getDecorView().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view with id " + name + " shows");
		}
		return view;
	}

	/** The first shown view with the id (ids set in code may repeat in hidden strips). */
	private static View shownWithId(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownWithId(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void clickItem(View view, int position) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			View row = list.getAdapter().getView(position, null, list);
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		} else if (view instanceof RecyclerView) {
			RecyclerView recycler = (RecyclerView) view;
			recycler.scrollToPosition(position);
			recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
			recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
			RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
			if (holder == null) {
				throw new IllegalArgumentException("no row " + position + " in " + view);
			}
			clickable(holder.itemView).performClick();
		} else {
			throw new IllegalArgumentException("not a list: " + view);
		}
	}

	/** The part of a row that a tap on it reaches: the row itself, else its first part that takes clicks. */
	private static View clickable(View row) {
		if (row.hasOnClickListeners() || !(row instanceof ViewGroup)) {
			return row;
		}
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View part = clickable(((ViewGroup) row).getChildAt(i));
			if (part.hasOnClickListeners()) {
				return part;
			}
		}
		return row;
	}

	/** Answers the last request sent to another app with the file, as a gallery or camera would. */
	private void pick(File file) throws Exception {
		if (pendingExternal == null) {
			throw new IllegalStateException("no request to another app is waiting");
		}
		Intent request = pendingExternal.intent;
		if (Intent.ACTION_CHOOSER.equals(request.getAction())) {
			request = request.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		Intent data = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (InputStream in = new FileInputStream(file);
					OutputStream out = app.getContentResolver().openOutputStream(output)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
		} else {
			// The picked file comes back as a file uri of its absolute path, where a device's
			// gallery answers with a content uri.
			data = new Intent().setData(Uri.fromFile(file.getAbsoluteFile()));
		}
		// The answer is always RESULT_OK, because a cancelled pick or capture is not played.
		shadowOf(externalCaller).receiveResult(pendingExternal.intent, Activity.RESULT_OK, data);
		pendingExternal = null;
	}

	private void shot(File file) throws Exception {
		if (top() == null) {
			events.add("shot: no window shows");
			return;
		}
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.getWindow() != null) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		events.add("shot: " + file.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private void report(String step) throws Exception {
		settle();
		System.out.println("== after: " + step);
		for (String event : events) {
			System.out.println(event);
		}
		events.clear();
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (StatusBarNotification shown : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getActiveNotifications()) {
			Bundle extras = shown.getNotification().extras;
			System.out.println("notification " + shown.getId() + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (top() == null) {
			System.out.println("top: none (the app has finished)");
			return;
		}
		System.out.println("top: " + top().getClass().getName());
		print(top().getWindow().getDecorView(), "  ");
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.getWindow() != null) {
			System.out.println("dialog: " + dialog.getClass().getSimpleName());
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	private void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String name = null;
		if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0) {
			// An id that the app set in code (no resource package): shown as its number, which click takes.
			name = String.valueOf(view.getId());
		} else if (view.getId() != View.NO_ID) {
			try {
				name = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException unnamed) {
				name = null;
			}
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		boolean hasText = text != null && text.length() > 0;
		if (name != null || hasText) {
			StringBuilder line = new StringBuilder(indent).append(name != null ? name : "-").append(' ')
					.append(view.getClass().getSimpleName());
			if (hasText) {
				line.append(" \"").append(text).append('"');
			}
			if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
				line.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
			} else if (view instanceof WebView) {
				line.append(" page: ").append(FakeWebRenderer.text((WebView) view));
			} else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
				line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	static String resultName(int code) {
		return code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED"
				: String.valueOf(code);
	}

	static String describe(Intent intent) {
		StringBuilder text = new StringBuilder();
		if (intent.getAction() != null) {
			text.append("act=").append(intent.getAction()).append(' ');
		}
		if (intent.getData() != null) {
			text.append("dat=").append(intent.getData()).append(' ');
		}
		if (intent.getType() != null) {
			text.append("typ=").append(intent.getType()).append(' ');
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof Bitmap) {
					value = "Bitmap " + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
				} else if (value instanceof Intent) {
					value = "[" + describe((Intent) value).trim() + "]";
				}
				text.append(key).append('=').append(value).append(' ');
			}
		}
		return text.toString().trim();
	}
}
