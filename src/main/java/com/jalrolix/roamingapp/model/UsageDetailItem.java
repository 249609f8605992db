package com.jalrolix.roamingapp.model;

/**
 * One row of the current usage summary table ("Mục cước", "Lưu lượng", "Cước (VND)"). No caller reads
 * its fields yet: CurrentUsageSummaryFragment.setData only takes a list of them.
 */
public class UsageDetailItem {
}
