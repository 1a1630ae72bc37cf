/*
 * One gallery image's id and paths, plus whether it is marked selected; serializable so lists of
 * them can travel in intents.
 */
package com.renlenia.cardson.gallery;

import java.io.Serializable;

public class PicItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
