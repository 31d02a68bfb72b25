/*
 * Drives the interview side of the app end to end under Robolectric: jobs are posted through the
 * preview screen, applications are filed directly on the test server, and the tests then work the
 * management screen's tabs, spinners and swipe actions, the offer form, the résumé and the
 * interview calendar. The helpers share the management screen and its list through two fields, so
 * `use` (directly or through openManage) must run before counts, tab, act, select, offer or
 * status. settle waits until the screen's request queue holds nothing, then checks the row count.
 * counts reads the four tab badges as one string such as "2001", where the last digit is the
 * turned-down tab.
 */
package com.talvitec.jobpannelbside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvitec.jobpannelbside.model.InterviewTime;
import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.Util;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Interview calendar, interview management, offer and résumé. */
public class InterviewsTest extends AppTestBase {
    /**
     * Taken once per test instance, so every date the test builds and later compares is measured
     * from the same moment.
     */
    private final Calendar today = Calendar.getInstance();
    /**
     * Set by use; the list helpers below dereference both, so they fail with null until a screen
     * has been opened.
     */
    private InterviewManageActivity manage;
    private ListView list;

    /** Posts a job through its preview as the job wizard's step 3 hands it over; answers the app's copy of it. */
    private Job postJob(String name, Calendar... days) {
        // The draft goes both into Util.draftJob and into the "job" extra, the two ways the
        // wizard's step 3 hands it over.
        Job job = Util.draftJob = new Job();
        job.setName(name);
        job.setSalaryLow(5000);
        job.setSalaryHigh(8000);
        // Thirty days of 86,400,000 ms each; the L suffix keeps the product in long arithmetic.
        job.setExpireDate(new Date(System.currentTimeMillis() + 30L * 86400000));
        job.setRequirement("认真负责");
        // One 09:00–10:00 time for five people per day, in argument order, so apply's time index 0
        // is the first day passed.
        for (Calendar day : days) {
            InterviewTime time = new InterviewTime();
            time.setDate(Util.dateToString(day.getTime()));
            time.setStartTime("0900");
            time.setEndTime("1000");
            time.setQuantity(5);
            job.getInterviewTimes().add(time);
        }
        JobDetailActivity detail = start(JobDetailActivity.class,
                new Intent(context(), JobDetailActivity.class).putExtra("create", true).putExtra("job", job));
        // The right navigation button asks to publish; the positive dialog button confirms it.
        click(detail, R.id.navigation_bar_right_button);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("published", detail::isFinishing);
        // the app's list of current jobs: its "all" entry, then the newest job
        InterviewManageActivity current = start(InterviewManageActivity.class);
        // The server's copy is returned because apply needs the ids it assigned to the job and its
        // times.
        waitFor("current jobs", () -> current.mJobs.size() > 1);
        return current.mJobs.get(1);
    }

    /**
     * Each user applies for the job at the interview time with index `time`, using the ids from
     * the app's copy.
     */
    private void apply(Job job, int time, String... users) {
        for (String user : users) {
            server.apply(job.getId(), user, job.getInterviewTimes().get(time).getId());
        }
    }

    /** Back on the main screen once its badges came, opens interview management; answers its counts. */
    private String openManage(int open) {
        // Reset to -1 so the wait below holds until the main screen fetches its badges again,
        // instead of passing on a value left from an earlier screen.
        Util.status_apply = -1;
        MainActivity main = start(MainActivity.class);
        waitFor("badges", () -> Util.status_apply >= 0 && text(main, R.id.main_interview_count_tv).equals("" + open));
        click(main, R.id.main_interview_button);
        // `open` is both the expected badge and the number of rows the first list must show.
        return use(follow(main, InterviewManageActivity.class), open);
    }

    /**
     * Remembers the screen and its list for the other helpers, waits for its answers and returns
     * the tab counts.
     */
    private String use(InterviewManageActivity screen, int rows) {
        manage = screen;
        list = manage.findViewById(R.id.listView);
        settle(rows);
        return counts();
    }

