/*
 * Holds app-wide constants: the local database name and version, folder paths under external
 * storage, and a few fixed identifiers and suffixes.
 */
package com.selrozo.quanliren.util;

import android.os.Environment;

public class StaticFactory {

    public final static Integer DBVersion = 1;
    public final static String DBName = "quan_qlr.db";

    /**
     * 手机SD卡路径
     */
    public final static String SDCardPath = Environment.getExternalStorageDirectory()
            .getPath();

    //qlr图片、视频、语音、文档缓存文件夹
    public final static String APKCardPath = Environment.getExternalStorageDirectory()
            .getPath() + "/qlr";
    //qlr app聊天图片、视频、语音、文档缓存文件夹
    public final static String APKCardPathChat = APKCardPath + "/chat/";
    /**
     * Both chat paths end with a slash so a file name can be appended directly, and the voice
     * folder sits inside the chat folder.
     */
    public final static String APKCardPathChatVoice = APKCardPath + "/chat/voice/";


    public final static String Manager_ID = "9999";

    public final static String _320x320 = "_320x320.jpg";

    public final static String Url = "";
    public final static String SocketIP = "";
}
