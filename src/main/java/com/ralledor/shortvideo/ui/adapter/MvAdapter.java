/*
 * Lists MV entries in the same row layout as the filter list. Each row shows a cover decoded from
 * a file path and the entry's name. One row is selected, starting at row 0, and its name is
 * colored filterTextSelected. A tap forwards to the item-click listener, then moves the selection
 * and repaints the old and new rows.
 */
package com.ralledor.shortvideo.ui.adapter;

import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.bean.MvEntity;

import java.util.List;

public class MvAdapter extends BaseQuickAdapter<MvEntity, BaseViewHolder> {

    // 当前选中的MV序列
    private int selectedPosition = 0;

    public MvAdapter(@Nullable List<MvEntity> data) {
        super(R.layout.edit_filter_item, data);
    }

    /**
     * The cover file is decoded on every bind, and BitmapFactory.decodeFile returns null when the
     * file cannot be decoded.
     */
    @Override
    protected void convert(BaseViewHolder helper, MvEntity item) {

        //设置小图标的图片
        helper.setImageBitmap(R.id.icon, BitmapFactory.decodeFile(item.getCoverDir()));
        final int position = helper.getAdapterPosition();

        //MV备选的被选中状态
        boolean isSelected = selectedPosition == position;

        if (isSelected) {
            helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.filterTextSelected));
        } else {
            helper.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.filterTextNormal));
        }

        helper.setText(R.id.name, item.getName());

        //给item添加监听,保存选中状态
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before the selection moves, so it still sees the old index
                // through getSelectedPosition.
                OnItemClickListener onItemClickListener = getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(MvAdapter.this, v, position);
                }

                int preSelectedPosition = selectedPosition;
                selectedPosition = position;

                // Rebinding both rows lets convert swap their name colors.
                MvAdapter.this.notifyItemChanged(preSelectedPosition);
                MvAdapter.this.notifyItemChanged(selectedPosition);
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


}
