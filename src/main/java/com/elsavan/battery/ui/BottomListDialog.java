package com.elsavan.battery.ui;

/**
 * Only its type is used, by an unused field of SettingActivity.
 */
public class BottomListDialog {
}
