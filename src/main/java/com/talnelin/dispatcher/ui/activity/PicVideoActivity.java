/*
 * Counts four kinds of usage events for the signed-in user from the local UserUsageStatistics
 * table over the last seven days. Each count is shown followed by "次".
 */
package com.talnelin.dispatcher.ui.activity;

import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.UserUsageStatistics;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DateUtils;

import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pic_video)
public class PicVideoActivity extends BaseActivity {
    @ViewInject(R.id.tv_head_count)
    TextView tv_head_count;//头像修改
    @ViewInject(R.id.tv_abnormal_count)
    TextView tv_abnormal_count;//拍照异常
    @ViewInject(R.id.tv_vehicle_count)
    TextView tv_vehicle_count;//车牌识别
    @ViewInject(R.id.tv_measure_count)
    TextView tv_measure_count;//测量尺寸

    @Override
    protected void initPages() {
        setTopTitle("用户使用过程信息");
        showStatistics();
    }
    private void showStatistics(){
        // 统计近一周的数据
        final long dateTolong = DateUtils.dateTolong();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Midnight today moved back six days gives a seven-day window that includes today. For
        // example, on the 10th the window starts at 00:00 on the 4th.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        final String start = sdf.format(calendar.getTime());
        // The start is formatted with the inherited sdf and converted by DateUtils.dateToInt, so
        // that it can be compared with the time column in the queries.
        final long dateToInt = DateUtils.dateToInt(start);

        //当前登陆用户头像修改次数
        List<UserUsageStatistics> headList = DataSupport.where("userName = ? and headModifyCount = ? and time between ? and ?", mgr.getVal(UniqueKey.APP_USER_NAME), "1", dateToInt + "", dateTolong + "").find(UserUsageStatistics.class);
        tv_head_count.setText(headList.size() + "次");
        //拍照异常
        List<UserUsageStatistics> userInfoList = DataSupport.where("userName = ? and abnormalCount = ? and time between ? and ?", mgr.getVal(UniqueKey.APP_USER_NAME), "1", dateToInt + "", dateTolong + "").find(UserUsageStatistics.class);
        tv_abnormal_count.setText(userInfoList.size() + "次");

        // Rows flagged in vehicleMeasureCount feed the measure-size count.
        List<UserUsageStatistics> measureList = DataSupport.where("userName = ? and vehicleMeasureCount = ? and time between ? and ?", mgr.getVal(UniqueKey.APP_USER_NAME), "1", dateToInt + "", dateTolong + "").find(UserUsageStatistics.class);
        tv_measure_count.setText(measureList.size() + "次");

        // Rows flagged in vehicleRecognizedCount feed the plate-recognition count, even though the
        // list is named videoList.
        List<UserUsageStatistics> videoList = DataSupport.where("userName = ? and vehicleRecognizedCount = ? and time between ? and ?", mgr.getVal(UniqueKey.APP_USER_NAME), "1", dateToInt + "", dateTolong + "").find(UserUsageStatistics.class);
        tv_vehicle_count.setText(videoList.size() + "次");
    }
}
