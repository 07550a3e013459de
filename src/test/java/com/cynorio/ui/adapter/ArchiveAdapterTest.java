package com.cynorio.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ArchiveAdapterTest {

    private static ArchiveOrder archiveOrder(String address, long time, String state) {
        ArchiveOrder order = new ArchiveOrder();
        order.address = address;
        order.date = new Date(time);
        order.state = state;
        return order;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowAddressTimeAndState() {
        ArchiveOrder done = archiveOrder("1 Main St", 0, "Done");
        ArchiveOrder cancelled = archiveOrder("2 Oak St", 5400000, "Cancelled");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        ArchiveAdapter adapter = new ArchiveAdapter(list.getContext(), Arrays.asList(done, cancelled));
        View row = null;
        for (ArchiveOrder order : Arrays.asList(done, cancelled)) {
            // the second row reuses the first one's view
            row = adapter.getView(adapter.getPosition(order), row, list);
            assertEquals(order.address, text(row, R.id.order_textView_address));
            assertEquals(TimeUtils.getTimeFormat().format(order.date), text(row, R.id.order_textView_time));
            assertEquals(order.state, text(row, R.id.order_textView_order_price));
            assertEquals(View.VISIBLE, row.findViewById(R.id.order_textView_order_price).getVisibility());
        }
    }
}
