/*
 * Signs up a new user and buys one package twice, first with the store unpaid and then paid,
 * checking the balance on screen, that no purchase report reaches the server without payment, and
 * that Home shows the new balance after going back.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ir.fandoghestan.mahtab.R;
import store.billing.StoreBilling;

public class DiamondTest extends AppTestBase {

    @Test
    public void unpaidPurchaseCreditsNothingAndAPaidOneCreditsThePackage() throws Exception {
        signUp("Sara");
        BuyDiamond buy = (BuyDiamond) launch(BuyDiamond.class, "previousPage", 1);
        waitFor(() -> count(buy, R.id.rcvBuyDiamond) == 3);
        // A newly signed-up user starts with a balance of "0".
        assertEquals("0", buy.txtBuyDiamondGem.getText().toString());
        tapItem(buy, R.id.rcvBuyDiamond, 1);
        waitFor(() -> "خرید انجام نشد.".equals(toast()));
        assertEquals("0", buy.txtBuyDiamondGem.getText().toString());
        assertTrue(backend.requests().stream().noneMatch(url -> url.contains("buyDiamond")));

        StoreBilling.setPaid(true);
        tapItem(buy, R.id.rcvBuyDiamond, 1);
        // The package at position 1 credits 25 diamonds from this backend.
        waitFor(() -> "25".equals(buy.txtBuyDiamondGem.getText().toString()));
        // previousPage 1 was passed at launch, so back leads to Home.
        buy.onBackPressed();
        Home home = next(Home.class);
        waitFor(() -> "25".equals(home.txtHomeGem.getText().toString()));
    }
}
