package vip.xxpay.wxface;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import vip.xxpay.wxface.ExchangeDuty.FlowingWaterRecordActivity;
import vip.xxpay.wxface.ExchangeDuty.OrderDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FlowRecordTest extends OrdersTestBase {

    private static final int LIST = R.id.flowRecordRv;

    @Test
    public void recordsListSearchAndDetails() {
        MainActivity main = login();
        // scanPay and pay return the number of the order they made.
        String scanned = scanPay(main, "12.5", false);
        String other = pay("3", true, 0);
        FlowingWaterRecordActivity records = flowRecords(main);
        List<String> rows = rows(records, LIST);
        assertEquals(rows.toString(), 2, rows.size());
        // The list is newest first, so the later order is row 0. Amounts show with two decimals.
        assertTrue(rows.get(0), rows.get(0).contains("订单号：" + other) && rows.get(0).contains("¥3.00"));
        assertTrue(rows.get(1), rows.get(1).contains("订单号：" + scanned) && rows.get(1).contains("¥12.50"));

        // An unknown number gives one placeholder row.
        type(records, R.id.orderNum, "T0000000");
        click(records, R.id.search);
        idle(300);
        assertEquals(Collections.singletonList("暂无数据"), rows(records, LIST));

        type(records, R.id.orderNum, scanned);
        click(records, R.id.search);
        idle(300);
        assertEquals(1, rowCount(records, LIST));
        // Tapping a row opens its details with the order number, amount, channel and status.
        row(records, LIST, 0).performClick();
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        idle(300);
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList(scanned, "¥12.50", "微信", "支付成功")));
    }

    @Test
    public void filterDrawerConditionsClearAndDateRange() {
        MainActivity main = login();
        pay("3", true, 0);
        pay("5", false, 0);
        String deposit = pay("8", false, 1);
        FlowingWaterRecordActivity records = flowRecords(main);
        DrawerLayout drawer = records.findViewById(R.id.drawer_layout);
        assertEquals(3, rowCount(records, LIST));

        // gongneng opens the filter drawer.
        click(records, R.id.gongneng);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(records.findViewById(R.id.slide_menu)));
        option(records, "支付宝");
        option(records, "微信");   // replaces 支付宝: one choice per group
        option(records, "押金支付");
        assertEquals(Arrays.asList("微信", "押金支付"), chosen(records));
        option(records, "押金支付"); // tapped again: given up
        assertEquals(Arrays.asList("微信"), chosen(records));
        option(records, "押金支付");
        // The list request count before submit, so listRequest(sent) is the request that submit
        // sends.
        int sent = listed();
        click(records, R.id.submit);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(records.findViewById(R.id.slide_menu)));
        idle(300);
        List<String> rows = rows(records, LIST);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(deposit) && rows.get(0).contains("押金未结算"));
        Map<String, String> query = listRequest(sent);
        // WeChat and deposit are sent as productType 3 and depositMode 1, and a new filter starts
        // again at page 1.
        assertEquals("3", query.get("productType"));
        assertEquals("1", query.get("depositMode"));
        assertEquals("1", query.get("page"));

        click(records, R.id.gongneng);
        slide(drawer);
        click(records, R.id.clear);
        assertEquals(Collections.emptyList(), chosen(records));
        // Start and end are both yesterday, so the query spans that whole day from 00:00:00 to
        // 23:59:59. Nothing matches, since every order was made today.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(1).getTime());
        click(records, R.id.startTimell);
        pickDate(daysAgo(1));
        click(records, R.id.endTimell);
        pickDate(daysAgo(1));
        assertEquals(yesterday, ((TextView) records.findViewById(R.id.startTimeText)).getText().toString());
        sent = listed();
        click(records, R.id.submit);
        idle(300);
        assertEquals(Collections.singletonList("暂无数据"), rows(records, LIST));
        query = listRequest(sent);
        assertEquals(yesterday + " 00:00:00", query.get("queryStartDateTime"));
        assertEquals(yesterday + " 23:59:59", query.get("queryEndDateTime"));
        // After clear, the pay type is sent as an empty string.
        assertEquals("", query.get("productType"));

        click(records, R.id.endTimell);
        // Moving the end to today brings back all three orders.
        pickDate(Calendar.getInstance());
        click(records, R.id.submit);
        idle(300);
        assertEquals(3, rowCount(records, LIST));
    }

    @Test
    public void pagingLoadsFiveMoreAtATimeAndSearchStartsAgain() {
        MainActivity main = login();
        List<String> ids = new ArrayList<>();
        // Seven orders of 1 to 7. Each is put at the front, so ids runs newest first, like the
        // list.
        for (int i = 1; i <= 7; i++) {
            ids.add(0, pay(i + "", false, 0));
        }
        FlowingWaterRecordActivity records = flowRecords(main);
        List<String> rows = rows(records, LIST);
        assertEquals(rows.toString(), 7, rows.size());
        for (int i = 0; i < 7; i++) {
            // Row i shows 7 - i: row 0 holds the order of 7.
            assertTrue(rows.get(i), rows.get(i).contains(ids.get(i)) && rows.get(i).contains("¥" + (7 - i) + ".00"));
        }
        List<String> pages = new ArrayList<>();
        for (Map<String, String> r : backend.requests("/api/trade_order/list")) {
            pages.add(r.get("page"));
            // Pages hold 5 rows, so seven rows need pages 1 and 2.
            assertEquals("5", r.get("limit"));
        }
        assertEquals(Arrays.asList("1", "2"), pages.subList(0, 2));
        // No page is asked for twice.
        assertEquals(pages.toString(), new HashSet<>(pages).size(), pages.size());

        type(records, R.id.orderNum, ids.get(6));
        int sent = listed();
        click(records, R.id.search);
        idle(300);
        // A search starts paging again at page 1.
        assertEquals("1", listRequest(sent).get("page"));
        rows = rows(records, LIST);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains(ids.get(6)));
    }

    private int listed() {
        return backend.requests("/api/trade_order/list").size();
    }

    /** The list request made after the first n. */
    private Map<String, String> listRequest(int n) {
        // n counts from zero, so get(n) is the request made right after the first n.
        return backend.requests("/api/trade_order/list").get(n);
    }

    /** Taps the filter option with this title. */
    private static void option(Activity a, String title) {
        // Scrolls through the filter rows and taps the first one whose view has this title.
        for (int i = 0; i < rowCount(a, R.id.conditionRecordRv); i++) {
            View v = row(a, R.id.conditionRecordRv, i);
            if (withText(v, title) != null) {
                v.performClick();
                idle(50);
                return;
            }
        }
        // Fails the test when no row has the title.
        fail("no option " + title);
    }

    /** The titles of the options shown as chosen (white on green). */
    private static List<String> chosen(Activity a) {
        // A chosen option is recognised by its text colour matching the white resource.
        int white = a.getResources().getColor(R.color.white);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rowCount(a, R.id.conditionRecordRv); i++) {
            TextView t = row(a, R.id.conditionRecordRv, i).findViewById(R.id.content);
            if (t != null && t.getCurrentTextColor() == white) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }
}
