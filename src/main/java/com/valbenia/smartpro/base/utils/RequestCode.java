/*
 * Keeps the integer request codes that screens pass when they start an activity for a result or
 * ask for a permission. The result callback compares the returned code against these constants to
 * tell which request it answers. The values run from 1 to 27 with none repeated. A new code should
 * take a number not yet used, because two requests that share a value cannot be told apart in the
 * callback.
 */
package com.valbenia.smartpro.base.utils;

/**
 * Request码统一放到这里
 */
public class RequestCode {
    /**
     * Numbering starts at 1 and goes up by one per constant in order, so the next free value is
     * 28.
     */
    public static final int PICK_PHOTO = 1;
    public static final int CROP_PHOTO = 2;
    public static final int ADD_ANOTHER_ROOM = 3;
    public static final int ADD_ROOM = 4;
    public static final int SELECT_BACKGROUND = 5;
    public static final int SELECT_ACTION = 6;
    public static final int CHOOSE_AUTOMATION = 7;
    //查询设备响应
    public static final int CHOOSE_DEVICE = 8;
    public static final int SELECT_SCENE = 9;
    public static final int RECEIVE_NOTIFICATION = 10;
    public static final int SELECT_CONDITION = 11;
    public static final int SELECT_CITY = 12;
    //修改计划
    public static final int CHANGE_SCHEDULE = 13;
    //选择位置
    public static final int SELECT_LOCATION = 14;
    //分享图表
    public static final int SHARE_GRAPH = 15;
    //闹钟结果
    public static final int ALARM_CLOCK = 16;
    //国家代码
    public static final int INTENT_RESULT_COUNTRY = 17;
    //上传BBQ设备结果
    public static final int BBQ_AERLT_RESULT = 18;

    //上传ITH设备图片
    public static final int ITH_TAKE_PHOTO = 19;
    //申请SD卡读取权限
    public static final int RQEUEST_STORAGE_PERMISSION = 20;
    //申请照相头权限
    public static final int RQEUEST_CAMERA_PERMISSION = 21;
    //申请位置权限
    public static final int RQEUEST_LOCATION_PERMISSION = 22;
    //设备排序
    public static final int TAB_HOME_SORT_DEVICES = 23;
    //探针预设
    public static final int SOVIDER_SET_PRESET = 24;
    //选择蓝牙配置界面
    public static final int SELECT_CONFIG_MODE = 25;
    //设备蓝牙测量值设置界面
    public static final int BLUETOOTH_SETTING_INFO = 26;

    //IPT_2CH 配置项请求
    public static final int IPT_2CH_REQUEST = 27;
}
