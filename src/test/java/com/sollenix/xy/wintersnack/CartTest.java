/*
 * Tests the cart through the home screen and its dialogs under Robolectric, and directly against
 * CartDatabaseHelper. The UI tests find product rows by name and tap their add and sub buttons.
 * They read the totals back from the home's bottom bar or the cart sheet, idling the main looper
 * after each tap so posted updates have run. Carts are kept per county: home() chooses COUNTY
 * first, and saving other county info moves the next home screen to that county. The prices below
 * are 6.5 for 原味薯片, 4 for 鲜虾条, and 8 or 9 for the two 爆米花 specs, as the sheet's rows and the
 * database test show.
 */
package com.sollenix.xy.wintersnack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.xy.wintersnack.activity.BusinessShowAcitvity;
import com.sollenix.xy.wintersnack.activity.LoginAcivity;
import com.sollenix.xy.wintersnack.activity.MainAcitvity;
import com.sollenix.xy.wintersnack.activity.OrderComitAcitivity;
import com.sollenix.xy.wintersnack.database.CartDatabaseHelper;
import com.sollenix.xy.wintersnack.dialog.CartDialog;
import com.sollenix.xy.wintersnack.dialog.ImageDialog;
import com.sollenix.xy.wintersnack.dialog.MoreInfoDialog;
import com.sollenix.xy.wintersnack.dialog.StandardDialog;
import com.sollenix.xy.wintersnack.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cart on the home screen, the cart sheet, the more-info dialog and the shop list. */
public class CartTest extends ShopTest {

    /**
     * The county must be chosen before launch, since the home screen loads its products and cart
     * for it; waitLoaded lets that load finish.
     */
    private MainAcitvity home() {
        chooseCounty();
        MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        waitLoaded();
        return main;
    }

