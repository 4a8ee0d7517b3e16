/*
 * Shows the event log of one waybill as a vertical timeline, using the number passed in the
 * TRANS_NO extra. The base list activity posts params() to api(), then hands the raw reply to
 * onDateHandle. On success, changeReportType adjusts report types and passes the logs to
 * onPageLoaded, and MyAdapter draws one timeline row per log. Rows with media get a nested grid
 * from MyGridViewAdapter whose taps open image or video previews. Tapping a row's detail or
 * operator text calls getRealTelephone, which fetches the unmasked value and writes it into that
 * same TextView.
 */
package com.talnelin.dispatcher.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.bean.WayEventResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.ActivityWithTitleAndList;
import com.talnelin.dispatcher.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A list screen whose item type is the waybill log entry; the base class owns loading, paging and
 * the adapter's data list.
 */
public class WaybillEventActivity extends ActivityWithTitleAndList<WayEventResponse.TramsLogs> {
    public static final String TAG = "WaybillEventActivity";
    public static final String TRANS_NO = "TRANS_NO";
    /**
     * Waybill number read from the launching intent in setup() and sent as "trans_number" by
     * params().
     */
    private String trans_no;
    /**
     * Only the grid adapter built by the most recent row bind; every row that has photos replaces
     * it.
     */
    MyGridViewAdapter mAdapter = null;


    /**
     * Injected by xUtils from the layout given by getLayout(); onResume repaints its background.
     */
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipe_container;

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void setup() {
        super.setup();
        // Read here so that params() can send it with each list request.
        trans_no = getIntent().getStringExtra(TRANS_NO);
    }

    @Override
    protected ActivityWithTitleAndList.MyAdapter<WayEventResponse.TramsLogs> newAdapter() {
        // The inner adapter is non-static, so its rows can call getRealTelephone and start
        // activities through this activity.
        return new WaybillEventActivity.MyAdapter(this);
    }

    @Override
    protected void initPages() {
    }

    @Override
    protected RequestParams params() {
        // Request body for the log list: the stored session token plus the waybill number.
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("trans_number", trans_no);
        return params;
    }

    @Override
    protected void changeLv(ListView pulllistview) {
        super.changeLv(pulllistview);
        // Dividers are removed so that rows sit flush and each row's top_line meets the row above.
        pulllistview.setDividerHeight(0);
    }

