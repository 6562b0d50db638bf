/*
 * Checks that adding a device and colour already in the cart grows that line's quantity instead of
 * adding a third line, and that the cart totals follow each line's quantity times its price.
 */
package com.selsatec.mall.logic.shop;

import static org.junit.Assert.assertEquals;

import com.selvanor.mall.shop.dto.SODetail;

import org.junit.Test;

public class ShoppingCartTest {

    /**
     * Builds one order line, with quantity and price given as strings.
     */
    private static SODetail line(String deviceId, String colorId, String quantity, String price) {
        SODetail d = new SODetail();
        d.setDevice_id(deviceId);
        d.setColor_id(colorId);
        d.setPurchase_quantity(quantity);
        d.setPurchase_price(price);
        return d;
    }

    @Test
    public void sameDeviceAndColourAddsToItsLineAndTotalsAreQuantityTimesPrice() {
        ShoppingCart cart = new ShoppingCart();
        cart.getItems().add(line("d1", "red", "2", "19.99"));
        cart.getItems().add(line("d1", "blue", "1", "5.50"));

        // Adding 3 to the red line's 2 is expected to return that line's new quantity of 5. The
        // totals then come to 5 + 1 = 6 items, and 5 × 19.99 = 99.95 plus 1 × 5.50.
        assertEquals(5, cart.addItem(null, "d1", "red", "Red", 3));

        assertEquals(2, cart.getItems().size());
        assertEquals(6, cart.getTotalQuantity());
        assertEquals(99.95 + 5.50, cart.getTotalAmount(), 0.001);
    }
}
