/*
 * Holds image URLs, one primary image, and width/length records for the primary and extra images.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.dynamic.http.bean.DynamicImgWH;

import java.util.List;

public class AUIPicsResult {
    public List<String> images;
    public String primary_image;
    public DynamicImgWH primary_width_and_length;
    public List<DynamicImgWH> extra_width_and_length;
}
