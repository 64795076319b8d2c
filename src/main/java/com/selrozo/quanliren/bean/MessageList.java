/*
 * Serializable carrier for two image lists, one typed as List and one as ArrayList.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageList implements Serializable {
	public List<ImageBean> imgList;
	public ArrayList<ImageBean> arrayImgList;
}
