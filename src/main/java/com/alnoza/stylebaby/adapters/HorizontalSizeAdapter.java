/*
 * Shows sizes as a horizontal row of circles and tracks one selected index. The selected circle
 * gets the accent text color and the selected background; the others get the secondary text color
 * and the plain circle. A tap moves the selection, rebinds the old and new rows, and passes the
 * size text to the listener.
 */
package com.alnoza.stylebaby.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.stylebaby.R;

import java.util.List;

public class HorizontalSizeAdapter extends RecyclerView.Adapter {
    private List<String> sizes;
    private Context context;
    private OnSizeSelectedListener listener;
    /**
     * Index of the highlighted size. It starts at orgSizePosition and changes only when a row is
     * tapped.
     */
    private int selectedPosition =0;
    private int itemSize;
    public HorizontalSizeAdapter(Context context, List<String> sizes,int itemSize,Context listenerContext,int orgSizePosition) {
        this.itemSize=itemSize;
        this.sizes = sizes;
        this.context = context;
        // The listener is the context cast to OnSizeSelectedListener, so that context must
        // implement the interface or the constructor throws ClassCastException.
        this.listener =(OnSizeSelectedListener) listenerContext;
        selectedPosition=orgSizePosition;
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(String size);
    }
    public SizeViewHolder createSizeHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_horizontal_item_view, parent, false);
        return new SizeViewHolder(v);
    }

    public void bindSizeItem(SizeViewHolder holder, int position) {
        // setSelected lets state-based drawables in the row follow the selection too.
        holder.itemView.setSelected(selectedPosition==position);
        holder.sizeText.setText(sizes.get(position));
        // Each circle is 84% of itemSize, so an itemSize of 100 gives an 84 by 84 layout.
        holder.sizeLayout.getLayoutParams().height=(int) (itemSize * 0.84);
        holder.sizeLayout.getLayoutParams().width=(int)(itemSize * 0.84);
        if (selectedPosition==position) {
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.editor_colorAccent));
            holder.sizeLayout.setBackground(context.getResources().getDrawable(R.drawable.editor_circle_selected));
        }
        else {
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.editor_colorSecondaryText));
            holder.sizeLayout.setBackground(context.getResources().getDrawable(R.drawable.editor_circle));

        }
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSizeItem((SizeViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createSizeHolder(viewGroup, viewType);
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {
        TextView sizeText;
        RelativeLayout sizeLayout;

        SizeViewHolder(View itemView) {
            super(itemView);

            this.sizeText = (TextView) itemView.findViewById(R.id.size_sel_item);
            this.sizeLayout = (RelativeLayout) itemView.findViewById(R.id.size_sel_item_ly);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notifying the old index before changing it makes that row rebind as
                    // unselected. The second call redraws the new row as selected.
                    notifyItemChanged(selectedPosition);
                    selectedPosition=getLayoutPosition();
                    notifyItemChanged(selectedPosition);
                    // Sends the displayed text, which bindSizeItem set from sizes at this
                    // position.
                    listener.onSizeSelected(sizeText.getText().toString());

                }
            });
        }
    }
}
