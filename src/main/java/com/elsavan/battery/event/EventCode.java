/*
 * Integer codes that the fragments compare against EventMessage.getCode().
 */
package com.elsavan.battery.event;

public class EventCode {

    public static final int DATA=102;
    /** 连接失败 */
    public static final int CONNECT_FAIL=103;
    /** 连接成功 */
    public static final int CONNECT_CON=104;



}