    @Override
    protected void onDateHandle(String error) {
        try {
            // The response is parsed loosely first so that code, errmsg and type are available
            // whatever the payload shape. A missing type reads as 0; if anything else is missing or
            // unparsable, the catch below only prints the trace and nothing is shown.
            JSONObject jo = JSON.parseObject(error);
            String code = jo.getString("code");
            String errmsg = jo.getString("errmsg");
            int type = jo.getIntValue("type");
            jo.getString("title");
            // "1000" is success: the same text is parsed again into the typed response. A null
            // data or an empty log list leaves the list untouched, because onPageLoaded is not
            // called.
            if (code.equals("1000")) {
                WayEventResponse rep = JSON.parseObject(error, WayEventResponse.class);
                if (rep.data != null && !rep.data.trans_logs.isEmpty()) {
                    changeReportType(rep.data.trans_logs);
                }
            } else if (code.equals("1101") || code.equals("1103")) {
                setAlias("dddddd");
                DialogUtil.inform(mContext, errmsg, (dialog, which) -> {
                    dialog.dismiss();
                    exit();
                });
            } else {
                // Any other code shows errmsg as a centered toast when type is 1, otherwise as a
                // dialog, so a missing type reads as 0 and gets the dialog.
                if (type == 1) {
                    toastCenter(errmsg);
                } else {
                    DialogUtil.inform(mContext, errmsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If any log has report_type 203, every log with 200 becomes 202 before display. For example,
     * types [200, 300, 203] become [202, 300, 203], so the first row gets the 202 label. [200,
     * 300] stays as it is, since no 203 is present.
     */
    private void changeReportType(List<WayEventResponse.TramsLogs> trans_logs) {
        boolean b = false;
        for (WayEventResponse.TramsLogs tramsLogs : trans_logs) {
            if (tramsLogs.report_type == 203)
                b = true;
        }
        if (b) {
            for (WayEventResponse.TramsLogs tramsLogs : trans_logs) {
                if (tramsLogs.report_type == 200)
                    tramsLogs.report_type = 202;
            }
        }
        onPageLoaded(trans_logs);
    }

    /**
     * type 1 asks for the unmasked content and type 2 for the unmasked operator, each with its id
     * and value_type. Any other type sends only the token. On code "1000" the reply replaces
     * tvShow's text: raw content_info for type 1, or operator_info behind the operator prefix for
     * any other type. Any other code, or a parse error, leaves the text as it was.
     */
    private void getRealTelephone(TextView tvShow, String id, String value_type, int type) {

        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));

        if (type == 1) {
            params.put("content_id", id);
            params.put("content_value_type", value_type);
        } else if (type == 2) {
            params.put("operator_id", id);
            params.put("operator_value_type", value_type);
        }

        ApiCaller.call(mContext, "v1/reports/unmasked_info", params, false, true, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String ok) {
                super.onOk(ok);
                try {
                    SimpleResponse rep = JSON.parseObject(ok, SimpleResponse.class);
                    if ("1000".equals(rep.code)) {
                        if (type == 1) {
                            tvShow.setText(rep.data.content_info);
                        } else {
                            tvShow.setText("操作人：" + rep.data.operator_info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected String api() {
        // Endpoint the base class calls to load the list, with params() as its body.
        return "v1/reports";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the background holds after returning from a preview screen.
        swipe_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_white_light));
    }

    @Override
    protected int getLayout() {
        return R.layout.exception_layout;
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "运输日志";
    }

    @Override
    public String getName() {
        return TAG;
    }


    /**
     * Three ids are bound, but only back does anything here; btnright and tvright clicks fall
     * through with no action.
     */
    @Override
    @Event({R.id.back, R.id.btnright, R.id.tvright})
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Caches one timeline row's child views in the row's tag, so recycled rows skip findViewById.
     * ivLists starts empty and nothing here fills it.
     */
    private static class ViewHolder {
        public ImageView dot;
        public View line;
        public TextView content;
        public TextView contentDetail;
        public TextView time;
        public TextView operator;
        public TextView address;
        public List<ImageView> ivLists;
        public ImageView loc;
        public GridView gv_img_show;
        public TextView start_time;
        public TextView end_time;
        public TextView duration_time;
        public LinearLayout ll_img_show;
        public LinearLayout ll_time_show;
        public LinearLayout ll_addr_show;

        ViewHolder(View view) {
            dot = view.findViewById(R.id.dot);
            loc = view.findViewById(R.id.loc);
            operator = view.findViewById(R.id.operator);
            line = view.findViewById(R.id.top_line);
            address = (TextView) view.findViewById(R.id.address);
            contentDetail = view.findViewById(R.id.contentDetail);
            content = view.findViewById(R.id.content);
            time = view.findViewById(R.id.time);
            start_time = view.findViewById(R.id.start_time);
            end_time = view.findViewById(R.id.end_time);
            duration_time = view.findViewById(R.id.duration_time);
            ll_time_show = view.findViewById(R.id.ll_time_show);
            ll_addr_show = view.findViewById(R.id.ll_addr_show);
            gv_img_show = (GridView) view.findViewById(R.id.gv_img_show);
            ll_img_show = (LinearLayout) view.findViewById(R.id.ll_img_show);
            ivLists = new ArrayList<ImageView>();
        }
    }

    /**
     * Grid of thumbnails for one log's media URLs, 50dp square and center-cropped. A URL
     * containing ".mp4" is treated as a video: its cell shows videoUrl as the thumbnail with a
     * play icon, and any other URL is loaded as the image itself.
     */
    class MyGridViewAdapter extends BaseAdapter {

        String videoUrl;
        Context mcontext;
        String[] murls;

        public MyGridViewAdapter(String[] murls, String videoUrl, Context context) {
            this.mcontext = context;
            this.murls = murls;
            this.videoUrl = videoUrl;
        }

        @Override
        public int getCount() {
            return murls.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the URL; getHodler gives the URL, or null for an index
            // outside murls.
            return position;
        }

        public String getHodler(int position) {
            try {
                return murls[position];
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class Hodler {
            ImageView img;
            ImageView ivPlay;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Hodler holder;
            View view;

            // A new cell is inflated only when nothing is recycled; a reused cell gets its holder
            // back from the tag.
            if (convertView == null) {
                holder = new Hodler();
                view = getLayoutInflater().inflate(R.layout.event_grid_item, null);
                holder.img = (ImageView) view.findViewById(R.id.iv_upload);
                holder.ivPlay = (ImageView) view.findViewById(R.id.iv_play);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Hodler) view.getTag();
            }



            // Every video cell in a row shows the same thumbnail, the first resource's preview
            // image. The play icon's visibility is set in both branches, because cells are reused.
            if(murls[position].contains(".mp4")){
                Picasso.with(mcontext)
                        .load(videoUrl)
                        .resize(application.dip2px(50),
                                application.dip2px(50))
                        .centerCrop()
                        .placeholder(R.drawable.timeline_img_default)
                        .error(R.drawable.timeline_img_default).into(holder.img);
                holder.ivPlay.setVisibility(View.VISIBLE);
            }else{
                holder.ivPlay.setVisibility(View.GONE);
                Picasso.with(mcontext)
                        .load(murls[position])
                        .resize(application.dip2px(50),
                                application.dip2px(50))
                        .centerCrop()
                        .placeholder(R.drawable.timeline_img_default)
                        .error(R.drawable.timeline_img_default).into(holder.img);
            }
            return view;
        }


    }


    /**
     * Binds each log to a timeline row; the type parameter T is declared but never used.
     */
    public class MyAdapter<T> extends ActivityWithTitleAndList.MyAdapter<WayEventResponse.TramsLogs> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View v;
            if (convertView == null) {
                v = inflater.inflate(R.layout.waybillevent_list_item, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // this.data is the list held by the base adapter, as filled through onPageLoaded.
            final WayEventResponse.TramsLogs data = this.data.get(position);

            // The first row is the latest point: its connector line above is hidden and it gets
            // the current icon. Other rows hide contentDetail here, but every report_type branch
            // below sets that visibility again.
            if (position == 0) {
                holder.line.setVisibility(View.INVISIBLE);
                holder.dot.setImageResource(R.drawable.timeline_ico_current);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.dot.setImageResource(R.drawable.timeline_ico_point);
                holder.contentDetail.setVisibility(View.GONE);
            }
            // A missing time shows an empty string, and missing start, end or duration values
            // leave just their labels.
            holder.time.setText(data.create_at == null ? "" : data.create_at);
            holder.start_time.setText(!TextUtils.isEmpty(data.create_at) ? "开始时间：" + data.create_at : "开始时间：");
            holder.end_time.setText(!TextUtils.isEmpty(data.end_time) ? "结束时间：" + data.end_time : "结束时间：");
            holder.duration_time.setText(!TextUtils.isEmpty(data.duration_time) ? "总计时长：" + data.duration_time : "总计时长：");
            //事件类型
            if (data.report_type == 1) {
                holder.content.setText("绑定司机");
                holder.contentDetail.setText("司机绑定运单成功");
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 2) {
                holder.content.setText("司机解绑");
                holder.contentDetail.setText("司机解除绑定");
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 3) {
                holder.content.setText("司机被踢");
                holder.contentDetail.setText("车牌号被其他师傅绑走了");
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 200 || data.report_type == 203) {
                holder.content.setText("创建运单");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 202) {
                holder.content.setText("运单已绑定车头");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 300) {//装货签到
                holder.content.setText("装货签到");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 500) {//确认发车
                holder.content.setText("确认发车");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 501) {//货物送达
                holder.content.setText("货物送达");
                holder.contentDetail.setVisibility(View.GONE);
            } else if (data.report_type == 301) {//关闭运单
                holder.content.setText("关闭运单");
                holder.contentDetail.setVisibility(View.GONE);
            } else if (data.report_type == 503) {//异常待确认
                holder.content.setText("异常待确认");
                holder.contentDetail.setVisibility(View.GONE);
            } else if (data.report_type == 1000) {//中转签到
                holder.content.setText("中转签到");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 1001) {//补录时间
                holder.content.setText("补录时间：" + data.content);
                holder.contentDetail.setVisibility(View.GONE);
            } else if (data.report_type == 100) {//确认发车
                holder.content.setText("确认发车");
                holder.contentDetail.setVisibility(View.GONE);
            } else if (data.report_type == 110) {//货物送达
                holder.content.setText("货物送达");
                holder.contentDetail.setVisibility(View.GONE);
            } else if (data.report_type == 120) {
                holder.content.setText("补录发车时间");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else if (data.report_type == 121) {
                holder.content.setText("货物送达");
                holder.contentDetail.setText(data.content);
                holder.contentDetail.setVisibility(View.VISIBLE);
            } else {
                holder.content.setText(data.content);
                holder.contentDetail.setVisibility(View.GONE);
            }

            // The listener is set on every bind, so a recycled row never keeps the previous log's
            // listener. A tap fetches the unmasked content only when masked_content has a
            // non-empty id.
            holder.contentDetail.setOnClickListener(v12 -> {
                if (data != null && data.masked_content != null) {
                    if (!TextUtils.isEmpty(data.masked_content.id)) {
                        getRealTelephone(holder.contentDetail, data.masked_content.id, data.masked_content.value_type, 1);
                    }
                }
            });

            // "1" shows the time block and uses s_address; "0" hides it and shows the address row
            // only when address is non-empty. Any other value, including empty, shows the row as
            // first inflated: no time block, and the address row (which then reads "无").
            holder.ll_time_show.setVisibility(View.GONE);
            // Reset first, because a recycled row may still show the time block, the hidden
            // address row or an address from another log.
            holder.ll_addr_show.setVisibility(View.VISIBLE);
            holder.address.setText("");
            if (!TextUtils.isEmpty(data.event_type)) {
                if (data.event_type.equals("1")) {
                    holder.ll_time_show.setVisibility(View.VISIBLE);
                    holder.address.setText(data.s_address);
                } else if (data.event_type.equals("0")) {
                    holder.ll_time_show.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(data.address)) {
                        holder.ll_addr_show.setVisibility(View.GONE);
                    } else {
                        holder.ll_addr_show.setVisibility(View.VISIBLE);
                        holder.address.setText(data.address);
                    }
                }
            }
            holder.operator.setText("操作人：" + data.operator);
            // Replaced on every bind like the detail listener; unmasks the operator only when
            // masked_operator has a non-empty id.
            holder.operator.setOnClickListener(v1 -> {
                if (data != null && data.masked_operator != null) {
                    if (!TextUtils.isEmpty(data.masked_operator.id)) {
                        getRealTelephone(holder.operator, data.masked_operator.id, data.masked_operator.value_type, 2);
                    }
                }
            });

            // Fills the address placeholder; when event_type is "0" with no address, the row is
            // already hidden, so the placeholder is never seen.
            if (TextUtils.isEmpty(holder.address.getText().toString())) {
                holder.address.setText("无");
            }

            // Builds the media grid only when there are photo URLs, and hides it otherwise.
            if (data.photo_urls_path != null && !data.photo_urls_path.isEmpty()) {
                holder.ll_img_show.setVisibility(View.VISIBLE);
                try {
                    // The URLs are joined with ";" and split again. ["a.jpg", "b.mp4"] gives
                    // "a.jpg;b.mp4;", which splits back to two entries because split drops the
                    // trailing empty string. A URL that itself holds ";" would become several
                    // cells.
                    StringBuilder sbUrl = new StringBuilder();
                    for (String s : data.photo_urls_path) {
                        sbUrl.append(s).append(";");
                    }
                    String urlString = sbUrl.toString();
                    String[] urlArr = urlString.split(";");
                    String videoUrl = null;
                    if(data.resources_data_list!=null && !data.resources_data_list.isEmpty()){
                        // Only the first resource's preview image is used, as the thumbnail for
                        // every video cell.
                        videoUrl = data.resources_data_list.get(0).preview_image_url;
                    }

                    // A new adapter is built on every bind, so the grid always reflects the log
                    // now bound to this row.
                    mAdapter = new MyGridViewAdapter(urlArr, videoUrl, mContext);
                    holder.gv_img_show.setOnItemClickListener((parent1, view, position1, id) -> {
                        // A video cell opens the video screen with its own URL. Otherwise the
                        // image preview gets the whole joined string plus the tapped index, and
                        // that index counts video entries as well.
                        if(urlArr[position1].contains(".mp4")){
                            Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                            intent.putExtra("videoUrl", urlArr[position1]);
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(WaybillEventActivity.this,
                                PreviewActivity.class);
                        intent.putExtra("photo_url", urlString);
                        intent.putExtra("position", position1);
                        intent.putExtra("from", "net");
                        startActivity(intent);
                    });
                    holder.gv_img_show.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.ll_img_show.setVisibility(View.GONE);
            }
            return v;

        }
    }
}
