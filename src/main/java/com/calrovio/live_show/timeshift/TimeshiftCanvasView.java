/*
 * Draws the time-shift overlay: a horizontal timeline with half-hour ticks, dots and titles at
 * program starts from one day's EPG, a centered background image with the live label or the
 * shifted time, and the program under the center line. When the timeline is hidden it draws only a
 * right-aligned no-timeshift text. Progress is kept in seconds, and curProgress equal to
 * maxProgress means live. setTimeShiftTimeText turns progress into the shift value, the absolute
 * time nowLongTime, its hour/minute/second parts and a day index. initData, setNowTime,
 * setTimeShiftTimeText and setCurrentEpg each read fields set by the steps before them, and onDraw
 * reads them all.
 */
package com.calrovio.live_show.timeshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calrovio.live.R;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.security.TimeUtils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 时移信息相关
 * 包括播放时间，时移条
 */

public class TimeshiftCanvasView extends View {
    private int screenWidth;
    private int screenHeight;
    /**
     * Scale factors taken from AppConfig in initData: widthRate sizes text and dots, and
     * heightRate places everything vertically. Both stay 0 until initData runs.
     */
    private float widthRate, heightRate;
    public Paint bitmapPaint;
    private Bitmap bgBitmap = null;                 //中央时间背景图
    /**
     * 86400 seconds is one day, so progress spans the last 24 hours; curProgress starts at the
     * maximum, the live end.
     */
    public int maxProgress = 86400;                 //最大进度（单位：秒）
    /**
     * Added to every shift, so even the rightmost position is startOffset seconds behind nowTime.
     */
    public int startOffset = 120;                   //起始偏移时间（单位：秒）
    public int curProgress = maxProgress;           //当前进度,秒为单位
    /**
     * One half-hour tick interval spans 1800 / secondsPerPixel pixels, which is 225 at the default
     * of 8.
     */
    public int secondsPerPixel = 8;                 //每个像素所占秒数
    private long nowTime;                           //服务器时间(单位：秒)
    public int timeAdjust = 0;                      //时间修正
    public float dotRadius = 5;
    public int titleMaxBytes = 24;
    public int centerTitleMaxBytes = 24;
    public Paint livingPaint, timeTextPaint, noEpgPaint;//各文本画笔
    //画面中文字位置计算需要用的字体高度和baseline
    public float livingTextHeight, livingTextBaseline;
    public float timeTextHeight, timeTextBaseline;
    public float noEpgTextHeight, noEpgTextBaseline;
    private String centerEpg = "";                  //根据拖动后屏幕中央线所处时间选择的节目
    private String currentTimeText = "";            //根据进度条位置显示的时间
    public String livingText, noTimeshiftText;      //“直播”和“暂无时移”两个字符串

    public boolean isLiveNow = true;                //是否是正在直播状态(已经挪回最右端)
    public boolean showTimeline = true;             //是否显示时移进度条
    public boolean isTimeShifting = false;          //是否处于时移状态


    public long nowLongTime = 0;                    //进度条时间（单位：秒）
    /**
     * drawEpgMarks walks left from this program and right from the one after it.
     */
    private int playingEpgIndex = 0;                //中央线所在节目在节目单中的位置

    private EpgInfo epgDay = null;                  //节目单
    private String timeShiftTime = "0";            //时移时间（单位：秒，"0"表示直播）

    /**
     * Set by setTimeShiftTimeText and used to index TimeUtils.dayLabels; while it is still -1,
     * setCurrentEpg only redraws.
     */
    private int dayId = -1;                         //日期编号，用于取日期文字
    private Context context;

    public TimeshiftCanvasView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public TimeshiftCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * 画笔初始化
     */
    private void initPaints() {
        isTimeShifting = false;
        BitmapFactory factory = new BitmapFactory();
        bgBitmap = factory.decodeResource(context.getResources(), R.drawable.new_timeshift_text_bg);
        livingText = context.getString(R.string.living);
        noTimeshiftText = context.getString(R.string.no_timeshift);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setColor(context.getResources().getColor(R.color.menu_color));

        livingPaint = new Paint();
        livingPaint.setAntiAlias(true);
        livingPaint.setColor(context.getResources().getColor(R.color.living_text_color));

        timeTextPaint = new Paint();
        // Only colors are set here; text sizes come from initData, so text drawn before it runs
        // uses Paint's default size.
        timeTextPaint.setColor(context.getResources().getColor(R.color.menu_color));
        timeTextPaint.setAntiAlias(true);

        noEpgPaint = new Paint();
        noEpgPaint.setColor(context.getResources().getColor(R.color.menu_color));
        noEpgPaint.setAntiAlias(true);
    }

