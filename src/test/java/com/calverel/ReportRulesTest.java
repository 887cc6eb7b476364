/*
 * Checks the figures the reports rest on: trading profit or loss, stock values at a date, the
 * rebuilding of monthly balances and the date helpers. Each test that needs data first calls
 * ReportsTest.seedFromSplash and works only on what it seeds. Report screens are started directly
 * by intent with from_date, to_date and detail extras, so their totals can be compared at both
 * detail levels.
 */
package com.calverel;

import static com.calverel.ReportsTest.E;
import static com.calverel.ReportsTest.M;
import static com.calverel.ReportsTest.day;
import static com.calverel.ReportsTest.row;
import static com.calverel.ReportsTest.shows;
import static com.calverel.ReportsTest.str;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the reports rest on, over the data of ReportsTest.seed(). */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

	/**
	 * A fresh helper for each test, closed after it.
	 */
	private DataHelper dh;

	@Before
	public void setUp() {
		dh = new DataHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		dh.close();
	}

	private void payRent(float amount) {
		// Records a payment of amount from Cash to Rent, dated M[2].
		ReportsTest.voucher(dh, M[2], "Rent", "Cash", amount, R.string.v_type_payment, "", null, 0);
	}

	@Test
	public void tradingGivesTheNetProfitOrLossOfThePeriod() throws Exception {
		ReportsTest.seedFromSplash();
		// Sales 300 + closing stock 450 against purchases 350 + opening stock 300, less rent 50.
		assertEquals(50f, dh.trading(E[2], M[0]), 0.001);
		// trading sets this static as it runs, 1 for a profit, so it is read right after the call
		// it belongs to.
		assertEquals(1, DisplayBalanceSheet.ProfitOrLoss);
		// To the end of last month: sales 300 + stock 350 against purchases 250 + stock 300.
		assertEquals(100f, dh.trading(day(1, 20), M[0]), 0.001);
		// 200 more rent turns the profit of 50 into a loss: 50 - 200 = -150, which trading returns
		// as 150 and flags with 0.
		payRent(200);
		assertEquals(150f, dh.trading(E[2], M[0]), 0.001);
		assertEquals(0, DisplayBalanceSheet.ProfitOrLoss);
	}

	/** Opens a report for the three months, condensed or detailed. */
	private static <T extends android.app.Activity> ActivityController<T> open(Class<T> report, int detail) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), report);
		i.putExtra("from_date", M[0]);
		i.putExtra("to_date", E[2]);
		i.putExtra("detail", detail);
		return AppDriver.launch(i);
	}

	private static void agree(String balanceSheetTotal, String trialBalanceTotal) throws Exception {
		// Both the condensed (0) and the detailed (1) report must give the same totals.
		for (int detail = 0; detail <= 1; detail++) {
			ActivityController<DisplayBalanceSheet> bs = open(DisplayBalanceSheet.class, detail);
			assertEquals(balanceSheetTotal, row(bs.get(), "Liabilities (TOTAL)").get(1));
			assertEquals(balanceSheetTotal, row(bs.get(), "Assets (TOTAL)").get(1));
			ActivityController<DisplayTrialBalance> tb = open(DisplayTrialBalance.class, detail);
			// The trial balance's TOTAL row must show the same figure in both its columns.
			shows(tb.get(), "TOTAL", trialBalanceTotal, trialBalanceTotal);
			bs.pause().stop().destroy();
			tb.pause().stop().destroy();
		}
	}

	@Test
	public void balanceSheetAndTrialBalanceAgreeWithAProfitAndWithALoss() throws Exception {
		ReportsTest.seedFromSplash();
		agree("1370.00", "1620.00");
		// The payment adds 200 to Rent and takes 200 from Cash, so the trial balance total stays
		// 1620 while the balance sheet falls.
		payRent(200);
		// Capital 1300 less the net loss 150, plus taxes 20 = cash 720 + stock 450.
		agree("1170.00", "1620.00");
		ActivityController<DisplayBalanceSheet> bs = open(DisplayBalanceSheet.class, 0);
		// The condensed sheet shows the loss of 150 on its own line.
		shows(bs.get(), str(R.string.less_nl), "150.00");
		bs.pause().stop().destroy();
	}

	@Test
	public void stockValueIsBeforeTheDateForOpeningAndOnItForClosing() throws Exception {
		ReportsTest.seedFromSplash();
		// With true the value is taken before the date (opening stock), with false on it (closing
		// stock).
		assertEquals(300f, dh.getInvValue(M[0], true), 0.001);
		assertEquals(550f, dh.getInvValue(day(0, 5), false), 0.001);
		// The sale of 20 costs 200 (first in, first out from the lot at 10).
		assertEquals(550f, dh.getInvValue(day(1, 10), true), 0.001);
		assertEquals(350f, dh.getInvValue(day(1, 10), false), 0.001);
		assertEquals(350f, dh.getInvValue(M[2], true), 0.001);
		assertEquals(450f, dh.getInvValue(M[2], false), 0.001);
		// Counting M[2]'s own movements gives 25 units; stopping before them gives 20.
		assertEquals(25f, dh.getItemUnitsLeft("Widget", M[2], false), 0.001);
		assertEquals(20f, dh.getItemUnitsLeft("Widget", M[2], true), 0.001);
	}

	@Test
	public void monthRollOverCarriesClosingBalancesToThisMonth() throws Exception {
		ReportsTest.seedFromSplash();
		// Removing every month after the first makes updateAllAccounts rebuild them.
		dh.db.delete("account_bal", "month > ?", new String[] { dh.getMonth(M[0]) });
		dh.updateAllAccounts();
		// A second call adds no rows, so Cash still has exactly three.
		dh.updateAllAccounts();
		Cursor c = dh.db.rawQuery("SELECT month, op_bal, cl_bal FROM account_bal WHERE aname = 'Cash' ORDER BY month", null);
		assertEquals(3, c.getCount());
		String[] months = { dh.getMonth(M[0]), dh.getMonth(M[1]), DataHelper.current_month() };
		// Each rebuilt month opens at the month before's closing of 750, and with nothing posted
		// it also closes at 750.
		float[] op = { 1000, 750, 750 };
		for (int i = 0; i < 3; i++) {
			c.moveToNext();
			assertEquals(months[i], c.getString(0));
			assertEquals(op[i], c.getFloat(1), 0.001);
			assertEquals(750f, c.getFloat(2), 0.001);
		}
		c.close();
		assertEquals(1300f, dh.getClosingBalanceGivenMonth("Capital", DataHelper.current_month()), 0.001);
	}

	@Test
	public void compareDateAndDateConversions() {
		// 0 means the dates are equal, 1 that the first is later and 2 that it is earlier, across
		// month and year ends.
		assertEquals(0, dh.compareDate("2024-02-29", "2024-02-29"));
		assertEquals(1, dh.compareDate("2024-03-01", "2024-02-29"));
		assertEquals(2, dh.compareDate("2024-01-31", "2024-02-01"));
		assertEquals(2, dh.compareDate("2023-12-31", "2024-01-01"));
		assertEquals(1, dh.compareDate("2024-01-01", "2023-12-31"));
		assertEquals(2, dh.compareDate("2024-02-09", "2024-02-10"));
		assertEquals("2024-03-05", dh.returnDate(2024, 3, 5));
		assertEquals("2024-03", dh.getMonth("2024-03-05"));
		assertEquals("09-02-2024", dh.dateSqliteToNormal("2024-02-09"));
		assertEquals("2024-02-09", dh.dateNormalToSqlite("09-02-2024"));
		assertEquals("2024-02-01", dh.getFirstDateOfMonth("2024-02-17"));
		// Month ends take leap years into account: February 2024 has 29 days, February 2023 has
		// 28.
		assertEquals("2024-02-29", dh.getLastDateOfMonth("2024-02-17"));
		assertEquals("2023-02-28", dh.getLastDateOfMonth("2023-02-01"));
		assertEquals("2024-12-31", dh.getLastDateOfMonth("2024-12-05"));
		assertEquals("2025-01", DataHelper.add_one_month("2024-12"));
		assertEquals("2023-12", DataHelper.sub_one_month("2024-01"));
		// Here the month is 0-based, so 1 is February.
		assertEquals("February 09, 2024", dh.dateDisplay(2024, 1, 9));
	}
}
