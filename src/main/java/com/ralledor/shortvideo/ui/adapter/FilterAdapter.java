/*
 * Binds filter entries to rows of edit_filter_item, showing an icon decoded from the app's assets
 * and the filter's name, and tracks one selected row. The selected row's name uses the
 * filterTextSelected color and every other row uses filterTextNormal; row 0 starts selected. A tap
 * first goes to the registered item-click listener, then moves the selection and rebinds the old
 * and new rows so their colors change. getSelectedPosition exposes the current index.
 */
package com.ralledor.shortvideo.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ixdetro.adsdk.utils.JLog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.bean.FilterEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterEntity, BaseViewHolder> {

    // 当前选中的滤镜序列
    private int selectedPosition = 0;

    public FilterAdapter(@Nullable List<FilterEntity> data) {
        super(R.layout.edit_filter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterEntity item) {

        //设置小图标的图片

        // The asset stream is closed once decoded.
        try (InputStream ims = mContext.getAssets().open(item.getAssetFilePath())) {
            // The icon is decoded again on every bind. On IOException the error is only logged and
            // the icon is left unset.
            JLog.e(item.getAssetFilePath());
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            helper.setImageBitmap(R.id.icon, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Captured at bind time for the click handler below; the rebind after notifyItemChanged
        // refreshes it.
        final int position = helper.getAdapterPosition();

        //滤镜备选的被选中状态
        boolean isSelected = selectedPosition == position;

        if (isSelected) {
            helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.filterTextSelected));
        } else {
            helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.filterTextNormal));
        }

        helper.setText(R.id.name, item.getTextName());

        //给item添加监听,保存选中状态
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The outside listener runs before selectedPosition changes, so
                // getSelectedPosition called inside it still returns the previous choice.
                OnItemClickListener onItemClickListener = getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(FilterAdapter.this, v, position);
                }

                int preSelectedPosition = selectedPosition;
                selectedPosition = position;

                // Both rows are rebound so convert repaints their colors; tapping the row that is
                // already selected notifies that same row twice.
                FilterAdapter.this.notifyItemChanged(preSelectedPosition);
                FilterAdapter.this.notifyItemChanged(selectedPosition);
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


}
