/*
 * Builds group-to-children maps for expandable lists from string resources, with one builder per
 * topic chosen by an int type. Each builder returns a LinkedHashMap, so groups come out in the
 * order they were put. Group titles come from single strings, and children come from string
 * arrays, single strings, or both joined. Every call reads the resources afresh and returns a new
 * map.
 */
package com.jalrolix.roamingapp.fragment.dummy;

import android.content.Context;

import com.jalrolix.roamingapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class ExpandableListDataPump {
    /**
     * Types 1 to 4 pick the function, intro, check and tip builders. Any other value, such as 5,
     * matches no case and returns the empty map created on the next line.
     */
    public static LinkedHashMap<String, List<String>> getData(int type, Context context) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();
        switch (type) {
            case 1:
                expandableListDetail = getDataFunction(context);
                break;
            case 2:
                expandableListDetail = getDataIntro(context);
                break;
            case 3:
                expandableListDetail = getDataCheck(context);
                break;
            case 4:
                expandableListDetail = getDataTip(context);
                break;

        }
        return expandableListDetail;
    }

    private static LinkedHashMap<String, List<String>> getDataFunction(Context context) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();

        List<String> function1 = new ArrayList<>();
        // The fixed-size list from Arrays.asList is copied into an ArrayList, so more children can
        // be appended, as intro4 and tip4 do later.
        function1.addAll(Arrays.asList(context.getResources().getStringArray(R.array.function1_1)));

        List<String> function3 = new ArrayList<>();
        function3.add(context.getString(R.string.function3_1));

        List<String> function4 = new ArrayList<>();
        function4.add(context.getString(R.string.function4_1));

        List<String> function5 = new ArrayList<>();
        function5.add(context.getString(R.string.function5_1));

        // Keys are resolved resource text. If two titles resolve to the same text, the later put
        // replaces the earlier children while keeping the first position, and the group count
        // drops.
        expandableListDetail.put(context.getString(R.string.function1), function1);
        // The function2 group gets an empty child list, so expanding it shows no children.
        expandableListDetail.put(context.getString(R.string.function2), new ArrayList<>());
        expandableListDetail.put(context.getString(R.string.function3), function3);
        expandableListDetail.put(context.getString(R.string.function4), function4);
        expandableListDetail.put(context.getString(R.string.function5), function5);

        return expandableListDetail;
    }

    public static LinkedHashMap<String, List<String>> getDataIntro(Context context) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();

        List<String> intro1 = new ArrayList<>();
        intro1.add(context.getString(R.string.intro1_1));

        String[] list21 = context.getResources().getStringArray(R.array.intro2_1);
        String[] list22 = context.getResources().getStringArray(R.array.intro2_2);
        // intro2 holds the intro2_1 entries followed by the intro2_2 entries. For example, 3 and 2
        // entries give 5 children in that order.
        List<String> intro2 = new ArrayList<>(Arrays.asList(list21));
        intro2.addAll(Arrays.asList(list22));

        List<String> intro3 = new ArrayList<>();
        intro3.addAll(Arrays.asList(context.getResources().getStringArray(R.array.intro3_1)));

        List<String> intro4 = new ArrayList<>();
        intro4.addAll(Arrays.asList(context.getResources().getStringArray(R.array.intro4_1)));
        // The single intro4_2 string is appended after the array entries, so it is always the last
        // child.
        intro4.add(context.getString(R.string.intro4_2));

        List<String> intro5 = new ArrayList<>();
        intro5.addAll(Arrays.asList(context.getResources().getStringArray(R.array.intro5_1)));

        List<String> intro6 = new ArrayList<>();
        intro6.add(context.getString(R.string.intro6_1));

        List<String> intro7 = new ArrayList<>();
        intro7.addAll(Arrays.asList(context.getResources().getStringArray(R.array.intro7_1)));
        intro7.add(context.getString(R.string.intro7_2));


        // The order of these puts is the order of the groups, intro1 through intro7.
        expandableListDetail.put(context.getString(R.string.intro1), intro1);
        expandableListDetail.put(context.getString(R.string.intro2), intro2);
        expandableListDetail.put(context.getString(R.string.intro3), intro3);

        expandableListDetail.put(context.getString(R.string.intro4), intro4);
        expandableListDetail.put(context.getString(R.string.intro5), intro5);
        expandableListDetail.put(context.getString(R.string.intro6), intro6);
        expandableListDetail.put(context.getString(R.string.intro7), intro7);

        return expandableListDetail;
    }

    public static LinkedHashMap<String, List<String>> getDataCheck(Context context) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();

        List<String> check1 = new ArrayList<>();
        check1.addAll(Arrays.asList(context.getResources().getStringArray(R.array.check_roaming1_1)));

        String[] list1 = context.getResources().getStringArray(R.array.check_roaming2_1);
        // Unlike intro2, this group comes from a single array.
        List<String> check2 = new ArrayList<>(Arrays.asList(list1));

        List<String> check3 = new ArrayList<>();
        check3.addAll(Arrays.asList(context.getResources().getStringArray(R.array.check_roaming3_1)));

        List<String> check4 = new ArrayList<>();
        check4.addAll(Arrays.asList(context.getResources().getStringArray(R.array.check_roaming4_1)));

        expandableListDetail.put(context.getString(R.string.check_roaming1), check1);
        expandableListDetail.put(context.getString(R.string.check_roaming2), check2);
        expandableListDetail.put(context.getString(R.string.check_roaming3), check3);
        expandableListDetail.put(context.getString(R.string.check_roaming4), check4);

        return expandableListDetail;
    }

    public static LinkedHashMap<String, List<String>> getDataTip(Context context) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();

        List<String> tip1 = new ArrayList<>();
        tip1.addAll(Arrays.asList(context.getResources().getStringArray(R.array.tip1_1)));

        String[] list21 = context.getResources().getStringArray(R.array.tip2_1);
        List<String> tip2 = new ArrayList<>(Arrays.asList(list21));

        List<String> tip3 = new ArrayList<>();
        tip3.add(context.getString(R.string.tip3_1));

        List<String> tip4 = new ArrayList<>();
        tip4.addAll(Arrays.asList(context.getResources().getStringArray(R.array.tip4_1)));
        // tip4 ends with the single tip_4_2 string after the tip4_1 entries.
        tip4.add(context.getString(R.string.tip_4_2));

        List<String> tip5 = new ArrayList<>();
        tip5.addAll(Arrays.asList(context.getResources().getStringArray(R.array.tip5_1)));

        // The order of these puts sets the group order, tip1 through tip5.
        expandableListDetail.put(context.getString(R.string.tip1), tip1);
        expandableListDetail.put(context.getString(R.string.tip2), tip2);
        expandableListDetail.put(context.getString(R.string.tip3), tip3);
        expandableListDetail.put(context.getString(R.string.tip4), tip4);
        expandableListDetail.put(context.getString(R.string.tip5), tip5);

        return expandableListDetail;
    }
}
