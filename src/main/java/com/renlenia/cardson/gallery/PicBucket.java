/*
 * Holds one album bucket's name, image count and its list of images.
 */
package com.renlenia.cardson.gallery;

import java.util.List;

public class PicBucket {
    public int count = 0;
    public String bucketName;
    public List<PicItem> imageList;
}
