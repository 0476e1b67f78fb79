/*
 * Keeps each shop's cart in a local SQLite database with two tables: shopcard holds plain items
 * keyed by id, and standerd holds spec items keyed by spec id and linked to a product through
 * productId. Both tables tag each row with its shop in COUNTY_ID. The insert, update and
 * single-item delete methods write one row at a time. The query methods filter by shop and feed
 * the list cursors, the totals, the shipping fee and the order JSON. The list, count, fee and JSON
 * queries keep plain rows with istanderd != '1', so by SQL comparison rules rows whose istanderd
 * is NULL are skipped as well. Cursors returned by the query methods stay open, and the caller
 * must close them.
 */
package com.sollenix.xy.wintersnack.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.sollenix.xy.wintersnack.bean.SelectorGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车数据库建立
 */
public class CartDatabaseHelper extends SQLiteOpenHelper {
    //下订单时存取用户选择的规则的json字符串
    public String getCartJson(String shopId) {
        // Builds the list sent with an order. Plain rows give their id and count with no spec
        // fields. Spec rows give productId as the id, the spec id as standid, the count, and the
        // spec title stored in name. Gson then turns the list into a JSON array.
        SQLiteDatabase db = getReadableDatabase();
        // 创建存放商品的数组
        List<SelectorGoods> carts = new ArrayList<>();
        // 查询购物车单品
        String orderSql = "SELECT * FROM shopcard WHERE istanderd!=?   AND COUNTY_ID    =?";
        // Column indexes follow the shopcard CREATE order: 0 is id and 4 is count.
        Cursor orderCursor = db.rawQuery(orderSql, new String[]{"1", shopId});
        while (orderCursor.moveToNext()) {
            SelectorGoods selectorGoods = new SelectorGoods();
            selectorGoods.setId(orderCursor.getString(0));
            selectorGoods.setStandid(null);
            selectorGoods.setNum(orderCursor.getString(4));
            selectorGoods.setStandName(null);
            carts.add(selectorGoods);
        }
        orderCursor.close();
        // 查询规格商品
        String standSql = "SELECT * FROM standerd WHERE count  >?  AND COUNTY_ID  =?";
        // Only spec rows with a count above zero are sent; in standerd, 0 is id, 3 is productId, 4
        // is count and 6 is name.
        Cursor standCursor = db.rawQuery(standSql, new String[]{"0", shopId});
        while (standCursor.moveToNext()) {
            SelectorGoods selectorGoods = new SelectorGoods();
            selectorGoods.setId(standCursor.getString(3));
            selectorGoods.setStandid(standCursor.getString(0));
            selectorGoods.setNum(standCursor.getString(4));
            selectorGoods.setStandName(standCursor.getString(6));
            carts.add(selectorGoods);
        }
        standCursor.close();

        // With no matching rows this gives an empty JSON array.
        return new Gson().toJson(carts);
    }


    //计算运费
    public float getShippingFee(String shopId) {
        // Sums the item counts for the shop and turns the total into a fee: 2 for up to 15 items,
        // then 1 more for each started group of 5 beyond 15.
        SQLiteDatabase db = getReadableDatabase();
        int count1 = 0;

        float shipping = 0f;
        String orderSql = "  SELECT      SUM   (count) FROM shopcard WHERE istanderd !=?      AND     COUNTY_ID =?";
        // An aggregate query without GROUP BY returns exactly one row, so the loop reads that
        // single sum once.
        Cursor orderCursor = db.rawQuery(orderSql, new String[]{"1", shopId});
        //累加所有普通商品的数目

        while (orderCursor.moveToNext()) {
            count1 = orderCursor.getInt(0);
        }
        orderCursor.close();
        //查询所有的规则商品
        int count2 = 0;
        String standSql = "  SELECT      SUM   (count) FROM standerd  WHERE  COUNTY_ID =?";
        // Unlike the JSON query, spec rows here are summed without a count > 0 filter.
        Cursor standCursor = db.rawQuery(standSql, new String[]{shopId});
        while (standCursor.moveToNext()) {
            count2 += standCursor.getInt(0);
        }
        standCursor.close();
        int amount = count1 + count2;
        // An amount of 0 also lands here, so the base fee of 2 applies even to an empty total.
        if (amount <= 15) {
            shipping = 2;

        }
        if (amount > 15) {
            // j is the number of items beyond the first 15.
            int j = amount - 15;

            // 超出15件后每5件加收1元，不足5件按5件计
            shipping = new BigDecimal(j / 5).setScale(0, BigDecimal.ROUND_UP).floatValue();


            // Example: 23 items gives j = 8. Integer division gives 8 / 5 = 1, and the ROUND_UP on
            // a whole number changes nothing. Adding 2 gives 3, and 8 % 5 = 3 adds 1 more, so the
            // fee is 4. For 25 items, j = 10 gives 2 + 2 = 4 with no remainder.
            shipping += 2;
            // The remainder check adds the unit for the partial group of 5 that integer division
            // dropped.
            if (j % 5 > 0) {
                shipping += 1;
            }
        }
        return shipping;
    }

