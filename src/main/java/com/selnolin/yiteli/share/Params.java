package com.selnolin.yiteli.share;

import com.selnolin.yiteli.activity.OrderGoods;

import java.util.List;

/**
 * State shared between screens.
 */
public class Params {
    /** Selected tab of MainActivity: 1 home, 2 categories, 3 discover, 4 cart, 5 person. */
    public static int IndexTag = 1;
    /** 2 until a login registers push for the user (1). */
    public static int Temp_Push = 2;
    /** Set on logout, so that the next login opens MainActivity. */
    public static boolean isTuichu = false;

    /** The order being reviewed, its goods and the review text. */
    public static String Temp_PingJiaOid = "";
    /**
     * Null until a review is started, while the Temp_ strings start empty.
     */
    public static List<OrderGoods> Temp_PingJiaGoodsList;
    public static String Temp_PingJiaContent = "";

    /** Product filter picks: price range index, brand id, category ids, and their names. */
    public static String Temp_SaiXuanPrice = "";
    /**
     * Each pick is paired with a Name field, so clear both together.
     */
    public static String Temp_SaiXuanPriceName = "";
    public static String Temp_SaiXuanPinPai = "";
    public static String Temp_SaiXuanPinPaiName = "";
    public static String Temp_SaiXuanSort = "";
    public static String Temp_SaiXuanSortName = "";
    /**
     * Temp_SaiXuanSort1 has no matching name field.
     */
    public static String Temp_SaiXuanSort1 = "";

    /** Amount of the order being paid, shown by the pay result. */
    public static String zhifu_price = "";
}
