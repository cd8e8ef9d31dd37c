package com.gn.codebase.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gn.codebase.R;
import com.gn.codebase.activity.PromotionActivity;
import com.valvoto.patcher.apk.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApps.resetSingletons();
    }

    @Test
    public void listsUninstalledPromotionsAndDownloadOpensStore() throws Exception {
        // Installing this promoted package lets the test show it is dropped from the list.
        TestApps.install("placeholder.promotion.cleaner", "Cleaner", 1, 0, 0L);
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // The fragment tagged FRAGMENT_PROMOTION has the RecyclerView as its root view.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION").getView();
        PromotionAdapter adapter = (PromotionAdapter) list.getAdapter();
        // Ten entries remain after the exclusions are applied.
        assertEquals(10, adapter.getItemCount());
        assertFalse(adapter.packageNames.contains(app.getPackageName()));
        assertFalse(adapter.packageNames.contains("placeholder.promotion.cleaner"));

        // getNextStartedActivity takes the oldest queued intent, so each click is followed by
        // exactly one read.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_download).performClick();
        assertEquals("market://details?id=placeholder.promotion.play", shadowOf(app).getNextStartedActivity().getDataString());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // Row 1's label and its download link both come from the same entry, whose package is
        // placeholder.promotion.droidcleaner.
        assertEquals("Promoted app 3", ((TextView) row.itemView.findViewById(R.id.list_item_primary_promotion)).getText().toString());
        row.itemView.findViewById(R.id.list_item_download).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=placeholder.promotion.droidcleaner", store.getDataString());
    }
}