    /**
     * 查询所有规格商品
     *
     * @return
     */
    public Cursor queryStandardItems(String shopId) {
        // Returns every spec row of the shop, including rows with count 0. count * price is
        // appended as an extra last column, at index 8 after the eight table columns.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * ,    count  *   price   FROM standerd   WHERE    COUNTY_ID =?";
        return db.rawQuery(sql, new String[]{shopId});
    }

    /**
     * 查询所有的  非特别规格商品
     *
     * @return
     */
    public Cursor queryExtraItems(String shopId) {
        // Returns the shop's plain rows with a positive count, again with count * price appended
        // at index 8.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "  SELECT   *, count * price  FROM shopcard WHERE istanderd !=?  AND  count  >?  AND COUNTY_ID  =? ";
        return db.rawQuery(sql, new String[]{"1", "0", shopId});
    }


    /**
     * 查询某个商品
     *
     * @param id
     * @return
     */
    public Cursor queryCartById(String id) {
        // Looks up by id alone, with no shop filter; since id is the primary key there is at most
        // one row, and the cursor is returned open.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM shopcard WHERE id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        Log.i("lsy", cursor.getCount() + "");
        Log.i("lsy", cursor + "");
        return cursor;
    }

    /**
     * 查询某个普通商品的数量
     *
     * @param id
     * @return
     */
    public int queryCartCount(String id, String shopId) {
        // Returns column 4 (count) of the matching row, or 0 when the item is not in this shop's
        // cart.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM shopcard WHERE id=?    AND COUNTY_ID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id, shopId});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(4);
        }
        cursor.close();

