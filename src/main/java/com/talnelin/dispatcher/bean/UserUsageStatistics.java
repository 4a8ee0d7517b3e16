/*
 * Holds one usage record for LitePal persistence: extending DataSupport makes each instance a
 * table row whose columns come from its fields (a long time, a username and four int counters),
 * and the save and query methods inherited from DataSupport store and load it.
 */
package com.talnelin.dispatcher.bean;

import org.litepal.crud.DataSupport;

public class UserUsageStatistics extends DataSupport {

    public long time = 0;
    public String username;
    // 司机头像修改次数
    public int headModifyCount = 0;
    // 车辆识别次数
    public int vehicleRecognizedCount = 0;
    // 车辆称重次数
    public int vehicleMeasureCount = 0;
    // 异常上报次数
    public int abnormalCount = 0;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getHeadModifyCount() {
        return headModifyCount;
    }

    /**
     * Overwrites the count outright; no increment method exists here, so a caller adds to the
     * value read from getHeadModifyCount and sets the sum back.
     */
    public void setHeadModifyCount(int headModifyCount) {
        this.headModifyCount = headModifyCount;
    }

    public int getVehicleRecognizedCount() {
        return vehicleRecognizedCount;
    }

    public void setVehicleRecognizedCount(int vehicleRecognizedCount) {
        this.vehicleRecognizedCount = vehicleRecognizedCount;
    }

    public int getVehicleMeasureCount() {
        return vehicleMeasureCount;
    }

    public void setVehicleMeasureCount(int vehicleMeasureCount) {
        this.vehicleMeasureCount = vehicleMeasureCount;
    }

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    @Override
    public String toString() {
        // A null username prints as 'null' inside the quotes, for example username='null'.
        return "UserUsageStatistics{" +
                "time=" + time +
                ", username='" + username + '\'' +
                ", headModifyCount=" + headModifyCount +
                ", vehicleRecognizedCount=" + vehicleRecognizedCount +
                ", vehicleMeasureCount=" + vehicleMeasureCount +
                ", abnormalCount=" + abnormalCount +
                '}';
    }
}
