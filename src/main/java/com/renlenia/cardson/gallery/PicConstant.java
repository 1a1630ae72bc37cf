/*
 * Holds the shared cap on how many pictures may be chosen.
 */
package com.renlenia.cardson.gallery;

public class PicConstant {
    //最大上传图片数量个数
    public static int PIC_MAX_COUNT = 5;
}
