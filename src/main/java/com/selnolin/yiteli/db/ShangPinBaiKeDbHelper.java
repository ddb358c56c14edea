/*
 * Keeps ProductBaikeInfo beans in table baike of the file baike.db, through BaseDbHelper.
 */
package com.selnolin.yiteli.db;

import android.content.Context;

import com.selnolin.yiteli.domin.ProductBaikeM;

/** Encyclopedia footprints (MyZuJiActivity), written by ShangPinBaiKeActivity. */
public class ShangPinBaiKeDbHelper extends BaseDbHelper<ProductBaikeM.ProductBaikeInfo> {
    public ShangPinBaiKeDbHelper(Context context) {
        // id is listed first, so rows are matched on it. Only id, title and logo are stored and
        // read back.
        super(context, "baike", ProductBaikeM.ProductBaikeInfo.class, "id", "title", "logo");
    }
}
