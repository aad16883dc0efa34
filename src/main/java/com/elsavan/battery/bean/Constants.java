/*
 * Shared constants: sizes and timings for the OAD firmware upgrade, command byte arrays, integer
 * codes that other classes compare against, timer intervals and HTTP endpoint prefixes. Several
 * values are derived from others, so changing a base value shifts the ones built on it.
 */
package com.elsavan.battery.bean;

public class Constants {

    public static final String UPGRADE_FILE_NAME = "bm_upgrade.bin";
    public static final String LATEST_LOGS_PATH = "/latest_bm2_logs.txt";
    public static final int HAL_FLASH_WORD_SIZE = 0x04;  // flash word size in bytes
    public static final int FILE_BUFFER_SIZE =  0x040000;  // 256k Bytes
    public static final short OAD_SUPERVISION_TIMEOUT = 50;
    public static final short OAD_CONN_INTERVAL = 12;
    public static final int GATT_WRITE_TIMEOUT = 400;
    public static final int OAD_IMG_HDR_SIZE = 8;
    /**
     * OAD_BUFFER_SIZE below is built from this, giving 2 + 16 = 18 bytes per write buffer.
     */
    public static final int OAD_BLOCK_SIZE = 16;
    /* How often to perform OAD progress settings (number of blocks) */
    public static final int BLOCKS_PER_CONNECTION = 4;
    /* The OAD write buffer size */
    public static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;
    public static final byte[] SPARKING_CMD =                  {(byte) 0xE6, (byte) 0x01};

    public static final byte[] FIRST_CHARGE_TEST =             {(byte) 0xE1};
    public static final byte[] SECOND_CHARGE_TEST =            {(byte) 0xE2};
    public static final byte[] GET_VOLTAGE_COUNT =          {(byte) 0xE7, (byte) 0x01};

    //充电测试反馈时间
    public static final int FIRST_CHARGE_TEST_REPLY = 0x12d;
    //充电测试无电压反馈
    public static final int CHARGE_TEST_NONE = 0x12e;
    //同步结束
    public static final int SYNCHRONIZE_END = 20014;
    //同步进度
    public static final int SYNCHRONIZE_PROGRESS = 20013;
    //同步开始
    public static final int SYNCHRONIZE_START = 20012;
    //充电测试步骤
    public static final int CHARGE_TEST_STEP = 0x4E23 ;

    /**
     * The integer codes in this class are currently all distinct, from 301 and 302 up through
     * 20001 to 20023; a new code should not reuse one of them.
     */
    public static final int STOP_SYNCHRONIZE = 20006;

    /**
     * Sync modes are 1, 2 and 3 in order; each is derived from the one before it, so inserting a
     * mode renumbers the later ones.
     */
    public static final int SYNCHRONIZE_FOR_FIRST = 1;
    public static final int SYNCHRONIZE_FOR_RECORDS = SYNCHRONIZE_FOR_FIRST +1;
    public static final int SYNCHRONIZE_FOR_HISTORY = SYNCHRONIZE_FOR_RECORDS+ 1;
    public static final int BATTERY_POWER_TEST_RESULT = 20004;
    public static final int PARSE_CRANK_DATA_COMPLETE = 20002;

    /**
     * Base code 0x4E21, which is 20001; the three codes below add 8, 9 and 10 to it, giving 20009,
     * 20010 and 20011.
     */
    public static final int BLE_STATE = 0x4E21;
    public static final int NEAR_SCAN = 20008;
    public static final int CONNECT_ANOTHER_BATTERY = BLE_STATE+8;
    public static final int CHANGE_CURRENT_BATTERY = BLE_STATE+9;
    public static final int NEAR_DEVICE_VIEW_DISMISS = BLE_STATE+10;

    public static final int DISMISS_WAIT_DIALOG = 20015;
    //刷新记录
    public static final int REFRESH_RECORDS_DATA = 20016;
    //刷新历史数据
    public static final int REFRESH_HISTORY_DATA = 20017;
    //手动连接其他电池
    public static final int SCAN_DEVICE_BY_USER = 20020;
    public static final int GET_HISTORY_VOLT_FAIL = 20019;
    public static final int BLE_CAN_UPGRADE = 20018;
    public static final int DO_COMPATIBILITY = 20021;
    public static final int MODIFY_BATTERY_NAME = 20022;
    public static final int PIRACY_TIP = 20023;

    //定时间隔，单位毫秒
    public static final long TIMER_INTERVAL = 1000;
    public static final long SEND_INTERVAL = 20;

    //查询MAC地址
    public static final String CHECK_MAC
            = "http://api.battery.example:8080/v1/deviceInterface?";
    //固件升级检查
    public static final String URL_FIRMWARE_UPGRADE_CHECK
            = "http://api.battery.example:8080/v1/versionInterface?";
    //反馈上传
    public static final String UPLOAD_FEEDBACK_URL
            = "http://api.battery.example:8080/v1/reportInterface?";

}
