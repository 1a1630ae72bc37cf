// Stand-in for Umeng social share (com.umeng.socialize.media.RenrenShareContent): a share to Renren.
package com.umeng.socialize.media;

public class RenrenShareContent extends BaseShareContent {
}
