/*
 * Turns a five-field crontab into Spring's six-field cron, and checks that a cron fires no more
 * often than a chosen period. validate rejects blank or unparsable text. It then asks getExecTime
 * for the next five fire times after now and compares each adjacent pair with the period's minimum
 * gap. It throws BigMetaException on the first pair that is too close. Because the times start
 * from the current clock, each call checks a different window.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.util.Strings;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.scheduling.support.CronExpression;

public class CronUtil {

    /**
     * crontab(like: 0 5 7 * *)
     * cron(like: 0 0 5 7 * *)
     */
    @Contract(pure = true)
    @Nullable
    public static String convert(String crontab) {
        // Blank input yields null instead of " 0".
        if (Strings.isBlank(crontab)) {
            return null;
        }

        // A seconds field of 0 is prefixed, so "5 7 * * *" becomes "0 5 7 * * *", firing daily at
        // 07:05:00.
        return "0 " + crontab;
    }

    @Nullable
    public static void validate(String cron, CronPeriodEnum period) {

        // The blank check comes before parsing, so blank input gets the parameter error, not the
        // cron error.
        if (Strings.isBlank(cron)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "cron cannot be empty");
        }
        if (!CronExpression.isValidExpression(cron)) {
            throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, "Cron expression is invalid");
        }

        // todo 看下是否要在一个月前解析
        // todo 应该要特殊处理2位和6位数字的区别 比如每周和每日的区别，即对于每天/每周/每年等等，虽然时间间隔大于1天，但是执行的粒度不同，是否要拿到最小表达式进行后续处理
        List<LocalDateTime> times =  getExecTime(cron, 5);
        // Only the branch matching period runs. SECOND and a null period match none, so any valid
        // expression passes them.
        for (int i = 1; i < times.size(); i++) {

            LocalDateTime from = times.get(i - 1);
            if (period == CronPeriodEnum.YEAR) {
                long days = ChronoUnit.DAYS.between(from, times.get(i));
                // Anything under 365 days fails, so a gap of 365 days or more passes as yearly.
                if (days < 365) {
                    throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, "The minimal execute period is yearly");
                }
            }

            // Example: "0 0 0 1 * *" fires on each 1st, with gaps of 28 to 31 days, so it passes.
            if (period == CronPeriodEnum.MONTH) {
                long days = ChronoUnit.DAYS.between(from, times.get(i));
                // Anything under 28 days fails, so a gap of 28 days or more passes as monthly.
                if (days < 28) {
                    throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, "The minimal execute period is monthly");
                }
            }

            if (period == CronPeriodEnum.DAY) {
                long hours = ChronoUnit.HOURS.between(from, times.get(i));
                if (hours < 24) {
                    throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, "The minimal execute period is Daily");
                }
            }

            if (period == CronPeriodEnum.HOUR) {
                long minutes = ChronoUnit.MINUTES.between(from, times.get(i));
                if (minutes < 60) {
                    throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, "The minimal execute period is Hour");
                }
            }

            if (period == CronPeriodEnum.MINUTE) {
                long seconds = ChronoUnit.SECONDS.between(from, times.get(i));
                if (seconds < 60) {
                    throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, "The minimal execute period is minute");
                }
            }
        }
    }

    @NotNull
    public static List<LocalDateTime> getExecTime(String cron, Integer count) {
        // Each point is computed from the one before, starting at now, so the list is ascending
        // and has count entries. A count of zero or less returns an empty list.
        List<LocalDateTime> timePoints = new ArrayList<>();
        // Throws IllegalArgumentException for an invalid expression. Each next() result is
        // strictly after the previous one.
        CronExpression cronExpression = CronExpression.parse(cron);
        LocalDateTime nextDate = LocalDateTime.now();
        for (int i = 0; i < count; i++) {
            nextDate = cronExpression.next(nextDate);
            timePoints.add(nextDate);
        }
        return timePoints;
    }

    public enum CronPeriodEnum {
        /**
         * 年
         */
        YEAR,
        /**
         * 月
         */
        MONTH,
        /**
         * 日
         */
        DAY,
        /**
         * 小时
         */
        HOUR,
        /**
         * 分钟
         */
        MINUTE,
        /**
         * 秒
         */
        SECOND
    }

    public static void main(String[] args) {
        List<LocalDateTime> execTime = getExecTime(convert("* */6 * * *"), 5);

        System.out.println(execTime);
        // Each gap is either one minute or about five hours, never 24, so this DAY check throws.
        validate("0 * */6 * * *", CronPeriodEnum.DAY);

    }

}
