/*
 * Builds formatted date strings for consecutive days after today, temporarily changing the shared
 * static format when a custom one is given.
 */
package com.sollenix.xy.wintersnack.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateUtil
{
    public static String dateFormat = "yyyy-MM-dd";
  /**
   * 从明天起向后生成指定个数的日期
   * @param skipTomorrow 大于0时再向后推一天开始生成
   * @param dayCount 计算的天数
   * @param fromat 格式
   * @return 格式化的日期
   */
    public static List<String> getDateList(int skipTomorrow,int dayCount,String fromat){
        // With skipTomorrow 1 and dayCount 3, the dates are today plus 2, 3 and 4 days. A dayCount
        // of zero or less gives an empty list.
        List<String> dateList = new ArrayList<>();
        if (fromat != null){
            // The custom pattern is written into the shared static field for the loop, and the
            // field is reset to yyyy-MM-dd afterwards.
            dateFormat = fromat;
        }

        Calendar calendar = Calendar.getInstance();
        if (skipTomorrow > 0){
            //多向后推一天
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < dayCount; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dateList.add(new SimpleDateFormat(dateFormat).format(calendar.getTimeInMillis()));
        }
        //默认的日期格式
        dateFormat = "yyyy-MM-dd";

        return dateList;
    }
}
