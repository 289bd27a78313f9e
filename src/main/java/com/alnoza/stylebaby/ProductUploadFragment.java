/*
 * onCreateView builds the list over the shared ItemRegistry items and starts one UploadTask. The
 * task's background loop walks the same list and changes the items in place (progress, status and
 * remote url) while the adapter redraws them. Uploads run one after another, and the first failure
 * ends the run, so designs after it stay at status "0". Detaching drops the listener and asks the
 * task to stop between designs, and the result then reaches no one.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.stylebaby.adapters.CartAdapter;
import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.database.ProductDao;
import com.alnoza.stylebaby.support.AppUtils;
import com.alnoza.stylebaby.support.ProgressMultipartEntity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the designs of the cart that are not on the server yet (upload status "0"), one
 * multipart POST each (the design PNG and its fields), showing each one's progress in a read-only
 * cart list. Each stored design gets the server's product id and preview image (upload status
 * "1"). The host hears whether all of them went up.
 */
public class ProductUploadFragment extends Fragment {

    /**
     * Columns of the list: 1 or less gives a plain list, more gives a grid.
     */
    private int columnCount = 1;
    private String cartId;
    private CartAdapter adapter;
    private OnProductUploadListener listener;
    /**
     * Kept so that a new view of the same fragment does not start a second upload.
     */
    private UploadTask uploadTask;

    public interface OnProductUploadListener {
        void onUploadFinished(boolean uploaded);
    }

    public static Fragment newInstance(int columnCount, String cartId) {
        ProductUploadFragment fragment = new ProductUploadFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("CART_ID", cartId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            cartId = getArguments().getString("CART_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_upload_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.upload_product_list);
        list.setLayoutManager(columnCount <= 1 ? new LinearLayoutManager(view.getContext())
                : new GridLayoutManager(view.getContext(), columnCount));
        adapter = new CartAdapter(view.getContext(), cartId, ItemRegistry.items, null,
                getActivity().getWindowManager().getDefaultDisplay().getWidth(), false);
        list.setAdapter(adapter);
        if (uploadTask == null) {
            // The application context keeps the task from holding the activity during its run.
            uploadTask = new UploadTask(getActivity().getApplicationContext());
            uploadTask.execute();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnProductUploadListener) {
            listener = (OnProductUploadListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnProductUploadListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (uploadTask != null) {
            // cancel(false) lets the running POST finish; the loop stops before the next design.
            uploadTask.cancel(false);
        }
    }

    private class UploadTask extends AsyncTask<Void, Integer, Boolean> {
        private final Context context;

        UploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for (CartItem item : ItemRegistry.items) {
                if (isCancelled()) {
                    return false;
                }
                // upload is called only for items with status "0", and any false return ends the
                // whole run with false.
                if ("0".equals(item.getUploadStatus()) && !upload(item)) {
                    return false;
                }
            }
            return true;
        }

        private boolean upload(final CartItem item) {
            try {
                File design = new File(item.getLocalImagePath());
                final ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    long total;

                    @Override
                    public void onProgress(long bytes) {
                        // The file's length is read once, at the first progress call. max(1, …)
                        // avoids a division by zero for an empty or missing file, since length()
                        // gives 0 then.
                        if (total == 0) {
                            total = Math.max(1, design.length());
                        }
                        // The percentage of the design file sent, capped at 100 should the counted
                        // bytes pass the file's length. For example, 500,000 bytes sent of a
                        // 2,000,000-byte file gives 25.
                        item.setUploadProgress((int) Math.min(100, bytes * 100 / total));
                        // publishProgress runs onProgressUpdate on the main thread, which redraws
                        // the list.
                        publishProgress(item.getUploadProgress());
                    }
                });
                // A price that is not a number throws here, and the catch turns it into a failed
                // upload.
                float price = Float.valueOf(item.getPrice());
                float specialPrice = Float.valueOf(item.getSpecialPrice());
                entity.addPart("productId", new StringBody(String.valueOf(item.getProductId()), ContentType.TEXT_PLAIN));
                entity.addPart("name", new StringBody(item.getProductName(), ContentType.TEXT_PLAIN));
                entity.addPart("type", new StringBody(item.getProductType(), ContentType.TEXT_PLAIN));
                entity.addPart("model", new StringBody(String.valueOf(item.getModelName()), ContentType.TEXT_PLAIN));
                entity.addPart("qty", new StringBody(item.getQty(), ContentType.TEXT_PLAIN));
                // The special price is sent only when it is positive and below the price. A price
                // of 499 with a special price of 399 sends 399.0; with a special price of 0 it
                // sends 499.0.
                entity.addPart("price", new StringBody(String.valueOf(specialPrice > 0 && specialPrice < price
                        ? specialPrice : price), ContentType.TEXT_PLAIN));
                entity.addPart("imageInfo", new StringBody(item.getOptions().toString(), ContentType.TEXT_PLAIN));
                entity.addPart("design", new FileBody(design, ContentType.create("image/png"), design.getName()));
                HttpPost post = new HttpPost(new AppUtils().createProductUrl);
                post.setEntity(entity);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(post);
                // Any status but 200 counts as a failure, with no retry.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity()));
                // The body must be a JSON object whose status is "success" in any letter case; a
                // missing key throws into the catch.
                if (!"success".equalsIgnoreCase(answer.getString("status"))) {
                    return false;
                }
                ProductDao dao = new ProductDao(context);
                dao.openWritable();
                // Stores the server's product id and preview url for this local product. A count
                // of 0 means no row changed, and the upload then counts as failed.
                long updated = dao.updateServerInfo(item.getProductId(), answer.getString("product_id"),
                        answer.getString("preview_url"));
                dao.close();
                if (updated <= 0) {
                    return false;
                }
                // The in-memory item changes only after the database row did, so both show the
                // design as uploaded.
                item.setUploadStatus("1");
                item.setRemoteImageUrl(answer.getString("preview_url"));
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Every progress step redraws the whole list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            // Nothing happens when the fragment was detached in the meantime.
            if (listener != null) {
                adapter.notifyDataSetChanged();
                listener.onUploadFinished(uploaded);
            }
        }
    }
}
