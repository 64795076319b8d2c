package com.codbking.widget;

import java.util.ArrayList;

class NumPickerHelper {



    private int startNum = 2;

    private int endNum = 5;

    private int NUM_START;

    private ArrayList<Integer> tem = new ArrayList<>();

    private ArrayList<String> dispalyTem = new ArrayList<>();

    /**
     * Returns the first index whose value equals type, or -1 if none does.
     */
    public int findIndextByValue(int type, Integer[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (type == arr[i]) {
                return i;
            }
        }
        return -1;
    }


    /**
     * The range is inclusive: start 2 and end 5 give [2, 3, 4, 5]. An end below start gives an
     * empty array, and so does an end of Integer.MAX_VALUE, because end + 1 overflows.
     */
    public Integer[] genNum() {
        tem.clear();
        for (int i = startNum; i < endNum + 1; i++) {
            tem.add(i);
        }
        return tem.toArray(new Integer[0]);
    }


    public NumPickerHelper() {
        init();
    }

    private void init() {

        // NUM_START follows startNum, so getToady reflects the latest setLimitNum.
        NUM_START = startNum;
    }


    public String[] getDisplayValue(Integer[] arr, String format) {
        dispalyTem.clear();

        for (Integer item : arr) {
            dispalyTem.add(item + "");
        }
        return dispalyTem.toArray(new String[0]);
    }

    public void setLimitNum(int num, int num_end) {
        startNum = num;
        endNum = num_end;
        init();
    }


    public enum Type {
        NUM
    }

    public int getToady(Type type) {
        int value = 0;
        switch (type) {
            case NUM:
                value = NUM_START;
        }
        return value;
    }
}
