/*
 * Picker layouts; TYPE_YMD is the only constant.
 */
package com.codbking.widget.bean;

public enum DateType {

    TYPE_YMD
}
