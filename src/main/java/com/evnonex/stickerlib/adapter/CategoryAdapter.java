/*
 * Each bind opens a new StickerDao, looks up bytes keyed by the category's icon url, and closes
 * the DAO before setting the image, so the adapter keeps no database handle between binds. The
 * holder registers itself as the row's click listener. It reads the adapter's listener only at tap
 * time, so setListener can be called after construction, and taps before that are dropped.
 */
package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.model.MasterCategory;
import com.squareup.picasso.Picasso;

/**
 * The strip of category icons of MainStickerActivity. An icon stored by StoreIconBannerService shows its bytes,
 * otherwise it is loaded from its url. A tap reports the category's position in the array.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.IconHolder> {

	public interface CategoryListener {
		void onCategorySelected(int position);
	}

	/**
	 * Held as given. A null array gives a count of zero.
	 */
	private MasterCategory[] categories;
	private Context context;
	private CategoryListener listener;

	public CategoryAdapter(MasterCategory[] categories, Context context) {
		this.categories = categories;
		this.context = context;
	}

	public void setListener(CategoryListener listener) {
		this.listener = listener;
	}

	@Override
	public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new IconHolder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false));
	}

	@Override
	public void onBindViewHolder(IconHolder holder, int position) {
		String url = categories[position].getIcon_Image();
		// The lookup runs on the thread that binds the row, once per bind, with its own open/close
		// pair.
		StickerDao dao = new StickerDao(context);
		dao.open();
		byte[] icon = dao.getImageBytes(url);
		dao.close();
		// Stored bytes take precedence. Without them, Picasso loads the same url into the
		// ImageView, showing place_holder while loading and error if the load fails.
		if (icon != null)
			holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
		else
			Picasso.with(context).load(url).placeholder(R.drawable.place_holder).error(R.drawable.error).into(holder.icon);
	}

	@Override
	public int getItemCount() {
		return categories == null ? 0 : categories.length;
	}

	class IconHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView icon;

		IconHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.categoryIcon);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition() may be RecyclerView.NO_POSITION while the list changes; the
			// value is passed on unchanged.
			if (listener != null)
				listener.onCategorySelected(getAdapterPosition());
		}
	}
}
