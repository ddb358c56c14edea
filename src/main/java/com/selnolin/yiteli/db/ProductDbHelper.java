/*
 * Keeps ProductDetailInfo beans in table product of the file product.db, through BaseDbHelper.
 */
package com.selnolin.yiteli.db;

import android.content.Context;

import com.selnolin.yiteli.domin.ProductDetailM;

/** Goods footprints (MyZuJiActivity), written by ProductDetailActivity. */
public class ProductDbHelper extends BaseDbHelper<ProductDetailM.ProductDetailInfo> {
    public ProductDbHelper(Context context) {
        // gid is listed first, so query and delectAll match rows on gid. Only these four fields
        // are written and read back.
        super(context, "product", ProductDetailM.ProductDetailInfo.class, "gid", "name", "minp", "logo");
    }
}
