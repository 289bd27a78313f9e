/*
 * Shows a horizontal strip of app ads fetched as JSON, leaves out the hosting app's own package,
 * and reports taps to the hosting activity. newInstance packs the settings into arguments and
 * onCreate reads them back. onCreateView finds the views, fills in missing sizes from the display
 * width and starts LoadAdsTask. The task downloads and parses on a background thread. Back on the
 * UI thread it swaps in the parsed list and calls applyLayout, which colours the strip, shows the
 * title and attaches an AdsAdapter.
 */
package com.alnoza.adsframe;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.alnoza.adapter.AdsAdapter;
import com.alnoza.data.AppAdInfo;
import com.alnoza.data.JsonFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtAdsFragment extends Fragment implements AdsAdapter.AdClickListener {
	View rootView;
	RecyclerView recyclerView;
	private OtAdsListener listener;
	 private String packageName;
	 private String jsonFileName;
	 private String backgroundColor;
	 private String titleColor;
	 AdsAdapter adapter;
	 RelativeLayout backgroundLayout;
	 TextView titleView,seeMoreView;
	 ProgressBar progressBar;
	 /**
	  * Starts empty. handleResult replaces this reference with the task's list, and onDetach
	  * clears it.
	  */
	 List<AppAdInfo> ads = new ArrayList<AppAdInfo>();
	 /**
	  * Pixel sizes taken from the arguments. Values below 1 are replaced in onCreateView, and
	  * adWidth becomes the adapter's item size.
	  */
	 int adHeight,adWidth;

   /** Creates a new instance of this fragment with the given ad settings.
    *
    * @param packageName package name of the hosting app, excluded from the ads
    * @param jsonFileName name of the ads JSON file
    * @param parentHeight parent height
    * @param parentWidth parent width
    * @param backgroundColor ads background color
    * @param titleColor ads title color
    * @return A new instance of fragment OtAdsFragment.
    */
  
   public static OtAdsFragment newInstance(String packageName, String jsonFileName, int parentHeight, int parentWidth, String backgroundColor, String titleColor) {
	  // Settings travel in the arguments Bundle so onCreate can read them back under the same keys
	  // when the system recreates the fragment.
	  OtAdsFragment fragment = new OtAdsFragment();
       Bundle args = new Bundle();
       args.putString("packageName", packageName);
       args.putString("jsonFileName", jsonFileName);
       args.putInt("parentHeight", parentHeight);
       args.putInt("parentWidth", parentWidth);
       args.putString("adsBgColor", backgroundColor);
       args.putString("adsTitleColor", titleColor);
       fragment.setArguments(args);
       return fragment;
   }
   
   void applyLayout(){
   // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both colour
   // arguments must be valid colour strings.
   backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColor));
   titleView.setTextColor(Color.parseColor(titleColor));
   // With no ads the strip keeps its colours, but the title stays hidden and no adapter is
   // attached.
   if(ads!=null && ads.size()>0 ){
	   setTitleVisible(true);
       backgroundLayout.getLayoutParams().height =  adHeight;
       // The list takes 90% of the strip's height, so a strip of 432 gives a list of 388.
       recyclerView.getLayoutParams().height =   (int) (adHeight*.90);
       LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
       recyclerView.setLayoutManager(layoutManager);
       // adWidth is passed as the item size, so each tile is half of it wide.
       adapter = new AdsAdapter(getActivity(),ads,adWidth,this);
     recyclerView.setAdapter(adapter);
   }
   
   }

   @Override 
   public void onAdClick(AppAdInfo ad) { 
	   // Taps after onDetach are dropped, because listener is null then.
	   if(listener!=null) 
        listener.onAppAdClickInteraction(ad); 
   	} 
   
   void setTitleVisible(boolean visble){
       if(visble){
    	   titleView.setVisibility(View.VISIBLE);
    	   seeMoreView.setVisibility(View.VISIBLE);
       }else{
    	   // INVISIBLE rather than GONE keeps the space of both text views in the layout while
    	   // they are hidden.
    	   titleView.setVisibility(View.INVISIBLE);
    	   seeMoreView.setVisibility(View.INVISIBLE); 
       }
   }

   @Override 
   public void onAttach(Context context) {
      	super.onAttach(context);
      	// Any context that does not implement OtAdsListener raises a RuntimeException, so the
      	// fragment can only be attached to hosts that implement it.
      	if (context instanceof OtAdsListener) { 
      		listener = (OtAdsListener) context; 
      		Log.i("CONTEXT", " context.." + context);
      		} else { 
      			throw new RuntimeException(context.toString() +
      			" must implement OtAdsInterFaceInteractionListener"); 
      		} 
      	}
   
   
       @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Without arguments the sizes stay zero and fall back to the display-based defaults in
       // onCreateView.
       if (getArguments() != null) {
           packageName = getArguments().getString("packageName");
           jsonFileName = getArguments().getString("jsonFileName");
          adHeight = getArguments().getInt("parentHeight");
          adWidth = getArguments().getInt("parentWidth");
          backgroundColor = getArguments().getString("adsBgColor");
          titleColor = getArguments().getString("adsTitleColor");
       }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		   Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_ot_ads, container, false);
       WindowManager wm = getActivity().getWindowManager();
       // The screen width in pixels is the base for any missing size.
       int deviceWidth = wm.getDefaultDisplay().getWidth();
       
       recyclerView = (RecyclerView)rootView.findViewById(R.id.adsListView);
       progressBar = (ProgressBar)rootView.findViewById(R.id.loading_bar);
		backgroundLayout = (RelativeLayout)rootView.findViewById(R.id.ads_bg_layout);
		titleView = (TextView)rootView.findViewById(R.id.ads_title_textTag);
		seeMoreView = (TextView)rootView.findViewById(R.id.ads_see_more);
		seeMoreView.setOnClickListener(new View.OnClickListener() {
	         @Override
	          public void onClick(View v) {
	                listener.onClickMoreInteraction("Ads FrameWork");
	             }
	        });
		// A missing height becomes 40% of the screen width, so a 1080-pixel-wide screen gives a
		// strip 432 pixels high. A missing width becomes the full screen width.
		if (adHeight < 1){
			adHeight = (int) (deviceWidth * .4);
		}
		if (adWidth < 1){
			adWidth = deviceWidth;
		}
		// onPreExecute of the task started below shows the bar again. The title and see-more text
		// stay hidden until a load succeeds.
		progressBar.setVisibility(View.GONE);
		setTitleVisible(false);
		// A new load starts every time the view is created; its list replaces ads when it ends.
		new LoadAdsTask().execute(new Void[0]);
      return rootView;
   } 
   @Override
   public void onDetach() {
       super.onDetach();
       // Clears the listener so later taps are dropped, empties the list and notifies the adapter
       // so the strip shows no items, then drops the adapter.
       listener = null;
       if(ads!=null)
       ads.clear();
       if(adapter!=null){
    	   adapter.notifyDataSetChanged();
    	   adapter = null;
       }
   }  
   
   /**
    * The hosting context implements this. onAppAdClickInteraction receives the tapped ad, and
    * onClickMoreInteraction receives the fixed string passed by the see-more tap.
    */
   public interface OtAdsListener {
    void onAppAdClickInteraction(AppAdInfo ad);
	   void onClickMoreInteraction(String className);
   }
   
	/**
	 * Raw AsyncTask: doInBackground runs fetchAds off the UI thread, while onPreExecute and
	 * onPostExecute run on the UI thread before and after it.
	 */
	@SuppressWarnings("rawtypes")
	private class LoadAdsTask extends AsyncTask {
		// Filled on the background thread; the UI thread takes it over as ads in handleResult.
		private final List<AppAdInfo> loaded = new ArrayList<AppAdInfo>();
		
		protected String fetchAds(Void... params) {
			  try {
				 // The file name is appended to a fixed base address, and JsonFetcher returns the
				 // parsed top-level object.
				 JSONObject json = new JsonFetcher().fetch("https://ads.example/sdk/mobilecases/ot_ads_json/json/"+jsonFileName);
				 try {
						// The adList value is turned back into text and parsed as an array. A
						// missing key or a non-array value jumps to the catch, and null is
						// returned.
						JSONArray adsArray = new JSONArray(json.get("adList").toString());
						for(int i = 0; i < adsArray.length(); i++){
			    		 
			    		  // A bad entry, such as one missing any of the nine keys, is logged and
			    		  // skipped while the loop goes on.
			    		  try {
			     			JSONObject adJson = adsArray.getJSONObject(i);
			     			// Entries for the hosting app's own package are left out.
			     			if (!packageName.equals(adJson.getString("childPackage"))){
				     			loaded.add(new AppAdInfo(adJson.getString("childName"),
				   			         adJson.getString("childPackage"),
				   			         adJson.getString("childIcon"),
				   			         adJson.getString("childImage"),
				   			      adJson.getString("childUrl"),
				   			        adJson.getString("cStatus"),adJson.getString("extra1"),adJson.getString("extra2"),adJson.getString("extra3")));
			     			}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				     }
						// OK is returned once the array has parsed, even if every entry was
						// skipped. handleResult then finds an empty list, and applyLayout leaves
						// the title hidden.
						return "OK";
						} catch (JSONException e) {
							e.printStackTrace();
						}
			  
			  }catch (Exception e) {
					// Any other failure, including one from the fetch, is logged and leads to
					// null.
					e.printStackTrace();
				}

			 return null;  
			  }
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}

		/**
		 * Only "OK", ignoring case, applies the layout; null, or a load that ends after onDetach,
		 * leaves the strip hidden.
		 */
		protected void handleResult(String result) {
			progressBar.setVisibility(View.GONE);
			// The getActivity check stops a late result from touching a fragment that is no longer
			// attached.
			if (result!=null && result.equalsIgnoreCase("OK") && getActivity()!=null){
				ads = loaded;
				applyLayout();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchAds((Void[])params);
		}
		
	}
}
