/*
 * A list adapter that fills rows in one of two ways. In the first, an ItemViewHolder made by a
 * ShareViewHolderListener binds each row. In the second, built with type 1, a fixed layout shows
 * the first string of each String[] row. getView inflates a row only when no recycled view is
 * passed in, keeps the holder as the view's tag and reuses it afterwards, so setData runs on every
 * call with the current position. The two constructors fill different fields, and only the
 * String[] constructor changes type.
 */
package com.aldedex.mode.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldedex.cloud.R;

import java.util.List;

/**
 * 可复用的适配器
 */

public class ShareAdapter extends BaseAdapter {


    /**
     * Backs getCount and getItem; a null list makes getCount throw NullPointerException.
     */
    private List list;//当前操作数据
    /**
     * Called once for every newly inflated row, never for recycled ones.
     */
    private ShareViewHolderListener viewHolder;//复用构造器
    private LayoutInflater layoutInflater;
    private int resource;

    /**
     * 泛型数据操作的复用构造
     * @param context  上下文
     * @param viewHolder   复用构造器
     * @param resource     布局
     * @param list         数据
     */
    public ShareAdapter(Context context,ShareViewHolderListener viewHolder,int resource,List list) {
        this.viewHolder=viewHolder;
        this.resource = resource;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * 换一份数据并刷新
     */
    public void setList(List list) {
        this.list = list;
        // Makes the list view ask again for getCount and getView.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move when the list changes.
        return position;
    }

    /**
     * Stays 0 under the holder constructor, which selects the delegated branch below.
     */
    private int type=0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(type==1){//type 为 1 时使用固定的自定义布局

            ShareViewHolder shareViewHolder;
            if (convertView == null) {
                // This branch ignores resource and the holder factory and always uses the fixed
                // layout.
                convertView = layoutInflater.inflate(R.layout.share_item_01, null);
                shareViewHolder = new ShareViewHolder(convertView);
                convertView.setTag(shareViewHolder);
            } else {
                shareViewHolder = (ShareViewHolder) convertView.getTag();
            }
            shareViewHolder.setData(position);

            return convertView;
        }

        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, null);
            // Each inflated view needs its own holder because the holder keeps that view's
            // widgets; one shared holder would bind every row to the last view.
            viewHolder = this.viewHolder.getViewHolder();
            viewHolder.initView(convertView);

            // The tag is how a recycled convertView gives back its holder at the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // The holder must look up its own data by position, since only the position is passed.
        viewHolder.setData(position);
        return convertView;
    }


    private List<String[]> list01;

    /**
     * 手动设置数据的构造 （不使用 view holder 的复用机制）
     * @param context   上下文
     * @param type      类型 －－可以使用type 去设置 自定义布局
     * @param list01
     */
    public ShareAdapter(Context context, int type, List<String[]> list01) {
        this.type = type;
        this.list01 = list01;
        // Pointing list at list01 makes getCount and getItem work on the String[] rows.
        list = list01;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * Inner, not static, because it reads the adapter's type and list01.
     */
    public class ShareViewHolder {//自定义布局 处理

        private TextView tv_01;

        public ShareViewHolder(View view) {

            // For any other type tv_01 stays null and setData does nothing.
            if (type == 1) {  //根据类型  做的不同布局处理

                tv_01 = view.findViewById(R.id.tv_01);
            }

        }

        public void setData(int position) {
            if (type == 1) {

                // Shows element 0 of the row array; an empty array throws
                // ArrayIndexOutOfBoundsException.
                tv_01.setText(list01.get(position)[0]);

            }

        }
    }


}