    /** The home list's row showing the product called name. */
    private static View row(MainAcitvity main, String name) {
        // The list holds views only for visible rows, so it selects each position in turn and
        // idles until laid out. It returns the first visible row whose name matches, and throws an
        // AssertionError when none does.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.good_list)).getRefreshableView();
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                TextView n = (TextView) r.findViewById(R.id.good_name);
                if (n != null && name.equals(n.getText().toString())) {
                    return r;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * An id of 0 taps root itself. Idling afterwards makes sure the tap's posted work has run
     * before the next check.
     */
    private static void click(View root, int id) {
        (id == 0 ? root : root.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Count, price and fee of the home's bottom bar. */
    private static String bar(View root) {
        // Gives for example 3 ￥17.0 另需费用2.0元: the item count, the total price and the fee text.
        return text(root, R.id.count) + " " + text(root, R.id.price) + " " + text(root, R.id.des);
    }

    /** Picks spec index of the product's spec dialog and adds it. */
    private static void addSpec(MainAcitvity main, String product, int index) {
        // A product with specs opens a StandardDialog on add instead of adding at once. The grid
        // item at index picks the spec, and the dialog's own add closes it.
        click(row(main, product), R.id.add);
        StandardDialog dialog = (StandardDialog) ShadowDialog.getLatestDialog();
        AbsListView grid = (AbsListView) dialog.findViewById(R.id.content);
        // Idling first lets the grid create its children before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(index), index, 0);
        click(dialog.getWindow().getDecorView(), R.id.add);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeCartFollowsAddAndRemove() {
        MainAcitvity main = home();
        View bar = main.findViewById(R.id.go_shopcard);
        View chips = row(main, "原味薯片");
        chips.findViewById(R.id.add).performClick();
        // the picture flies to the cart from the tapped row, on an overlay that goes after
        int[] from = new int[2];
        // The overlay sits on the decor under id Integer.MAX_VALUE, and its first child starts at
        // margins equal to the picture's window position.
        chips.findViewById(R.id.img).getLocationInWindow(from);
        View decor = main.getWindow().getDecorView();
        View flying = ((ViewGroup) decor.findViewById(Integer.MAX_VALUE)).getChildAt(0);
        LinearLayout.LayoutParams at = (LinearLayout.LayoutParams) flying.getLayoutParams();
        assertArrayEquals(from, new int[]{at.leftMargin, at.topMargin});
        waitUntil(() -> decor.findViewById(Integer.MAX_VALUE) == null);
        click(row(main, "原味薯片"), R.id.add);
        click(row(main, "鲜虾条"), R.id.add);
        // Two taps on chips and one on shrimp make 2 × 6.5 + 4 = 17.0 for 3 items; one sub leaves
        // 6.5 + 4 = 10.5 for 2.
        assertEquals("2", text(row(main, "原味薯片"), R.id.count));
        assertEquals("3 ￥17.0 另需费用2.0元", bar(bar));
        click(row(main, "原味薯片"), R.id.sub);
        assertEquals("1", text(row(main, "原味薯片"), R.id.count));
        assertEquals("2 ￥10.5 另需费用2.0元", bar(bar));

        // the spec dialog shows the picked spec's price; each add goes to the picked spec
        click(row(main, "爆米花"), R.id.add);
        StandardDialog dialog = (StandardDialog) ShadowDialog.getLatestDialog();
        // Before any pick, the dialog shows the first spec's price, 8.0; dismissing it adds
        // nothing.
        assertEquals("￥8.0", text(dialog.getWindow().getDecorView(), R.id.price));
        dialog.dismiss();
        addSpec(main, "爆米花", 1);
        addSpec(main, "爆米花", 1);
        addSpec(main, "爆米花", 0);
        // Two of the 9.0 spec and one of the 8.0 add 26 for 3 items: 10.5 + 26 = 36.5 for 5.
        assertEquals("5 ￥36.5 另需费用2.0元", bar(bar));

        // removing what is not in the cart only says so
        click(row(main, "鲜虾条"), R.id.sub);
        click(row(main, "鲜虾条"), R.id.sub);
        // The first sub removed the only shrimp, giving 36.5 − 4 = 32.5 for 4 items; the second
        // only shows a toast.
        assertEquals("改商品已经清空....", ShadowToast.getTextOfLatestToast());
        assertEquals("4 ￥32.5 另需费用2.0元", bar(bar));

        // the product's picture opens in a dialog that its button closes
        click(row(main, "原味薯片"), R.id.img);
        Dialog img = ShadowDialog.getLatestDialog();
        assertTrue(img instanceof ImageDialog && img.isShowing());
        click(img.getWindow().getDecorView(), R.id.colse);
        assertFalse(img.isShowing());
    }

    /** The sheet's rows as "name price count", specs first. */
    private static String rows(Dialog sheet) {
        StringBuilder out = new StringBuilder();
        // Reads list_s before list, so spec rows come first; only rows on screen are read.
        for (int id : new int[]{R.id.list_s, R.id.list}) {
            ListView list = (ListView) sheet.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                out.append(text(r, R.id.name)).append(' ').append(text(r, R.id.price)).append(' ')
                        .append(text(r, R.id.count)).append(';');
            }
        }
        return out.toString();
    }

    private static View sheetRow(Dialog sheet, int listId, int index) {
        return ((ListView) sheet.findViewById(listId)).getChildAt(index);
    }

    private static CartDialog openSheet(MainAcitvity main) {
        // The home's cart bar, tapped itself through id 0, opens the sheet as the latest dialog.
        click(main.findViewById(R.id.go_shopcard), 0);
        CartDialog sheet = (CartDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void cartSheetEditsClearsPerCountyAndChecksOut() throws Exception {
        MainAcitvity main = home();
        click(row(main, "原味薯片"), R.id.add);
        click(row(main, "鲜虾条"), R.id.add);
        addSpec(main, "爆米花", 1);

        CartDialog sheet = openSheet(main);
        View top = sheet.getWindow().getDecorView();
        // The sheet drops the decimal for whole prices, showing ￥9 and ￥4 but ￥6.5.
        assertEquals("爆米花 ￥9 1;原味薯片 ￥6.5 1;鲜虾条 ￥4 1;", rows(sheet));
        assertEquals("购物车(3)", text(top, R.id.count_title));
        // + on the spec row; - on a plain row at 1 removes it
        click(sheetRow(sheet, R.id.list_s, 0), R.id.add);
        click(sheetRow(sheet, R.id.list, 0), R.id.sub);
        // Chips at 1 are removed by sub, and the spec rises to 2: 2 × 9 + 4 = 22.0 for 3 items.
        assertEquals("爆米花 ￥9 2;鲜虾条 ￥4 1;", rows(sheet));
        assertEquals("3 ￥22.0 另需费用2.0元", bar(top.findViewById(R.id.go_shopcard)));
        // closing through the sheet's bar hands the totals to the home
        click(top, R.id.go_shopcard);
        assertFalse(sheet.isShowing());
        assertEquals("3 ￥22.0 另需费用2.0元", bar(main.findViewById(R.id.go_shopcard)));

        // checkout: to login without a user, to the order screen with one
        click(openSheet(main).getWindow().getDecorView(), R.id.to_clearing);
        // Without a user, checkout starts login; after signUp the same tap starts the order
        // screen.
        assertEquals(LoginAcivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signUp("13800000001");
        click(openSheet(main).getWindow().getDecorView(), R.id.to_clearing);
        assertEquals(OrderComitAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // clearing another county's cart keeps this one's
        SharedPrefs.saveCountyInfo(main, new String[]{"330106", "浙江省\t\t杭州市\t\t西湖区"});
        MainAcitvity other = Robolectric.buildActivity(MainAcitvity.class).setup().get();
        waitLoaded();
        click(openSheet(other).getWindow().getDecorView(), R.id.clear);
        assertEquals("爆米花 ￥9 2;鲜虾条 ￥4 1;", rows(openSheet(main)));

        // clear empties the cart and the home's bar
        click(((Dialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), R.id.clear);
        assertEquals("0 ￥0.0 另需费用2.0元", bar(main.findViewById(R.id.go_shopcard)));
        sheet = openSheet(main);
        assertEquals("", rows(sheet));
        assertEquals("购物车(0)", text(sheet.getWindow().getDecorView(), R.id.count_title));
    }

    /** The rules the cart rests on: fee steps, totals and order JSON per county. */
    @Test
    public void cartRules() {
        // Uses the database alone: item 101 with 15 units, item 103 counted through its two specs,
        // and item 501 in another county.
        CartDatabaseHelper db = new CartDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertCartItem("101", "0", COUNTY, "原味薯片", "乐事", "a.png", 6.5f, 15);
        db.insertCartItem("103", "1", COUNTY, "爆米花", "好丽友", "b.png", 8f, 0);
        db.insertStandard("1031", "103", COUNTY, "好丽友", "奶油味", "爆米花", 8f, 0);
        db.insertStandard("1032", "103", COUNTY, "好丽友", "焦糖味", "爆米花", 9f, 0);
        db.insertCartItem("501", "0", "330106", "龙井酥", "知味观", "c.png", 10f, 7);
        String fees = "";
        // Only spec 1032's count is set each pass. The fee steps from 2.0 to 3.0 at 16 items and
        // to 4.0 at 21, while 20 items still cost 3.0.
        for (int n : new int[]{0, 1, 5, 6}) {   // 15, 16, 20, 21 items
            db.updateStandard("1032", "103", COUNTY, null, null, null, null, n);
            fees += db.getShippingFee(COUNTY) + " ";
        }
        assertEquals("2.0 3.0 3.0 4.0 ", fees);
        // After the last pass there are 15 + 6 = 21 items, and 15 × 6.5 + 6 × 9 = 97.5 + 54 =
        // 151.5.
        assertEquals(21, (int) db.getTotalCount(COUNTY));
        assertEquals(151.5f, db.getTotalPrice(COUNTY), 0.001f);
        // The JSON lists 103 by its counted spec 1032 with the spec's name; the zero-count spec
        // 1031 does not appear.
        assertEquals("[{\"id\":\"101\",\"num\":\"15\"},{\"id\":\"103\",\"standid\":\"1032\",\"num\":\"6\",\"standName\":\"焦糖味\"}]",
                db.getCartJson(COUNTY));
        // The other county is kept apart: 7 × 10 = 70, with the base fee 2.0 although 21 items sit
        // in COUNTY.
        assertEquals(7, (int) db.getTotalCount("330106"));
        assertEquals(70f, db.getTotalPrice("330106"), 0.001f);
        assertEquals(2f, db.getShippingFee("330106"), 0f);
    }

    @Test
    public void moreInfoAndShopList() {
        MainAcitvity main = home();
        click(main.findViewById(R.id.morinfor), 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof MoreInfoDialog && info.isShowing());
        click(info.getWindow().getDecorView(), R.id.close);
        assertFalse(info.isShowing());

        // After the shop list loads, its texts run in order: the title, then each shop's name,
        // address and picture labels.
        click(main.findViewById(R.id.shop_show), 0);
        BusinessShowAcitvity shops = follow(main);
        waitLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("商家展示", "小棉袄旗舰店", "玄武区珠江路88号", "门店", "货架", "仓库",
                "小棉袄梅园店", "玄武区长江路12号", "门店", "收银台"), texts(shops.getWindow().getDecorView()));
        // the pictures arrive from the image host (Glide cross-fades the loaded one in)
        ImageView img = (ImageView) shops.findViewById(R.id.img);
        waitUntil(() -> img.getDrawable() instanceof TransitionDrawable);
    }
}
