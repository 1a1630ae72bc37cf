/*
 * Entry in the shared chosen-picture list; the code here sets only drr, to a picked image's path.
 */
package com.renlenia.cardson.gallery;

import android.graphics.Bitmap;

public class PicSelectItem {

    public Bitmap bmp;
    public String drr;
    public String newDrr;
    public int progress = 0;
    public int status = 0;

}