    /** Waits for all answers (opening the screen and a spinner choice each send two list requests). */
    private void settle(int rows) {
        waitFor("answers", () -> {
            int[] pending = {0};
            // The filter counts every queued request and answers false for any realistic count, so
            // nothing is cancelled; the count is only used to see whether any request is still
            // pending.
            manage.mQueue.cancelAll(request -> ++pending[0] < 0);
            return pending[0] == 0;
        });
        // Only once the queue is empty is the row count stable enough to check.
        assertEquals(rows, list.getAdapter().getCount());
    }

    private static String texts(View view, int... ids) {
        String s = "";
        for (int id : ids) {
            s += "|" + ((TextView) view.findViewById(id)).getText();
        }
        // Drops the leading "|"; with no ids the empty string makes substring(1) throw.
        return s.substring(1);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row with no view to recycle, so the text reflects the adapter's data for
        // that position alone.
        return list.getAdapter().getView(position, null, list);
    }

    /** A row's status text and colour. */
    private String status(int position) {
        TextView status = row(list, position).findViewById(R.id.status_tv);
        // The colour is masked to its low 24 bits and printed as six hex digits, dropping alpha:
        // 0xffff8245 becomes "ff8245".
        return status.getText() + String.format(" %06x", status.getCurrentTextColor() & 0xffffff);
    }

    private String counts() {
        String s = "";
        // Counts are joined without separators, so "2001" means 2, 0, 0 and 1; a count above 9
        // would run into the next.
        for (int i = 0; i < 4; i++) {
            s += texts(tab(i), R.id.item_status_count);
        }
        return s;
    }

    private View tab(int index) {
        // The tabs are the children of status_control in order.
        return ((ViewGroup) manage.findViewById(R.id.status_control)).getChildAt(index);
    }

    private void tab(int index, int rows) {
        tab(index).performClick();
        settle(rows);
    }

    /** Swipes the first row, taps the action and waits for the row to leave the list. */
    private void act(String title) {
        // The count is taken before the swipe so the wait can expect exactly one row fewer.
        int rows = list.getAdapter().getCount();
        swipeAndTap(list, 0, title);
        waitFor("done", () -> list.getAdapter().getCount() == rows - 1);
    }

