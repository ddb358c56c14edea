package com.selnolin.yiteli.db;

import android.content.Context;

import com.selnolin.yiteli.domin.WortSortInfo;

/** The jobs chosen on ShenFenShiBieActivity, kept until they are submitted. */
public class ShenFenDbHelper extends BaseDbHelper<WortSortInfo> {
    public ShenFenDbHelper(Context context) {
        // Only id is stored; it is both key and whole row.
        super(context, "shenfen", WortSortInfo.class, "id");
    }
}
