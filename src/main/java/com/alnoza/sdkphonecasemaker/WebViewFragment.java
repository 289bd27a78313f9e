package com.alnoza.sdkphonecasemaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;

/**
 * Shows url in a WebView behind a modal loading dialog with an animated gif, both kept up until
 * the first page finishes loading or the view is destroyed.
 */
public class WebViewFragment extends Fragment {

	String url;
	WebView webView;

	Dialog loadingDialog;
	EditorMasterGifImageView gifView;

	/**
	 * Static, so it is shared by every instance; while true the stop listener restarts the gif,
	 * making it loop until onPageFinished or onDestroyView clears it.
	 */
	static boolean animationPending=false;

	int screenWidth;
	int screenHeight;
	
	public WebViewFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		View rootView = inflater.inflate(R.layout.web_view_activity, container,
				false);

		webView = (WebView) rootView.findViewById(R.id.webView);
		// url must be assigned before the view is created, because the page load starts here.
		showPage(url);

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Failures during teardown are only logged, so super.onDestroyView always runs.
		try {
			// The loading dialog and its gif go with the view, also when no page has finished.
			animationPending=false;
			if (gifView != null)
				gifView.stopAnimation();
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			if(webView!=null){
				webView.removeAllViews();
				webView.clearHistory();
				webView.destroy();				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	public interface BackPressListener {
		public void onBackRequested();
	}

	public void handleBackPress() {
		// Back navigates inside the WebView only when it has focus, has history and is not on that
		// address; otherwise the host activity, which must implement BackPressListener, handles
		// it.
		if (webView.isFocused() && webView.canGoBack() && !webView.getUrl().equalsIgnoreCase("http://devserver.example:81/")) {
			webView.goBack();
		} else {
			((BackPressListener) getActivity()).onBackRequested();
		}
	}

	/**
	 * shows the loading dialog and loads the url into the webview
	 * @param url url to load
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void showPage(String url) {
		loadingDialog = new Dialog(getActivity());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.upload_dialog_view);
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		gifView = (EditorMasterGifImageView) loadingDialog.findViewById(R.id.upload_imageview);
		loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_up_down;
		// Not cancelable, so only onPageFinished, or onDestroyView, can dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// gifView comes from the dialog's content view, so this must follow setContentView.
		startGifAnimation();
		// The client is installed before loadUrl so the first load's callbacks reach it.
		webView.setWebViewClient(new LoadingWebViewClient());
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		
	}

	public class LoadingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and true tells the WebView the navigation
			// was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Cleared also between two plays of the gif, so the pending restart does not happen.
			animationPending=false;
			if (gifView != null && gifView.isAnimating()) {
				gifView.stopAnimation();
				gifView.clear();
			}
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}

	}

	/**
	 * load gif file to show in the upload loadingDialog
	 */
	void startGifAnimation() {
		gifView.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
			@Override
			public Bitmap onFrameAvailable(Bitmap bitmap) {
				return bitmap;
			}
		});
		gifView.setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {
			@Override
			public void onAnimationStop() {
				// The restart is posted to the UI thread because it touches the view, and it only
				// happens while animationPending is still true.
				gifView.post(new Runnable() {
					public void run() {
						if (animationPending) {
							gifView.resetAnimation();
							gifView.startAnimation();
						}
					}
				});
			}
		});
		new GifLoadTask(getActivity()) {
			@Override
			protected void onPostExecute(Object result) {
				onGifLoaded((byte[]) result);
			}

			protected void onGifLoaded(byte[] gif) {
				// Not started when the page finished, or the view went, before the gif was read.
				if (!loadingDialog.isShowing())
					return;
				gifView.setBytes(gif);
				gifView.startAnimation();
				// The flag is set once playback begins, so from then on each stop restarts the
				// gif.
				animationPending = true;
			}

		}.execute(new String[]{"gear_moment_giff.gif"});
	}

}