        return count;
    }

    /**
     * 查询某个规格商品的数量
     *
     * @param id        商品规格id
     * @param productid 商品id
     * @return
     */
    public int queryStandardCount(String id, String productid, String shopId) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM standerd WHERE id =?    AND productId   =?     AND COUNTY_ID  =?  ";
        // Matches on the spec id, its product and the shop together; 0 means no such row.
        Cursor cursor = db.rawQuery(sql, new String[]{id, productid, shopId});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(4);
        }
        cursor.close();

        return count;
    }

    /**
     * 插入商品
     *
     * @param id         商品id
     * @param isStanderd 是否是规格商品
     * @param shopId     商户id
     * @param name       商品名
     * @param tagetsName 规格名字
     * @param img        图片
     * @param price      价格
     * @param count      数量
     * @return
     */
    public boolean insertCartItem(String id, String isStanderd, String shopId, String name, String tagetsName, String img, Float price, int count) {
        // insert returns -1 on failure, for example when a row with this id already exists,
        // because id is the primary key across all shops; the method then returns false.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("COUNTY_ID", shopId);
        values.put("istanderd", isStanderd);
        values.put("price", price);
        values.put("count", count);
        values.put("targetName", tagetsName);
        values.put("icon", img);
        long row = db.insert("shopcard", null, values);
        return -1 != row;
    }

    /**
     * 插入规格商品
     *
     * @param standardId 规格id
     * @param productId  商品id
     * @param shopid     商户id
     * @param tagetsName 规格名字
     * @param title      规格标题
     * @param pName      商品名
     * @param price      价格
     * @param count      数量
     * @return
     */
    public boolean insertStandard(String standardId, String productId, String shopid, String tagetsName, String title, String pName, Float price, int count) {
        // standardId is stored as the row key id; updateStandard and deleteStandard use the same mapping.
        SQLiteDatabase db = getWritableDatabase();
        // title goes into name and tagetsName into TARGETNAME; as with plain items, a duplicate
        // spec id makes insert return -1.
        ContentValues values = new ContentValues();
        values.put("id", standardId);
        values.put("productId", productId);
        values.put("pName", pName);
        values.put("COUNTY_ID", shopid);
        values.put("TARGETNAME", tagetsName);
        values.put("name", title);
        values.put("price", price);
        values.put("count", count);
        long row = db.insert("standerd", null, values);
        return -1 != row;
    }

    /**
     * 更新商品的数目
     *
     * @param id         商品id
     * @param isStanderd 是否是规格商品
     * @param shopId     商户id
     * @param name       商品名
     * @param tagetsName 规格名字
     * @param img        图片
     * @param price      价格
     * @param count      数量
     * @return
     */
    public boolean updateCartItem(String id, String isStanderd, String shopId, String name, String tagetsName, String img, Float price, int count) {
        // Only non-null arguments overwrite their columns, while count is always written. The row
        // is matched by id alone, so a non-null shopId moves the row to that shop. Returns true
        // when at least one row changed.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        if (null != name) {
            values.put("name", name);
        }
        if (null != price) {
            values.put("price", price);
        }
        if (null != isStanderd) {
            values.put("istanderd", isStanderd);
        }
        values.put("count", count);

        if (null != tagetsName) {
            values.put("targetName", tagetsName);
        }
        if (null != img) {
            values.put("icon", img);
        }
        if (null != shopId) {
            values.put("COUNTY_ID", shopId);
        }
        return db.update("shopcard", values, "id = ? ", new String[]{id}) > 0;
    }

    /**
     * 更新规格商品
     *
     * @param standardId 规格id
     * @param productId  商品id
     * @param shopid     商户id
     * @param tagetsName 规格名字
     * @param title      规格标题
     * @param pName      商品名
     * @param price      价格
     * @param count      数量
     * @return
     */
    public boolean updateStandard(String standardId, String productId, String shopid, String tagetsName, String title, String pName, Float price, int count) {
        // Fields are overwritten only when non-null, except count, which is always set. shopid
        // only selects the row, so a spec never changes shop here. Returns false when no row
        // matches all three keys.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        if (null != standardId) {
            values.put("id", standardId);
        }
        if (null != productId) {
            values.put("productId", productId);
        }
        if (null != title) {
            values.put("name", title);
        }
        if (null != price) {
            values.put("price", price);
        }
        if (null != pName) {
            values.put("pName", pName);
        }
        if (null != tagetsName) {
            values.put("TARGETNAME", tagetsName);
        }
        values.put("count", count);


        return db.update("standerd", values,
                "id = ?  AND    productId    =?  AND COUNTY_ID   =?",
                new String[]{standardId, productId, shopid}) > 0;
    }

    /**
     * 删除商品
     *
     * @return
     */
    public boolean deleteCartItem(String id, String shopId) {
        // Removes one plain row of the given shop; returns true only when a row was deleted.
        SQLiteDatabase db = getReadableDatabase();
        int row = db.delete("shopcard", "id   = ?  AND  COUNTY_ID =?", new String[]{id, shopId});
        return row > 0;
    }

    /**删除规格商品
     * @param id
     * @param productID
     * @return
     */
    public boolean deleteStandard(String id, String productID, String shopId) {
        SQLiteDatabase db = getReadableDatabase();
        // All three keys must match; returns true only when the spec row was removed.
        int row = db.delete("standerd", "id   = ?   AND   productId  =?  AND   COUNTY_ID =?"
                , new String[]{id, productID, shopId});
        return row > 0;
    }

    /**
     * 清空数据库
     * @param productID
     * @param shopId
     * @return
     */
    public Integer deleteCartItems(String productID, String shopId) {
        // The scope depends on which argument is non-null: a product id takes precedence over a
        // shop id, and when both are null both tables are emptied.
        SQLiteDatabase db = getWritableDatabase();
        int row;
        //删除某个商品的所有购物车内容
        if (productID != null) {
            // Product scope ignores the shop: it removes that plain row and every spec row with
            // this productId in all shops.
            row = db.delete("shopcard", "id = ? ", new String[]{productID});
            row =db.delete("standerd", "productId  =?  ", new String[]{productID});

        //删除某个商店里面的购物车内容
        } else if (shopId != null) {
            row = db.delete("shopcard", "COUNTY_ID =?  ", new String[]{shopId});
            row =db.delete("standerd", "COUNTY_ID    =?  ", new String[]{shopId});
        //全部删除
        } else {
            row = db.delete("shopcard", null, null);
            row = db.delete("standerd", null, null);

        }
        // row is overwritten by each second delete, so the value returned is the number of
        // standerd rows removed.
        return row;
    }

    /**
     * 购物车商品总数
     *
     * @return
     */
    public Integer getTotalCount(String shopId) {
        // Adds the plain-item sum (istanderd != '1') to the sum over all of the shop's spec rows,
        // including those with count 0.
        SQLiteDatabase db = getWritableDatabase();
        int totalCount = 0;
        //查询所有的普通商品
        String sql = "SELECT SUM(count)  FROM  shopcard WHERE istanderd  !=?  AND COUNTY_ID  =?";
        Cursor cursor = db.rawQuery(sql, new String[]{"1", shopId});
        while (cursor.moveToNext()) {
            totalCount = cursor.getInt(0);
        }
        cursor.close();

        //查询所有的规格商品
        sql = "SELECT SUM(count)  FROM  standerd  WHERE   COUNTY_ID =?";
        cursor = db.rawQuery(sql, new String[]{shopId});
        while (cursor.moveToNext()) {

            totalCount += cursor.getInt(0);
        }
        cursor.close();

        return totalCount;
    }

    /**
     * 购物车总价
     *
     * @return
     */
    public Float getTotalPrice(String shopId) {

        // Unlike getTotalCount, the plain sum here covers every shopcard row of the shop
        // regardless of istanderd.
        float totalPrice = 0f;
        SQLiteDatabase db = getWritableDatabase();
        //查询所有的普通商品
        String sql = "SELECT SUM(count*price)  FROM  shopcard  WHERE  COUNTY_ID    =?";
        Cursor cursor = db.rawQuery(sql, new String[]{shopId});
        while (cursor.moveToNext()) {
            totalPrice = cursor.getFloat(0);
        }
        cursor.close();

        //查询所有的规格商品
        String standSql = "SELECT SUM(count*price)  FROM  standerd  WHERE  COUNTY_ID    =?";
        Cursor standCursor = db.rawQuery(standSql, new String[]{shopId});
        while (standCursor.moveToNext()) {
            totalPrice += standCursor.getFloat(0);
        }
        standCursor.close();
        // new BigDecimal(float) keeps the float's exact binary value. The sum is rounded to two
        // decimals, with halves going down, before converting back to float.
        return new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_DOWN).floatValue();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes used above: id 0, COUNTY_ID 1, name 2,
        // targetName 3, count 4, icon 5, istanderd 6, price 7.
        String createCartSql = "CREATE TABLE shopcard(id VARCHAR(50) PRIMARY KEY NOT NULL, COUNTY_ID VARCHAR(20)  , name  TEXT, targetName  VARCHAR(200), count  INT,icon VARCHAR(200),istanderd  VARCHAR(5)    NULL,price   FLOAT);";
        db.execSQL(createCartSql);

        // standerd indexes: id 0, TARGETNAME 1, COUNTY_ID 2, productId 3, count 4, pName 5, name
        // 6, price 7.
        String createStandardSql = "CREATE TABLE standerd(id VARCHAR(50)  PRIMARY KEY NOT NULL, TARGETNAME  VARCHAR(200), COUNTY_ID    VARCHAR(20),    productId VARCHAR(50)  NULL, count    INT,pName VARCHAR(50)   NULL,name  VARCHAR(200), price   FLOAT);";
        db.execSQL(createStandardSql);
        Log.i("lsy", createStandardSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, so stored carts are lost.
        db.execSQL("DROP TABLE IF EXISTS shopcard");
        db.execSQL("DROP TABLE IF EXISTS standerd");

        onCreate(db);
    }

    public CartDatabaseHelper(Context context) {
        // Raising the version number passed here is what makes SQLiteOpenHelper call onUpgrade on
        // an existing database.
        super(context, "wintersnack.db", null, 2);
    }
}
