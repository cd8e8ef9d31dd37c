/*
 * Home fragment with four cards (uninstall, backup, APK manager and move to SD card) and a storage
 * usage panel with a pie chart. onCreate checks once whether an SD card is mounted. onCreateView
 * fills each card from four parallel resource arrays and wires clicks; the SD card card is
 * clickable only when a card is mounted. onResume counts apps with install_location=1 for the SD
 * subtitle, splits storage into system, app and free percentages, and animates the chart shortly
 * after; onPause clears its animation.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.customview.PieChart;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.SdCardManager;

import java.util.ArrayList;

public class OverviewFragment extends Fragment {

    /**
     * The four card arrays are parallel and indexed by card position in onCreateView: 0 uninstall,
     * 1 backup, 2 APK manager, 3 SD card. Their order must match the order in which cards are
     * added there.
     */
    private static int[] cardTitleRes = {
            R.string.card_row_uninstall_primary,
            R.string.card_row_app_backup,
            R.string.card_row_apk_primary,
            R.string.card_row_sd_primary,
    };

    private static int[] cardSubtitleRes = {
            R.string.card_row_uninstall_secondary,
            R.string.card_row_app_backup_secondary,
            R.string.card_row_apk_secondary,
            R.string.card_row_sd_secondary
    };

    private static int[] cardIconColorRes = {
            R.color.card_row_icon_color_uninstall,
            R.color.card_row_icon_color_backup,
            R.color.card_row_icon_color_apk,
            R.color.card_row_icon_color_sd
    };

    private static int[] cardIconRes = {
            R.drawable.ic_uninstall,
            R.drawable.ic_backup,
            R.drawable.ic_install,
            R.drawable.ic_sd
    };

    /**
     * Package-visible, unlike the other views, and read by the delayed refresh posted from
     * onResume.
     */
    PieChart usagePieChart;

    private LinearLayout storageUsageLayout;

    private TextView systemUsageText;

    private TextView appUsageText;

    private TextView freeUsageText;

    /**
     * Read once in onCreate, so it stays fixed while the fragment lives; onCreateView and onResume
     * both branch on it.
     */
    private boolean sdCardMounted = false;

    /**
     * Kept so onResume can rewrite this card's subtitle with the SD app count.
     */
    private CardView moveToSdCard;

    public static OverviewFragment newInstance() {
        return new OverviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // SdCardManager is given the activity, which is already attached when onCreate runs.
        sdCardMounted = SdCardManager.getInstance(getActivity()).isSdCardMounted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        final ArrayList<CardView> cardViews = new ArrayList<>();
        cardViews.add((CardView)view.findViewById(R.id.app_uninstall));
        cardViews.add((CardView)view.findViewById(R.id.app_backup));
        cardViews.add((CardView)view.findViewById(R.id.apk_manager));
        moveToSdCard = (CardView)view.findViewById(R.id.move_to_sd);
        cardViews.add(moveToSdCard);
        // Every card shares the same row layout, so the same child ids are looked up inside each
        // one.
        for (int i = 0; i < cardViews.size(); ++i) {
            CardView cardView = cardViews.get(i);
            View cardIconBg = cardView.findViewById(R.id.card_row_icon_bg);
            ImageView iconView = (ImageView)cardView.findViewById(R.id.card_row_icon);
            TextView primaryView = (TextView)cardView.findViewById(R.id.card_row_primary);
            TextView secondaryView = (TextView)cardView.findViewById(R.id.card_row_secondary);
            iconView.setImageResource(cardIconRes[i]);
            cardIconBg.setBackgroundResource(cardIconColorRes[i]);
            primaryView.setText(getString(cardTitleRes[i]));
            // Index 3 is the SD card card: when no card is mounted it shows a not-mounted subtitle
            // and gets no click listener.
            if (i == 3) {
                if (sdCardMounted) {
                    secondaryView.setText(getString(cardSubtitleRes[i]));
                    bindCardClick(cardView);
                } else {
                    secondaryView.setText(getString(R.string.card_row_sd_not_mounted));
                }
            } else {
                secondaryView.setText(getString(cardSubtitleRes[i]));
                bindCardClick(cardView);
            }
        }
        storageUsageLayout = (LinearLayout)view.findViewById(R.id.storage_usage);
        ((TextView)storageUsageLayout.findViewById(R.id.card_row_primary)).setText(R.string.card_row_storage);
        systemUsageText = (TextView)storageUsageLayout.findViewById(R.id.card_row_secondary_system);
        appUsageText = (TextView)storageUsageLayout.findViewById(R.id.card_row_secondary_app);
        freeUsageText = (TextView)storageUsageLayout.findViewById(R.id.card_row_secondary_free);
        //noinspection ConstantConditions
        systemUsageText.setTextColor(getResources().getColor(R.color.storage_usaget_colour_system));
        appUsageText.setTextColor(getResources().getColor(R.color.storage_usaget_colour_app));
        freeUsageText.setTextColor(getResources().getColor(R.color.storage_usaget_colour_free));
        usagePieChart = (PieChart)storageUsageLayout.findViewById(R.id.usage_pie_chart);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sdCardMounted) {
            String[] projection = new String[] { "_id" };
            TextView secondaryView = (TextView) moveToSdCard.findViewById(R.id.card_row_secondary);
            // Only the number of rows with install_location=1 is needed, so just _id is projected.
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), projection, "install_location=1", null, null);
            //noinspection ConstantConditions
            int count = cursor.getCount();
            cursor.close();
            String secondaryText;
            // Count 3 gives "3" followed by card_row_sd_apps, count 1 gives card_row_sd_app, and 0
            // gives card_row_sd_no; the card's normal subtitle is then appended.
            if (count > 1) {
                secondaryText = count + getString(R.string.card_row_sd_apps);
            } else if (count == 1) {
                secondaryText = "1" + getString(R.string.card_row_sd_app);
            } else {
                secondaryText = getString(R.string.card_row_sd_no);
            }
            secondaryView.setText(secondaryText + getString(cardSubtitleRes[3]));
        }

        long rootTotal = SdCardManager.getInstance(getActivity()).getRootTotalSize();
        long dataUsed = SdCardManager.getInstance(getActivity()).getDataUsedSize();
        long dataFree = SdCardManager.getInstance(getActivity()).getDataFreeSize();
        // The total is the sum of the three sizes; for example, 4, 2 and 2 GB give a total of 8
        // and shares of 50, 25 and 25 percent.
        long total = rootTotal + dataUsed + dataFree;
        // A zero total gives zero for system and apps, which leaves free at 100 percent.
        float systemPercentage = (total == 0) ? 0 : 100.0f * rootTotal / total;
        float appsPercentage = (total == 0) ? 0 : 100.0f * dataUsed / total;
        systemUsageText.setText(String.format(getString(R.string.usage_description), getString(R.string.usage_system), FileSizeFormatter.formatSize(rootTotal), systemPercentage));
        appUsageText.setText(getString(R.string.usage_description, getString(R.string.usage_app), FileSizeFormatter.formatSize(dataUsed), appsPercentage));
        // The free share is the remainder after system and apps, not computed from dataFree, so
        // the three shares always sum to 100.
        freeUsageText.setText(getString(R.string.usage_description, getString(R.string.usage_free), FileSizeFormatter.formatSize(dataFree), 100 - systemPercentage - appsPercentage));
        usagePieChart.setData(new float[]{systemPercentage, appsPercentage, 100 - systemPercentage - appsPercentage}, new int[]{getResources().getColor(R.color.storage_usaget_colour_system), getResources().getColor(R.color.storage_usaget_colour_app), getResources().getColor(R.color.storage_usaget_colour_free)});
        // The refresh is posted 100 ms later on the chart's own handler, after setData and
        // setAngle(0) have run.
        usagePieChart.setAngle(0);
        usagePieChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                usagePieChart.refresh(500);
            }
        }, 100);
    }

    @Override
    public void onPause() {
        // Stops any view animation on the chart while the fragment is paused.
        usagePieChart.clearAnimation();
        super.onPause();
    }

    /**
     * Chooses the target by card id. Uninstall opens AppUninstallActivity; the other three open
     * ContainerActivity with EXTRA_KEY_FRAGMENT set to 0 for backup, 1 for APK manager and 2 for
     * SD card. Any other id gets no listener.
     */
    private void bindCardClick(CardView cardView) {
        Intent intent = new Intent();
        if (cardView.getId() == R.id.app_uninstall) {
            intent.setClass(getActivity(), AppUninstallActivity.class);
            cardView.setOnClickListener(new OpenActivityClickListener(this, intent));
        } else if (cardView.getId() == R.id.app_backup) {
            intent.setClass(getActivity(), ContainerActivity.class);
            intent.putExtra("EXTRA_KEY_FRAGMENT", 0);
            cardView.setOnClickListener(new OpenActivityClickListener(this, intent));
        } else if (cardView.getId() == R.id.apk_manager) {
            intent.setClass(getActivity(), ContainerActivity.class);
            intent.putExtra("EXTRA_KEY_FRAGMENT", 1);
            cardView.setOnClickListener(new OpenActivityClickListener(this, intent));
        } else if (cardView.getId() == R.id.move_to_sd) {
            intent.setClass(getActivity(), ContainerActivity.class);
            intent.putExtra("EXTRA_KEY_FRAGMENT", 2);
            cardView.setOnClickListener(new OpenActivityClickListener(this, intent));
        }
    }

}
