/*
 * Builds a RecyclerView list of other apps to promote from four resource arrays that share one
 * index. The constructor walks those arrays once. It skips the running app's own package and keeps
 * an entry only when the package manager cannot find that package on the device. Each kept entry's
 * package, name, description and icon go into four lists at the same position. The lists are not
 * changed after construction, so the item count, stable ids and binding all read the same
 * positions. Each bound row's download button gets a click listener built from this adapter and
 * that row's holder.
 */
package com.gn.codebase.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.R;

import java.util.ArrayList;

public class PromotionAdapter
        extends
        EmptyAdapter
{
    /**
     * Package names as string resources; entry i here belongs with entry i in nameIds,
     * descriptionIds and iconIds, so all four arrays must keep the same length and order.
     */
    private static final int[] packageIds = {
            R.string.app_pkg_play,
            R.string.app_pkg_cleaner_master,
            R.string.app_pkg_droid_cleaner,
            R.string.app_pkg_droid_files,
            R.string.app_pkg_trash_cleaner,
            R.string.app_pkg_app_manager,
            R.string.app_pkg_data_monitor,
            R.string.app_pkg_barcode_master,
            R.string.app_pkg_memory_booster,
            R.string.app_pkg_droid_news,
            R.string.app_pkg_about_my_droid,
            R.string.app_pkg_find_fast_food

    };
    /**
     * Display names, read at the same index as packageIds.
     */
    private static final int[] nameIds = {
            R.string.app_name_play,
            R.string.app_name_promo_cleaner_master,
            R.string.app_name_droid_cleaner,
            R.string.app_name_droid_files,
            R.string.app_name_trash_cleaner,
            R.string.app_name_app_manager,
            R.string.app_name_data_monitor,
            R.string.app_name_barcode_master,
            R.string.app_name_memory_booster,
            R.string.app_name_droid_news,
            R.string.app_name_about_my_droid,
            R.string.app_name_find_fast_food
    };
    /**
     * Descriptions, read at the same index as packageIds.
     */
    private static final int[] descriptionIds = {
            R.string.app_description_play,
            R.string.app_description_cleaner_master,
            R.string.app_description_droid_cleaner,
            R.string.app_description_droid_files,
            R.string.app_description_trash_cleaner,
            R.string.app_description_app_manager,
            R.string.app_description_data_monitor,
            R.string.app_description_barcode_master,
            R.string.app_description_memory_booster,
            R.string.app_description_droid_news,
            R.string.app_description_about_my_droid,
            R.string.app_description_find_fast_food

    };
    /**
     * Icon drawables, read at the same index as packageIds.
     */
    private static final int[] iconIds = {
            R.drawable.ic_app_play,
            R.drawable.ic_app_cleaner_master,
            R.drawable.ic_app_droid_cleaner,
            R.drawable.ic_app_droid_files,
            R.drawable.ic_app_trash_cleaner,
            R.drawable.ic_app_app_manager,
            R.drawable.ic_app_data_monitor,
            R.drawable.ic_app_barcode_master,
            R.drawable.ic_app_memory_booster,
            R.drawable.ic_app_droid_news,
            R.drawable.ic_app_about_my_droid,
            R.drawable.ic_app_find_fast_food
    };
    public static byte[] key = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Package names of the promoted apps; position p here lines up with position p in appNames,
     * descriptions and iconResIds.
     */
    ArrayList<String> packageNames = new ArrayList<>();
    /**
     * Source of strings, the package manager and the layout inflater for rows.
     */
    Activity activity;
    private ArrayList<String> appNames = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    private ArrayList<Integer> iconResIds = new ArrayList<>();

    public PromotionAdapter(Activity activity)
    {
        this.activity = activity;
        // Stable ids let RecyclerView track rows by the ids getItemId returns rather than by
        // position alone.
        setHasStableIds(true);
        PackageManager packageManager;
        // Each candidate is compared with this value so the app never lists itself.
        String currentAppPackage = this.activity.getPackageName();
        for(int i = 0; i < packageIds.length; i++)
        {
            if(!currentAppPackage.equals(activity.getString(packageIds[i])))
            {
                // A normal return from getPackageInfo means the package is installed, and nothing
                // is added; only the NameNotFoundException branch adds an entry. For example, if
                // candidates 2 and 5 are missing, the lists hold two items in that order.
                try
                {
                    packageManager = this.activity.getPackageManager();
                    packageManager.getPackageInfo(activity.getString(packageIds[i]), 0);
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    // Only apps that are not installed get promoted
                    packageNames.add(activity.getString(packageIds[i]));
                    // All four lists are appended in the same branch, which keeps their positions
                    // aligned.
                    appNames.add(activity.getString(nameIds[i]));
                    descriptions.add(activity.getString(descriptionIds[i]));
                    iconResIds.add(iconIds[i]);
                }
            }
        }
    }

    @Override public int getItemCount()
    {
        // Zero when every candidate is installed or is this app, which leaves the list empty.
        return packageNames.size();
    }

    @Override public long getItemId(int position)
    {
        // The id comes from the package string's hashCode, so a row's id follows its package and
        // not its position.
        return packageNames.get(position).hashCode();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is not used
        // since every row shares one layout.
        return new PromotionAdapter.PromotionViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.layout_list_item_promotion,
                        parent,
                        false));
    }

    /**
     * The cast holds because onCreateViewHolder only returns PromotionViewHolder; position indexes
     * the four aligned lists.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position)
    {
        ((PromotionViewHolder)holder).icon
                .setImageResource(iconResIds.get(position));
        ((PromotionViewHolder)holder).primaryText
                .setText(appNames.get(position));
        ((PromotionViewHolder)holder).secondaryText
                .setText(descriptions.get(position));
        ((PromotionViewHolder)holder).downloadButton
                .setText(R.string.app_download_button);
        ((PromotionViewHolder)holder).downloadButton
                .setOnClickListener(new DownloadClickListener(this, holder));
    }

    /**
     * Holds the four child views found once per inflated row, so each bind reuses them without
     * looking them up again.
     */
    static class PromotionViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        Button downloadButton;

        public PromotionViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.list_item_icon_promotion);
            primaryText = (TextView)itemView.findViewById(R.id.list_item_primary_promotion);
            secondaryText = (TextView)itemView.findViewById(R.id.list_item_secondary_promotion);
            downloadButton = (Button)itemView.findViewById(R.id.list_item_download);
        }
    }
}
