/*
 * Checks the medicine list on the prescription detail screen. Three items are stubbed on one
 * prescription: a priced medicine with a note, a catalog medicine without a price, and a name-only
 * item. The test then checks each row's texts and what tapping a row does. Rows are built with
 * getView and a null convertView, so they do not depend on ListView layout. The upload, open and
 * text helpers come from PrescriptionDetailActivityTest.
 */
package com.galrilix.galrilix.activities;

import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.newPrescription;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.open;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.fragments.ListMedicineFragment;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.NumberFormat;

/**
 * The detail screen lists the prescription's medicines with a price or waiting for one; a
 * tap opens the medicine.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionMedicinesTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void medicinesWithPriceOrWaitingAndATapOpensTheMedicine() throws Exception {
        StandIn.signIn("84907000011");
        String id = newPrescription();
        // The shared prefix fixes quantity 10 and the URL-encoded unit for all three items. The
        // third item has a name but no medicine_id.
        String items = "/stub/prescriptions/" + id + "/items?quantity=10&unit=" + URLEncoder.encode("viên", "UTF-8");
        StandIn.stub("POST", items + "&medicine_id=1&best_unit_price=1500&note=" + URLEncoder.encode("Uống sau ăn", "UTF-8"));
        StandIn.stub("POST", items + "&medicine_id=2");
        StandIn.stub("POST", items + "&name=" + URLEncoder.encode("Thuốc ngoài danh mục", "UTF-8"));

        PrescriptionDetailActivity activity = open(new Intent().putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, id));
        ListMedicineFragment medicines = (ListMedicineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.medicine_container);
        // Opened by id, the list fills asynchronously, so the count is awaited before any row is
        // built.
        StandIn.waitFor(() -> medicines.getListAdapter().getCount() == 3);

        View priced = medicines.getListAdapter().getView(0, null, medicines.getListView());
        assertEquals(ServiceFactory.getMedicineService().getMedicineDetailById("1").getName(), text(priced, R.id.medicine_name));
        // Quantity and unit are joined with a single space.
        assertEquals("10 viên", text(priced, R.id.medicine_quantity));
        assertEquals("Uống sau ăn", text(priced, R.id.medicine_instruction));
        // The expected price uses the default-locale integer format and the same string resource,
        // so 1500 is formatted exactly as the adapter does.
        assertEquals(activity.getString(R.string.txt_price_unit, NumberFormat.getIntegerInstance().format(1500), "viên"),
                text(priced, R.id.medicine_price));
        View waiting = medicines.getListAdapter().getView(1, null, medicines.getListView());
        // An item stubbed without best_unit_price shows the waiting text in place of a price.
        assertEquals(activity.getString(R.string.txt_waiting_price), text(waiting, R.id.medicine_price));

        // The click handler is on the row view itself, so a row from getView opens the medicine
        // without being in the ListView.
        priced.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MedicineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra(MedicineDetailActivity.MEDICINE_ID_EXTRA));

        // A medicine that is not in the catalog has no page to open
        medicines.getListAdapter().getView(2, null, medicines.getListView()).performClick();
        // Only the start of the toast is compared, so the rest of its text can change without
        // breaking the test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hiện chúng tôi chưa có dữ liệu"));
    }
}