    /**
     * Reads the screen size and AppConfig scale factors, sizes the text paints, and caches their
     * heights and baselines; onDraw relies on every one of these values.
     */
    public void initData() {
        // 屏幕宽高
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        com.orhanobut.logger.Logger.d("initData: Configure: width=" + AppConfig.screenWidth + ", height="
                + AppConfig.screenHeight + ", widthRate=" + AppConfig.zoomScale
                + ", heightRate=" + AppConfig.zoomOffset);
        com.orhanobut.logger.Logger.d("initData: width=" + ScreenUtils.getScreenWidth()
                + ", height=" + ScreenUtils.getScreenHeight());

        widthRate = AppConfig.zoomScale;
        heightRate = AppConfig.zoomOffset;
        // 1920x1080设备，控制时移条像素对应时间
        if (screenWidth == 1920 && screenHeight == 1080) {
            //时移条像素对应时间
            secondsPerPixel = 5;
        }
        noEpgPaint.setTextSize(36 * widthRate);
        livingPaint.setTextSize(22 * widthRate);
        timeTextPaint.setTextSize(22 * widthRate);

        //计算各画笔的字体高度和baseline
        livingTextHeight = getTextHeight(livingPaint);
        livingTextBaseline = getTextBaseline(livingPaint);
        timeTextHeight = getTextHeight(timeTextPaint);
        timeTextBaseline = getTextBaseline(timeTextPaint);
        noEpgTextHeight = getTextHeight(noEpgPaint);
        noEpgTextBaseline = getTextBaseline(noEpgPaint);
        // Multiplies in place, so each extra call to initData scales the dot radius again.
        dotRadius *= widthRate;
    }

    //隐藏时移条
    public void hideTimeline() {
        showTimeline = false;
        invalidate();
    }

    //设置服务器当前时间（单位：秒）
    public void setNowTime(long currentTime) {
        nowTime = currentTime;
    }

    public void resetTimeShiftTime() {
        timeShiftTime = "0";
    }

    /**
     * Derives every value the drawing uses from curProgress; nowLongTime is computed from nowTime,
     * so setNowTime has to come first. mTimeShift is only stored in isTimeShifting.
     */
    public void setTimeShiftTimeText(boolean mTimeShift) {
        showTimeline = true;
        // Live exactly when the progress sits at the right end.
        if (curProgress == maxProgress) {
            isLiveNow = true;
        } else {
            isLiveNow = false;
        }
        try {
            Logger.logVerbose("TimeshiftCanvasView","max=" + maxProgress + " curProgress = " + curProgress);
            //时移时间 = -(最大进度 - 当前进度 + 起始偏移)
            timeShiftTime = "-"
            + (maxProgress - curProgress + startOffset);
            Logger.logVerbose("TimeshiftCanvasView", " timeShiftTime = " + timeShiftTime);
            // 进度在最右端时时移时间为0
            if (timeShiftTime.equals("-120")) {
                // At the right end the shift is just startOffset, "-120" with the default, and it
                // is reported as "0" for live.
                timeShiftTime = "0";
            }
            isTimeShifting = mTimeShift;
            Logger.logVerbose("TimeshiftCanvasView", " mNowTime = " + nowTime + "  curProgress = " + curProgress + "  ");
            // Absolute time in seconds at the center line. Example: maxProgress 86400, curProgress
            // 86000 and startOffset 120 give timeShiftTime "-520" and nowLongTime = nowTime - 520.
            nowLongTime = nowTime - (maxProgress - curProgress)- startOffset;
            Logger.logVerbose("TimeshiftCanvasView", "setTimeShiftTimeText timeShiftTime=" + timeShiftTime + " nowLongTime = " + nowLongTime + "");
            String mLastKeyDownSystemTime = TimeUtils.formatTime(nowLongTime);
            Logger.logVerbose("TimeshiftCanvasView", " text = " + mLastKeyDownSystemTime);
            // timeParts feeds drawTimeScale, which reads indices 0 to 2 as hour, minute and
            // second.
            int[] timeUnits = TimeUtils.parseTimeParts(mLastKeyDownSystemTime);
            timeParts = timeUnits;
            // The center text is the live label at the right end and the formatted time elsewhere,
            // prefixed with the day's label.
            String str = isLiveNow ? livingText : mLastKeyDownSystemTime;
            Logger.logVerbose("info", "setTimeShiftTimeText text=" + str);
            dayId = TimeUtils.dayIndexOf(nowLongTime);
            Logger.logVerbose("TimeshiftCanvasView", "setTimeShiftTimeText==> dayID = " + dayId);
            currentTimeText = TimeUtils.dayLabels.get(dayId) + str;
        } catch (Exception e) {
            // A failure skips the remaining steps but still redraws; fields assigned before the
            // failure keep their new values.
            invalidate();
        }
    }

