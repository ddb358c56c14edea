/*
 * Keeps JiShuZhiDaiInfo beans in table jishu of the file jishu.db, using the storage and lookups
 * that BaseDbHelper supplies.
 */
package com.selnolin.yiteli.db;

import android.content.Context;

import com.selnolin.yiteli.domin.JiShuZhiDaoM;

/** Technical-guide footprints (MyZuJiActivity), written by JiShuZhiDaoActivity. */
public class JiShuDbHelper extends BaseDbHelper<JiShuZhiDaoM.JiShuZhiDaiInfo> {
    public JiShuDbHelper(Context context) {
        // id goes first because BaseDbHelper matches rows on the first column. scid has no column,
        // so beans read back have scid null.
        super(context, "jishu", JiShuZhiDaoM.JiShuZhiDaiInfo.class,
                "id", "type", "title", "author", "time", "keywords", "logo");
    }
}
