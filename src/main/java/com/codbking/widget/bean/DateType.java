package com.codbking.widget.bean;

public enum DateType {

    TYPE_YMD("yyyy-MM-dd");

    /** Message format the dialog uses until setMessageFormat replaces it. */
    public final String format;

    DateType(String format) {
        this.format = format;
    }
}