    public long getNowLongTime() {
        return nowLongTime;
    }

    public String getTimeShiftTime() {
        return timeShiftTime;
    }

    public int getDayId() {
        return dayId;
    }

    /**
     * Hour, minute and second of nowLongTime parsed from its formatted text; zeros until
     * setTimeShiftTimeText gets that far.
     */
    private int timeParts[] = new int[3];

    //设置节目单并更新中央显示的节目
    public void setCurrentEpg(String currentEpg, EpgInfo dayInfo) {
        // epgDay is replaced in every branch, so drawEpgMarks uses the new day even when the
        // center title is not recomputed.
        epgDay = dayInfo;
        // Today (dayId 0) also needs TimeUtils.todayDate, and a missing day then clears the title.
        // For a later dayId a missing day keeps the old title, and a negative dayId only redraws.
        if (dayId == 0) {
            if (!TextUtils.isEmpty(TimeUtils.todayDate)) {
                if (dayInfo != null) {
                    // nowLongTime is in seconds while program start times are in milliseconds,
                    // hence the factor of 1000.
                    updateCenterTitle(currentEpg, nowLongTime * 1000);
                } else {
                    // 清空节目
                    centerEpg = "";
                    invalidate();
                }
            } else {
                invalidate();
            }
        } else if (dayId > 0) {
            if (dayInfo != null) {
                updateCenterTitle(currentEpg, nowLongTime * 1000);
            } else {
                invalidate();
            }
        } else {
            invalidate();
        }
    }