    /** Chooses the spinner's entry that shows the text. */
    private void select(int spinnerId, String text, int rows) {
        Spinner spinner = manage.findViewById(spinnerId);
        // Every entry is checked; if several show the text the last one is selected, and if none
        // does the selection is left unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
            }
        }
        settle(rows);
    }

    /** Swipes "录用" on the first row and follows to the offer form. */
    private OfferConfirmActivity offer() {
        // Swiping the first row and tapping the hire action opens the offer form.
        swipeAndTap(list, 0, "录用");
        return follow(manage, OfferConfirmActivity.class);
    }

    private void send(OfferConfirmActivity offer) {
        click(offer, R.id.inform_button);
        waitFor("offer sent", offer::isFinishing);
        // Robolectric does not deliver the result by itself, so the management screen is handed
        // the RESULT_OK the finished offer form would return.
        shadowOf(manage).receiveResult(offer.getIntent(), Activity.RESULT_OK, null);
    }

    @Test
    public void managementListsFiltersAndScreensApplications() {
        openMain();
        // The second interview day is tomorrow.
        Calendar other = (Calendar) today.clone();
        other.add(Calendar.DATE, 1);
        Job sales = postJob("销售代表", today, other);
        // Two applicants for different days of the first job, one for the second job: three new
        // applications in the first tab.
        apply(sales, 0, "1001");
        apply(sales, 1, "1002");
        apply(postJob("收银员", today), 0, "1003");
        assertEquals("3000", openManage(3));
        String day = Util.dateToStringDisplay(today.getTime());
        // Row 2 is the earliest application; its status text is empty, hence the trailing bar.
        assertEquals("张伟|销售代表|" + day + "|30|男|硕士|" + day + " 09:00-10:00|", texts(row(list, 2), R.id.username_tv,
                R.id.apply_job_tv, R.id.apply_date_tv, R.id.age_tv, R.id.gender_tv, R.id.education_tv,
                R.id.interview_time_tv, R.id.status_tv));

        // Filtering by position leaves the first job's two rows; the date filter then leaves only
        // tomorrow's applicant.
        select(R.id.position_spinner, "销售代表", 2);
        select(R.id.date_spinner, Util.dateToStringDisplay(other.getTime()) + " 09:00-10:00", 1);
        assertEquals("李娜", texts(row(list, 0), R.id.username_tv));
        // Choosing the "all" entries restores the full list of three.
        select(R.id.date_spinner, "时间（全部）", 2);
        select(R.id.position_spinner, "职位（全部）", 3);

        // Rejecting moves one row from the first tab to the last; calling to interview moves one
        // to the second.
        act("拒绝");
        assertEquals("2001", counts());
        act("通知面试");
        assertEquals("1101", counts());
        tab(1, 1);
        // A called application shows an empty status.
        assertEquals("李娜|", texts(row(list, 0), R.id.username_tv, R.id.status_tv));
        tab(3, 1);
        assertEquals("陈晨", texts(row(list, 0), R.id.username_tv));
        assertEquals("已拒绝 ff8245", status(0));
    }

    /**
     * The second application has no interview time, so its row must clear what a recycled view
     * still shows.
     */
    @Test
    public void recycledRowShowsItsOwnTimeAndAvatar() {
        openMain();
        Job job = postJob("销售代表", today);
        apply(job, 0, "1001");
        server.apply(job.getId(), "1002", null);
        openManage(2);
        // Row 1's view is rendered first and then reused for row 0, whose time is empty and whose
        // avatar must go back to the default.
        View recycled = row(list, 1);
        ImageView avatar = recycled.findViewById(R.id.avatar_icon);
        avatar.setImageResource(R.mipmap.male_indicator);   // as if the first one's avatar had loaded
        list.getAdapter().getView(0, recycled, list);
        assertEquals("李娜|", texts(recycled, R.id.username_tv, R.id.interview_time_tv));
        assertEquals(R.mipmap.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void actionAnsweredAfterATabSwitchDropsOnlyItsOwnRow() {
        openMain();
        apply(postJob("销售代表", today), 0, "1001", "1002");
        openManage(2);
        // The reject request is still unanswered when the tab changes to the empty hired tab.
        swipeAndTap(list, 0, "拒绝");
        tab(2).performClick();   // the empty hired tab, before the answer comes
        waitForToast("已拒绝");
        // The hired tab stays empty and the counts still move the one rejected row, so the answer
        // did not remove a row from the wrong list.
        settle(0);
        assertEquals("1001", counts());
        // The first tab keeps the other application.
        tab(0, 1);
    }

    @Test
    public void offerIsSentViewedReadOnlyAndItsCommentShownOnTheResume() {
        openMain();
        apply(postJob("销售代表", today), 0, "1001");
        openManage(1);
        // Calling to interview moves the application to the second tab, where the hire action is
        // offered.
        act("通知面试");
        tab(1, 1);
        OfferConfirmActivity offer = offer();
        int[] fields = {R.id.username_tv, R.id.position_et, R.id.salary_et, R.id.entry_time_et, R.id.contact_et,
                R.id.contact_phone_et, R.id.note_et, R.id.comment_et};
        // The form opens filled from the job and the company: salary starts at the job's lower
        // bound, entry date, note and comment are empty.
        assertEquals("张伟|销售代表|5000||王经理|13800138000||", texts(offer.getWindow().getDecorView(), fields));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.action_layout).getVisibility());
        // An empty salary is refused with a toast and the form stays open.
        type(offer, R.id.salary_et, "");
        click(offer, R.id.inform_button);
        assertEquals("薪水输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(offer.isFinishing());

        type(offer, R.id.salary_et, "6000");
        type(offer, R.id.note_et, "请带身份证");
        type(offer, R.id.comment_et, "沟通顺畅");
        click(offer, R.id.entry_time_et);
        Calendar entry = (Calendar) today.clone();
        entry.add(Calendar.DATE, 10);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // The entry date is ten days from today, chosen through the date picker dialog.
        picker.updateDate(entry.get(Calendar.YEAR), entry.get(Calendar.MONTH), entry.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("entry date", () -> text(offer, R.id.entry_time_et).length() > 0);
        send(offer);
        // The hired application now sits in the third tab.
        assertEquals("0010", counts());

        tab(2, 1);
        // Hired rows show their status in green, 00c09d.
        assertEquals("已录用 00c09d", status(0));
        // The sent-offer action reopens the form, loaded from the server, showing what was sent.
        swipeAndTap(list, 0, "录用通知");
        OfferConfirmActivity sent = follow(manage, OfferConfirmActivity.class);
        waitFor("offer", () -> text(sent, R.id.salary_et).equals("6000"));
        assertEquals("张伟|销售代表|6000|" + Util.dateToStringDisplay(entry.getTime()) + "|王经理|13800138000|请带身份证|沟通顺畅",
                texts(sent.getWindow().getDecorView(), fields));
        // From the salary on, every field is read-only when viewing a sent offer.
        for (int i = 2; i < fields.length; i++) {
            assertFalse(sent.findViewById(fields[i]).isEnabled());
        }
        assertEquals(View.GONE, sent.findViewById(R.id.action_layout).getVisibility());

        // the résumé from the hired tab: the offer's comment, no action row
        list.performItemClick(row(list, 0), 0, 0);
        // The résumé opened from the hired tab carries the offer's comment.
        InterviewDetailActivity resume = follow(manage, InterviewDetailActivity.class);
        waitFor("comment", () -> text(resume, R.id.company_comment_tv).equals("沟通顺畅"));
        assertEquals(View.VISIBLE, resume.findViewById(R.id.company_comment_tv).getVisibility());
        assertEquals(View.GONE, resume.findViewById(R.id.action_layout).getVisibility());
    }

    @Test
    public void resumeFromScreeningShowsCardWorkHistoryAndActionRow() {
        openMain();
        apply(postJob("销售代表", today), 0, "1001");
        openManage(1);
        list.performItemClick(row(list, 0), 0, 0);
        InterviewDetailActivity resume = follow(manage, InterviewDetailActivity.class);
        // The name is the last thing waited for; once set, the other fields are checked.
        waitFor("resume", () -> text(resume, R.id.name_tv).length() > 0);
        // five highlights, three shown
        assertEquals("张伟|30|上海|硕士|310101199601150011(已认证)|五年销售经验|沟通能力强|有驾照",
                texts(resume.getWindow().getDecorView(), R.id.name_tv, R.id.age_tv, R.id.born_place_tv,
                        R.id.education_tv, R.id.id_tv, R.id.skill0_tv, R.id.skill1_tv, R.id.skill2_tv));
        // The gender indicator is the male icon for this applicant.
        ImageView gender = resume.findViewById(R.id.gender_indicator);
        assertEquals(R.mipmap.male_indicator, shadowOf(gender.getDrawable()).getCreatedFromResId());
        ViewGroup work = resume.findViewById(R.id.work_experience_container);
        // Two work entries, newest first, each with its dates, company, position, months employed
        // and pay.
        assertEquals(2, work.getChildCount());
        assertEquals("2021-08-01|公司：上海某电子商务公司\n职位：销售主管  在职：31个月\n￥：9000",
                texts(work.getChildAt(0), R.id.date_tv, R.id.content_tv));
        assertEquals("2018-07-01|公司：上海某贸易公司\n职位：销售代表  在职：35个月\n￥：6000",
                texts(work.getChildAt(1), R.id.date_tv, R.id.content_tv));
        // Without an offer there is no comment: the view is INVISIBLE, keeping its space, while
        // the action row is shown.
        assertEquals(View.INVISIBLE, resume.findViewById(R.id.company_comment_tv).getVisibility());
        assertEquals(View.VISIBLE, resume.findViewById(R.id.action_layout).getVisibility());
    }

    private static View cell(GridView grid, int day) {
        // Starts at item 7, skipping the grid's first seven items; the "-CURRENT-" after the
        // number keeps day 1 from matching day 11.
        for (int i = 7; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i).toString().startsWith(day + "-CURRENT-")) {
                return grid.getAdapter().getView(i, null, grid).findViewById(R.id.date_text);
            }
        }
        // Fails the test if the shown month has no such day.
        throw new AssertionError("no day " + day);
    }

    /** The day cell's background resource. */
    private static int mark(GridView grid, int day) {
        // The resource id the background was created from, or -1 when no day background is set.
        return shadowOf(cell(grid, day).getBackground()).getCreatedFromResId();
    }

    @Test
    public void calendarMarksInterviewDaysAndCountsCalledCandidates() {
        MainActivity main = openMain();
        // another day of this month: tomorrow, or yesterday on the month's last day
        Calendar other = (Calendar) today.clone(), nextMonth = (Calendar) today.clone();
        // Stays in this month: on the 31st of a 31-day month the other day is the 30th.
        other.add(Calendar.DATE, today.get(Calendar.DATE) == today.getActualMaximum(Calendar.DATE) ? -1 : 1);
        // A day of this month without times: the 1st, or the 3rd when today is the 1st (then the
        // other day is the 2nd).
        int free = today.get(Calendar.DATE) == 1 ? 3 : 1;
        // The day is set before the month is added so a date such as the 31st cannot be clamped
        // into a different day.
        nextMonth.set(Calendar.DATE, free);
        nextMonth.add(Calendar.MONTH, 1);
        // Times today, on the other day and in the next month on the free day; both applicants
        // choose today's time.
        apply(postJob("销售代表", today, other, nextMonth), 0, "1001", "1002");
        openManage(2);
        // One of the two is called to interview.
        act("通知面试");

        click(main, R.id.main_calendar_button);
        InterviewCalendarActivity calendar = follow(main, InterviewCalendarActivity.class);
        GridView grid = calendar.findViewById(R.id.calendar);
        ListView events = calendar.findViewById(R.id.event_list_view);
        // today's time: one of its two applicants is called to interview
        waitFor("today's times", () -> events.getAdapter().getCount() == 1);
        // The count shows only called candidates.
        assertEquals("09:00 - 10:00|销售代表|1", texts(row(events, 0), R.id.time_tv, R.id.job_tv, R.id.count_tv));
        // Today is the selected day, the other day is marked as having times, and the free day has
        // no background.
        assertEquals(R.drawable.date_selected_bg, mark(grid, today.get(Calendar.DATE)));
        assertEquals(R.drawable.date_with_event_bg, mark(grid, other.get(Calendar.DATE)));
        assertEquals(-1, mark(grid, free));
        cell(grid, other.get(Calendar.DATE)).performClick();
        // The other day's time has no called candidate.
        assertEquals("09:00 - 10:00|销售代表|0", texts(row(events, 0), R.id.time_tv, R.id.job_tv, R.id.count_tv));

        click(calendar, R.id.next_month_button);
        // The free day is marked in the next month, where its time lies; going back restores this
        // month's marks.
        waitFor("next month", () -> mark(grid, free) == R.drawable.date_with_event_bg);
        click(calendar, R.id.previous_month_button);
        waitFor("this month", () -> mark(grid, other.get(Calendar.DATE)) == R.drawable.date_with_event_bg);

        // Tapping the time opens management for that time, showing one row.
        events.performItemClick(row(events, 0), 0, 0);
        use(follow(calendar, InterviewManageActivity.class), 1);
        assertEquals("李娜", texts(row(list, 0), R.id.username_tv));
    }

    /** The greyed day with the lowest number: the next month's 1st, else the first shown; -1 if none. */
    private static int greyed(GridView grid) {
        // Looks for the next month's 1st among the greyed items; failing that, item 7 greyed means
        // the previous month leads the grid.
        for (int i = 7; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i).toString().startsWith("1-OTHERMONTH-")) {
                return i;
            }
        }
        // -1 when the grid shows days of the shown month only.
        return grid.getItemAtPosition(7).toString().contains("-OTHERMONTH-") ? 7 : -1;
    }

    @Test
    public void greyedDayListsNoneOfTheShownMonthsTimes() {
        MainActivity main = openMain();
        // 62 days from the 1st always cover this month and the next, as no two months together
        // exceed 62 days.
        Calendar[] days = new Calendar[62];   // every day of this month and the next
        for (int i = 0; i < days.length; i++) {
            days[i] = (Calendar) today.clone();
            // Setting the 1st before adding i keeps the days consecutive: days[0] is this month's
            // 1st.
            days[i].set(Calendar.DATE, 1);
            days[i].add(Calendar.DATE, i);
        }
        postJob("销售代表", days);
        click(main, R.id.main_calendar_button);
        InterviewCalendarActivity calendar = follow(main, InterviewCalendarActivity.class);
        GridView grid = calendar.findViewById(R.id.calendar);
        ListView events = calendar.findViewById(R.id.event_list_view);
        // One time is listed for the selected day.
        waitFor("times", () -> events.getAdapter().getCount() == 1);
        // With no greyed day, the next month is shown and checked instead.
        if (greyed(grid) < 0) {
            click(calendar, R.id.next_month_button);   // a February of four whole weeks
            waitFor("next month's times", () -> events.getAdapter().getCount() == 1);
        }
        int greyed = greyed(grid);
        // The shown month's day with the greyed day's number lists its one time.
        cell(grid, Integer.parseInt(grid.getItemAtPosition(greyed).toString().split("-")[0])).performClick();
        assertEquals(1, events.getAdapter().getCount());
        // The greyed cell itself lists none of the shown month's times.
        grid.getAdapter().getView(greyed, null, grid).findViewById(R.id.date_text).performClick();
        assertEquals(0, events.getAdapter().getCount());
    }

    @Test
    public void statusRulesMoveApplicationsBetweenTabsCountsAndBadges() {
        openMain();
        // Five applications: two users apply twice.
        apply(postJob("销售代表", today), 0, "1001", "1002", "1003", "1001", "1002");
        openManage(5);
        // Four are called and one rejected, leaving four in the interview tab.
        for (int i = 0; i < 4; i++) {
            act("通知面试");
        }
        act("拒绝");
        assertEquals("0401", counts());
        // From the interview tab one is rejected and one marked as a no-show, both going to the
        // last tab.
        tab(1, 4);
        act("拒绝");
        act("爽约");
        assertEquals("0203", counts());
        // Two offers sent; each time the interview tab shrinks, to 1 and then 0 rows.
        for (int rows = 1; rows >= 0; rows--) {
            send(offer());
            tab(1, rows);
        }
        assertEquals("0023", counts());
        // The hired tab holds both offers.
        tab(2, 2);
        swipeAndTap(list, 0, "录用通知");
        OfferConfirmActivity offer = follow(manage, OfferConfirmActivity.class);
        // An offer sent without a comment shows "无".
        waitFor("empty comment", () -> text(offer, R.id.comment_et).equals("无"));
        // One hire marked as not reporting; the other reports after confirming the date picker.
        act("未报到");
        swipeAndTap(list, 0, "报到");
        ((DatePickerDialog) latestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("reported", () -> list.getAdapter().getCount() == 0);
        // The reported application leaves every list, so only four remain counted.
        assertEquals("0004", counts());

        // the reported one is in no list; the others are turned down, newest first, in orange
        tab(3, 4);
        // All four turned-down rows share the same orange, ff8245.
        assertEquals("面试未通过 ff8245|爽约 ff8245|未报到 ff8245|已拒绝 ff8245",
                status(0) + "|" + status(1) + "|" + status(2) + "|" + status(3));
        // the stand-in's badges agree with the counts the screen kept
        assertEquals("0004", openManage(0));
    }
}
