/*
 * Builds the list of integers the picker shows, and their text labels. The range is 2 to 5 until
 * setLimitNum replaces it; genNum and getDisplayValue each clear and reuse a shared list before
 * building a new array.
 */
package com.codbking.widget;

import java.util.ArrayList;

class NumPickerHelper {



    private int startNum = 2;

    private int endNum = 5;

    private int NUM_START;

    private ArrayList<Integer> nums = new ArrayList<>();

    private ArrayList<String> labels = new ArrayList<>();

    /**
     * Returns the first index of arr that holds value, or -1 if none does.
     */
    public int findIndextByValue(int value, Integer[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (value == arr[i]) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Inclusive range: start 2 and end 5 give [2, 3, 4, 5]. An end below the start gives an empty
     * array, as does an end of Integer.MAX_VALUE, where endNum + 1 overflows.
     */
    public Integer[] genNum() {
        nums.clear();
        for (int i = startNum; i < endNum + 1; i++) {
            nums.add(i);
        }
        return nums.toArray(new Integer[0]);
    }


    public NumPickerHelper() {
        init();
    }

    private void init() {

        NUM_START = startNum;
    }


    public String[] getDisplayValue(Integer[] arr, String format) {
        labels.clear();

        for (Integer item : arr) {
            labels.add(item + "");
        }
        return labels.toArray(new String[0]);
    }

    /**
     * Calls init() again so that NUM_START, which getToady returns, follows the new start.
     */
    public void setLimitNum(int start, int end) {
        startNum = start;
        endNum = end;
        init();
    }


    public enum Type {
        NUM
    }

    /**
     * For NUM it returns the range start captured at the last init(); no other Type exists, so the
     * 0 default is never kept.
     */
    public int getToady(Type type) {
        int value = 0;
        switch (type) {
            case NUM:
                value = NUM_START;
        }
        return value;
    }
}