    /**
     * Picks the program whose start-time interval contains nowLongTime2 and shows its truncated
     * name. Example with starts 1000, 2000 and 3000 and a time of 2500: the first start is stored,
     * 2500 is not in [1000, 2000], then it falls in [2000, 3000], so index 1 is chosen. A time
     * before the first start selects nothing and leaves the title empty.
     */
    private void updateCenterTitle(String currentEpg, long nowLongTime2) {
        centerEpg = "";
        if (epgDay != null && epgDay.getPrograms() != null && epgDay.getPrograms().size() > 0) {
            int selectedPos = -1;
            long temp = 0;
            for (int i = 0; i < epgDay.getPrograms().size(); i++) {
                long time = epgDay.getPrograms().get(i).getStartTime();
                // A zero start or a zero query time switches the lookup to the current clock from
                // TimeUtils, and that entry is not stored as an interval bound.
                if (time == 0 || nowLongTime2 == 0) {
                    nowLongTime2 = TimeUtils.getInstance().getCurrentMillis();
                } else if (temp == 0) {
                    temp = time;
                    continue;
                } else {
                    if (nowLongTime2 >= temp && nowLongTime2 <= time) {
                        // The entry just before i is chosen as the one running at the query time.
                        selectedPos = i - 1;
                        break;
                    } else if (i == epgDay.getPrograms().size() - 1 && nowLongTime2 > time) {
                        // 晚于最后一个节目的开始时间时选中最后一个节目
                        selectedPos = epgDay.getPrograms().size() - 1;
                        break;
                    }
                    temp = time;
                }
            }
            // Only a match updates playingEpgIndex; otherwise the previous index remains and the
            // title stays cleared.
            if (selectedPos >= 0 && selectedPos < epgDay.getPrograms().size()) {
                playingEpgIndex = selectedPos;
                centerEpg = truncateTitle(epgDay.getPrograms().get(selectedPos).getName(),
                        centerTitleMaxBytes);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showTimeline) {
            // Vertical position of the timeline, 110 scaled by heightRate; ticks, marks and labels
            // are all placed relative to it.
            float left = 110 * heightRate;//距离最上边110个像素
            float bitmapLeft = (screenWidth - bgBitmap.getWidth()) / 2f;
            com.orhanobut.logger.Logger.d("onDraw: getWidth="+getWidth());
            // The background image is drawn after the scale and marks so it covers them, and the
            // center text is drawn last, on top of the image.
            canvas.drawLine(0, left, screenWidth, left, timeTextPaint);
            drawTimeScale(canvas, left);
            drawEpgMarks(canvas, left);
            canvas.drawBitmap(bgBitmap, bitmapLeft, 10 * heightRate, bitmapPaint);
            drawCenterText(canvas);
        } else {
            drawNoTimeshift(canvas);
        }
    }

    /**
     * Places a tick every half hour so that the screen center corresponds to nowLongTime.
     */
    private void drawTimeScale(Canvas canvas, float left) {
        int hour = timeParts[0];
        int min = timeParts[1];
        int offset = hour * 60 * 60 + min * 60;

        // Above 30, minutes count from the half hour, and at 30 or below from the full hour, so
        // min*60 plus the seconds is how far nowLongTime lies past the anchor tick.
        if (min > 30) {
            min -= 30;
        }

        int second = min * 60 + timeParts[2];
        // Example at 14:47:20 with 8 seconds per pixel: min becomes 17 and second is 1040, so the
        // anchor tick sits 130 pixels left of center and its label is computed from nowLongTime
        // minus 17 minutes.
        float scaleOffset = second * (1f / secondsPerPixel);

        float start = screenWidth / 2f - scaleOffset;   //起始点坐标
        long startTime = nowLongTime - min * 60;    //最近的整点或半点刻度对应的时间

        String timeString;

        // Walks left in 1800-second steps until off screen, each label 30 minutes earlier than the
        // last.
        for (float i = start; i >= 0; i -= (1800 * (1f / secondsPerPixel))) {
            canvas.drawLine(i, left + 20 * heightRate, i, left, bitmapPaint);
            timeString = TimeUtils.formatHourMinute(startTime);
            canvas.drawText(timeString, i - measureTextWidth(timeTextPaint, timeString) / 2,
                    timeTextHeight + timeTextBaseline + left, timeTextPaint);
            startTime -= 1800;
        }

        // Continues from one interval right of the anchor to the right edge, each label 30 minutes
        // later.
        start = start + 1800 * (1f / secondsPerPixel);
        startTime = nowLongTime - min * 60 + 1800;

        for (float i = start; i <= screenWidth; i += (1800 * (1f / secondsPerPixel))) {
            canvas.drawLine(i, left + 20 * heightRate, i, left, bitmapPaint);
            timeString = TimeUtils.formatHourMinute(startTime);
            canvas.drawText(timeString, i - measureTextWidth(timeTextPaint, timeString) / 2,
                    timeTextHeight + timeTextBaseline + left, timeTextPaint);
            startTime += 1800;
        }
    }

    /**
     * Each program start gets a dot at center minus (nowLongTime - start/1000) / secondsPerPixel.
     * Example: a program that began 400 seconds ago sits 50 pixels left of center at 8 seconds per
     * pixel.
     */
    private void drawEpgMarks(Canvas canvas, float left) {
        if (epgDay != null && epgDay.getPrograms() != null) {
            float titleBar = 10 * heightRate;
            float rightNormalTitlePaddingTop = timeTextHeight + left + titleBar;
            // Even and odd programs use different stem lengths and label rows, so neighbouring
            // titles alternate between two lines.
            float rightBreastTitlePaddingTop = timeTextHeight + left + timeTextBaseline + titleBar * 1.5f;
            float normalTextRectBottom = left + titleBar * 1.5f;
            float breastTextRectBottom = rightNormalTitlePaddingTop + titleBar / 2;


            String programName;

            // Walks left from the program under the center line until a start falls off the left
            // edge or the list begins.
            int index = playingEpgIndex;

            if (index < epgDay.getPrograms().size()) {
                float cx = screenWidth / 2f
                        - (nowLongTime - (epgDay.getPrograms().get(index).getStartTime()) / 1000)
                        * (1f / secondsPerPixel);
                while (cx >= 0) {
                    canvas.drawCircle(cx, left, dotRadius, bitmapPaint);
                    if (index % 2 == 0) {
                        canvas.drawLine(cx, left, cx, normalTextRectBottom, bitmapPaint);
                        programName = truncateTitle(epgDay.getPrograms().get(index).getName(),
                                titleMaxBytes);
                        canvas.drawText(programName,
                                cx - measureTextWidth(timeTextPaint, programName) / 2,
                                rightNormalTitlePaddingTop, timeTextPaint);
                    } else {
                        canvas.drawLine(cx, left, cx, breastTextRectBottom, bitmapPaint);
                        programName = truncateTitle(epgDay.getPrograms().get(index).getName(),
                                titleMaxBytes);
                        canvas.drawText(programName,
                                cx - measureTextWidth(timeTextPaint, programName) / 2,
                                rightBreastTitlePaddingTop, timeTextPaint);
                    }
                    index--;

                    if (index >= 0) {
                        cx = screenWidth / 2f
                                - (nowLongTime - (epgDay.getPrograms().get(index).getStartTime()) / 1000)
                                * (1f / secondsPerPixel);
                    } else {
                        break;
                    }
                }

                // Then walks right from the next program until a start passes the right edge or
                // the list ends.
                index = playingEpgIndex + 1;
                if (index < epgDay.getPrograms().size()) {
                    cx = screenWidth / 2f
                            - (nowLongTime - (epgDay.getPrograms().get(index).getStartTime()) / 1000)
                            * (1f / secondsPerPixel);
                    while (cx <= screenWidth) {
                        canvas.drawCircle(cx, left, dotRadius, bitmapPaint);
                        if (index % 2 == 0) {
                            canvas.drawLine(cx, left, cx, normalTextRectBottom, bitmapPaint);
                            programName = truncateTitle(epgDay.getPrograms().get(index).getName(),
                                    titleMaxBytes);
                            canvas.drawText(programName,
                                    cx - measureTextWidth(timeTextPaint, programName) / 2,
                                    rightNormalTitlePaddingTop, timeTextPaint);
                        } else {
                            canvas.drawLine(cx, left, cx, breastTextRectBottom, bitmapPaint);
                            programName = truncateTitle(epgDay.getPrograms().get(index).getName(),
                                    titleMaxBytes);
                            canvas.drawText(programName,
                                    cx - measureTextWidth(timeTextPaint, programName) / 2,
                                    rightBreastTitlePaddingTop, timeTextPaint);
                        }
                        index++;

                        if (index < epgDay.getPrograms().size()) {
                            cx = screenWidth / 2f
                                    - (nowLongTime - (epgDay.getPrograms().get(index)
                                    .getStartTime()) / 1000)
                                    * (1f / secondsPerPixel);
                        } else {
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Blank input, null included, is returned unchanged. Otherwise the last token after "_" is
     * kept, and if its default-charset byte length exceeds maxBytes, characters are taken while
     * the running byte count stays within maxBytes and "..." is appended. With UTF-8, a 24-byte
     * limit keeps eight CJK characters.
     */
    private String truncateTitle(String reason, int maxBytes) {
        if (!StringUtils.isBlank(reason)) {
            String tempString = "";
            reason = StringUtils.getLastToken(reason, "_");
            if (reason.getBytes().length > maxBytes) {
                int length = 0;
                for (int i = 0; i < reason.length(); i++) {
                    length += ("" + reason.charAt(i)).getBytes().length;
                    if (length > maxBytes) {
                        break;
                    }
                    tempString = tempString + reason.charAt(i);
                }
                return tempString + "...";
            }
        }
        return reason;
    }

    /**
     * The live label or the time is centered in the view, while the program title is drawn near
     * the top with livingTextHeight as its baseline.
     */
    private void drawCenterText(Canvas canvas) {
        if (isLiveNow) {
            float textWidth = measureTextWidth(livingPaint, livingText);
            float left = (screenWidth - textWidth) / 2;
            float h = (getHeight() - livingTextHeight) / 2 + livingTextBaseline;
            canvas.drawText(livingText, left, h, livingPaint);
        } else {
            Logger.logVerbose("info", "TimeshiftView:onDraw currentTime=" + currentTimeText);
            float textWidth = measureTextWidth(timeTextPaint, currentTimeText);
            float left = (screenWidth - textWidth) / 2;
            float h = (getHeight() - timeTextHeight) / 2 + timeTextBaseline;
            canvas.drawText(currentTimeText, left, h, timeTextPaint);
        }
        float left = (screenWidth - measureTextWidth(timeTextPaint, centerEpg)) / 2;
        float textHeight = livingTextHeight;
        Logger.logVerbose("info", " ============ drawCenterWord currentEpg:" + centerEpg);
        canvas.drawText(centerEpg, left, textHeight, timeTextPaint);
    }

    private void drawNoTimeshift(Canvas canvas) {
        float textWidth = measureTextWidth(noEpgPaint, noTimeshiftText);
        // Right-aligned with a 50-pixel margin scaled by widthRate, and vertically centered.
        float left = screenWidth - textWidth - 50 * widthRate;
        float h = (getHeight() - noEpgTextHeight) / 2 + noEpgTextBaseline;
        canvas.drawText(noTimeshiftText, left, h, noEpgPaint);
    }


    // 下面是计算各类每个画笔的高度和baseline的代码

    /**
     * 测量文字宽度
     */
    private static float measureTextWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * 获取字体高度
     */
    private static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full text height.
        return fm.descent - fm.ascent;
    }

    /**
     * 获取baseline相对字体顶部的距离
     */
    private static float getTextBaseline(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With a negative ascent this is the drop from the top of the text box to the baseline
        // plus leading; adding it to a top coordinate gives the y that drawText expects.
        return fm.leading - fm.ascent;
    }
}
