/*
 * Renders one card per reported exception: type, number, plate, remark, time and reporter, plus a
 * grid of photos taken from the comma-separated photo_urls. Tapping a thumbnail starts
 * PreviewActivity with that photo's URL, its index and a "from" value of "net". The nested
 * MyGridViewAdapter turns the URL array into square, centre-cropped thumbnails loaded by Picasso.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.NewExceptionListResponse;
import com.talnelin.dispatcher.ui.PreviewActivity;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.List;

public class NewExceptionListAdapter extends BaseMultiItemQuickAdapter<NewExceptionListResponse.NewExceptionListItem.Item, BaseViewHolder> {
    private Context mContext;

    public NewExceptionListAdapter(Context context, List<NewExceptionListResponse.NewExceptionListItem.Item> data) {
        super(data);
        mContext = context;
        addItemType(0, R.layout.layout_exception_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewExceptionListResponse.NewExceptionListItem.Item item) {
        helper.setText(R.id.tv_exception_type, item.exception_name);
        helper.setText(R.id.tv_cq_number, item.cq_number);
        helper.setText(R.id.tv_plate, item.plate);
        helper.setText(R.id.tv_exception_detail, item.remark);
        helper.setText(R.id.tv_time, item.create_at);
        helper.setText(R.id.tv_reporter, item.reportor);

        // A null or empty photo_urls hides the grid with GONE, so it takes no space.
        if (!TextUtils.isEmpty(item.photo_urls)) {
            ((GridView) helper.getView(R.id.gv_img_show)).setVisibility(View.VISIBLE);
            // If anything in this block throws, the trace is printed and the grid stays visible
            // with whatever adapter it already had.
            try {
                // "a.jpg,b.jpg" gives two URLs, so two cells. Trailing empty pieces are dropped by
                // split.
                String[] urls = item.photo_urls.split(",");
                MyGridViewAdapter mGridadapter = new MyGridViewAdapter(urls);
                ((GridView) helper.getView(R.id.gv_img_show)).setOnItemClickListener((parent, view, position, id) -> {
                    // The listener is replaced on every bind and captures this item's urls, so a
                    // reused grid opens the photo of the card it now shows.
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtra("photo_url", urls[position]);
                    intent.putExtra("position", position);
                    intent.putExtra("from", "net");
                    mContext.startActivity(intent);
                });
                ((GridView) helper.getView(R.id.gv_img_show)).setAdapter(mGridadapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ((GridView) helper.getView(R.id.gv_img_show)).setVisibility(View.GONE);
        }
    }

    /**
     * Backs one card's photo grid. The cell count is the length of the URL array, and each cell
     * shows the URL at its position.
     */
    class MyGridViewAdapter extends BaseAdapter {
        String[] murls;

        public MyGridViewAdapter(String[] urls) {
            murls = urls;
        }

        @Override
        public int getCount() {
            return murls.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the URL, so the URL has to be read from murls.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Hodler hodler;
            // A recycled cell keeps its holder in the view tag, so the image view is looked up
            // only when a cell is first inflated.
            if (view == null) {
                hodler = new Hodler();
                view = LayoutInflater.from(mContext).inflate(R.layout.event_grid_item, null);
                hodler.img = view.findViewById(R.id.iv_upload);
                view.setTag(hodler);
            } else {
                hodler = (Hodler) view.getTag();
            }
            // Each cell's image is resized to MyUtils.dip2px(mContext, 100) pixels on both sides
            // and centre-cropped. The same default drawable is shown while loading and on error.
            Picasso.with(mContext)
                    .load(murls[position])
                    .resize(MyUtils.dip2px(mContext, 100), MyUtils.dip2px(mContext, 100))
                    .centerCrop()
                    .placeholder(R.drawable.timeline_img_default)
                    .error(R.drawable.timeline_img_default)
                    .into(hodler.img);
            return view;
        }

        class Hodler {
            ImageView img;
        }

    }


}
