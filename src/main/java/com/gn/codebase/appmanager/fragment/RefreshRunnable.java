/*
 * Runnable that refreshes the overview fragment's usage pie chart when it runs.
 */
package com.gn.codebase.appmanager.fragment;

class RefreshRunnable implements Runnable {
    final OverviewFragment fragment;

    RefreshRunnable(OverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.usagePieChart.refresh();
    }
}
