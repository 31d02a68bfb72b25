/*
 * Exercises the employer's job screens under Robolectric: the three-step posting wizard and its
 * validation toasts, the job management tabs with their swipe actions, and the job preview with
 * its map screen. Jobs come either from walking the wizard or from post, which opens the preview
 * in create mode and publishes or keeps a draft. Rows are read after forcing the list through a
 * layout pass, and dialog presses idle the main looper so click handlers run before assertions.
 * The management tab counts read as drafts, current and finished, such as "2|1|0".
 */
package com.talvitec.jobpannelbside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talvitec.jobpannelbside.model.InterviewTime;
import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.Util;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job management, posting a job in three steps and the job preview. */
public class JobsTest extends AppTestBase {
    /**
     * Next year keeps the closing date in the future whenever a test runs.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    /**
     * The closing date as the screens display it; Util.dateToString gives the same date as
     * yyyy0105.
     */
    private static final String CLOSING = NEXT_YEAR + "-01-05";
    private static final String TODAY = Util.dateToStringDisplay(new Date());

    /**
     * Walks all three steps, publishes and checks what the server then lists.
     */
    @Test
    public void postJobThroughThreeStepsAndPublishIt() {
        JobManageActivity jm = openJobManage(openMain());
        CreateJobStep1Activity s1 = openStep1(jm);
        type(s1, R.id.job_name_et, "前台");
        type(s1, R.id.salary_low_et, "5000");
        type(s1, R.id.salary_high_et, "8000");
        type(s1, R.id.job_highlight_et, "双休");
        pickClosingDate(s1);
        // The date field shows the picked date without zero padding.
        assertEquals(NEXT_YEAR + "-1-5", text(s1, R.id.date_picker));
        next(s1);
        CreateJobStep2Activity s2 = follow(s1, CreateJobStep2Activity.class);
        // Choosing part-time gives the job type 1 checked below.
        click(s2, R.id.parttime_button);
        type(s2, R.id.detail_content_et, "接待来访");
        type(s2, R.id.requirement_et, "普通话标准");
        next(s2);
        CreateJobStep3Activity s3 = follow(s2, CreateJobStep3Activity.class);

        // Two times today, then the first one deleted again.
        ListView events = s3.findViewById(R.id.event_list_view);
        // The add row moves down as times are added: index 0 first, then 1; the list then holds
        // two times and the add row.
        addTime(openAddDialog(events, 0), 9, 0, 10, 0, "3");
        addTime(openAddDialog(events, 1), 14, 0, 15, 30, "2");
        assertEquals(3, events.getAdapter().getCount());
        // Tapping a time asks to delete it; the positive button confirms.
        tapRow(events, 0);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, events.getAdapter().getCount());

        next(s3);
        // Android pauses step 3 when the preview opens: that is when its times enter the draft.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(s3);
        JobDetailActivity preview = follow(s3, JobDetailActivity.class);
        next(preview);
        // Confirms publishing.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("发布成功");
        assertTrue(preview.isFinishing());

        // RESULT_OK travels down the chain and closes every step.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Results are not passed back automatically, so each step is handed the result code its
        // child set.
        shadowOf(s3).receiveResult(preview.getIntent(), Activity.RESULT_OK, null);
        assertTrue(s3.isFinishing());
        shadowOf(s2).receiveResult(s3.getIntent(), shadowOf(s3).getResultCode(), null);
        assertTrue(s2.isFinishing());
        shadowOf(s1).receiveResult(s2.getIntent(), shadowOf(s2).getResultCode(), null);
        assertTrue(s1.isFinishing());

        tab(jm, 1);
        // The new job is current: no drafts, one current, none finished.
        waitFor("current job", () -> jm.mCurrentList.size() == 1 && counts(jm).equals("0|1|0"));
        Job job = jm.mCurrentList.get(0);
        assertEquals("前台 1 " + NEXT_YEAR + "0105", job.getName() + " " + job.getType() + " "
                + Util.dateToString(job.getExpireDate()));
        assertEquals(1, job.getInterviewTimes().size());
        InterviewTime time = job.getInterviewTimes().get(0);
        // Only the second time survived, with its quantity of two.
        assertEquals(TODAY + " 14:00-15:30 2", time.standardDateString() + " " + time.getQuantity());
    }

    @Test
    public void eachStepTellsWhatIsMissingOrWrong() {
        CreateJobStep1Activity s1 = openStep1(openJobManage(openMain()));
        // Each toast comes in field order; fixing one field exposes the next.
        told(s1, "职位名称不能为空");
        type(s1, R.id.job_name_et, "前台");
        told(s1, "起点工资不能小于0");
        type(s1, R.id.salary_low_et, "8000");
        type(s1, R.id.salary_high_et, "5000");
        told(s1, "最高工资不能小于起点工资");
        type(s1, R.id.salary_high_et, "8000");
        told(s1, "截止日期不能为空");
        // No step was started while any check failed.
        assertNull(shadowOf(s1).peekNextStartedActivity());
        pickClosingDate(s1);
        next(s1);
        CreateJobStep2Activity s2 = follow(s1, CreateJobStep2Activity.class);

        // 140 copies of one character: exactly 140 passes, 141 is refused.
        String max = new String(new char[140]).replace('\0', '字');
        told(s2, "工作内容不能为空");
        type(s2, R.id.detail_content_et, max + "多");
        told(s2, "工作内容不能超过140个字");
        type(s2, R.id.detail_content_et, max);
        told(s2, "职位要求不能为空");
        type(s2, R.id.requirement_et, max + "多");
        told(s2, "职位要求不能超过140个字");
        type(s2, R.id.requirement_et, max);
        // The extra field may be empty but is capped at 140 too.
        type(s2, R.id.custom_info_et, max + "多");
        told(s2, "其他不能超过140个字");
        assertNull(shadowOf(s2).peekNextStartedActivity());
        type(s2, R.id.custom_info_et, max);
        next(s2);
        CreateJobStep3Activity s3 = follow(s2, CreateJobStep3Activity.class);

        ListView events = s3.findViewById(R.id.event_list_view);
        AlertDialog d = openAddDialog(events, 0);
        told(d, "开始时间不能为空");
        setTime(d, R.id.start_date_picker, 10, 0);
        told(d, "结束时间不能为空");
        setTime(d, R.id.expire_date_picker, 10, 0);
        // An end time equal to the start is refused.
        told(d, "结束时间必须晚于开始时间");
        setTime(d, R.id.expire_date_picker, 11, 0);
        told(d, "请输入面试人数");
        type(d, "0");
        told(d, "面试人数至少为1");
        // A count beyond the int range gets the number-format toast.
        type(d, "99999999999");
        told(d, "请输入数字！");
        // The dialog stays open and the list holds only the add row.
        assertTrue(d.isShowing());
        assertEquals(1, events.getAdapter().getCount());
    }

    @Test
    public void jobManagementTabsRowsAndSwipeActions() {
        MainActivity main = openMain();
        // Two drafts and one published job.
        post("草稿一", false);
        post("草稿二", false);
        post("在招", true);
        JobManageActivity jm = openJobManage(main);
        waitFor("drafts", () -> jm.mDraftList.size() == 2 && counts(jm).equals("2|1|0"));
        // A draft row shows the salary range where a current job shows its applicant count.
        assertEquals("草稿二|薪资范围|5000~8000|" + TODAY + "|" + CLOSING, rowText(jm, 0));
        tapRow(jm.mListView, 0);
        // The preview title starts with the job name followed by a line break.
        assertTrue(text(follow(jm, JobDetailActivity.class), R.id.job_title).startsWith("草稿二\n"));

        swipeAndTap(jm.mListView, 0, "删除");
        confirm("删除成功");
        assertEquals("1|1|0", counts(jm));

        swipeAndTap(jm.mListView, 0, "编辑");
        // Editing opens step 1 filled from the draft.
        CreateJobStep1Activity editor = follow(jm, CreateJobStep1Activity.class);
        assertEquals("草稿一|5000|8000|" + CLOSING, texts(editor.getWindow().getDecorView(), R.id.job_name_et,
                R.id.salary_low_et, R.id.salary_high_et, R.id.date_picker));

        // Publishing the remaining draft empties the drafts tab.
        swipeAndTap(jm.mListView, 0, "发布");
        confirm("发布成功");
        assertTrue(jm.mDraftList.isEmpty());
        assertEquals("0|1|0", counts(jm));

        tab(jm, 1);
        waitFor("current jobs", () -> jm.mCurrentList.size() == 2 && counts(jm).equals("0|2|0"));
        // Lists are newest first by creation. One applicant for 在招, shown after a refresh.
        server.apply(jm.mCurrentList.get(0).getId(), "1001", "");
        // Tapping the tab again reloads the list so the new count appears.
        tab(jm, 1);
        waitFor("applicant count", () -> rowText(jm, 0).startsWith("在招|申请人数|1|"));
        assertEquals("草稿一|申请人数|0|" + TODAY + "|" + CLOSING, rowText(jm, 1));

        // Stopping moves the job from current to finished.
        swipeAndTap(jm.mListView, 0, "停止发布");
        confirm("停止发布成功");
        assertEquals("0|1|1", counts(jm));

        tab(jm, 2);
        waitFor("finished jobs", () -> jm.mExpiredList.size() == 1 && counts(jm).equals("0|1|1"));
        // Reposting a finished job opens step 1 with its data.
        swipeAndTap(jm.mListView, 0, "重新发布");
        assertEquals("在招", text(follow(jm, CreateJobStep1Activity.class), R.id.job_name_et));
    }

    @Test
    public void previewShowsJobCompanyAndOpensMap() {
        MainActivity main = openMain();
        post("前台", true);
        JobManageActivity jm = openJobManage(main);
        tab(jm, 1);
        waitFor("current job", () -> jm.mCurrentList.size() == 1);
        tapRow(jm.mListView, 0);
        JobDetailActivity preview = follow(jm, JobDetailActivity.class);
        // Fields left unset, such as the extra information, show "无".
        assertEquals("前台\n示例科技有限公司|￥5000~8000|双休|" + TODAY + " 发布\n" + CLOSING + " 截止|接待来访|普通话标准|无|"
                + "上海市黄浦区人民大道100号", texts(preview.getWindow().getDecorView(), R.id.job_title,
                R.id.salary_range_text_view, R.id.job_highlight_text_view, R.id.job_time_span_text_view,
                R.id.work_description_text_view, R.id.job_description_text_view, R.id.other_text_view,
                R.id.company_address_tv));

        click(preview, R.id.map_button);
        MapActivity map = follow(preview, MapActivity.class);
        // The map screen receives the coordinates as extras and shows them as "lat, lng".
        assertEquals(31.2304, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(121.4737, map.getIntent().getDoubleExtra("lng", 0), 1e-9);
        assertEquals("31.2304, 121.4737", text(map, R.id.map_location_tv));
    }

    // ---- helpers ----

    /** Posts a job through the preview in create mode, as step 3 hands it over. */
    private void post(String name, boolean publish) {
        // A job built directly, with the same fields the wizard's steps would set.
        Job job = new Job();
        job.setName(name);
        job.setSalaryLow(5000);
        job.setSalaryHigh(8000);
        job.setHighlight("双休");
        job.setExpireDate(Util.stringToDate(NEXT_YEAR + "0105"));
        job.setDetailContent("接待来访");
        job.setRequirement("普通话标准");
        Util.draftJob = job;
        JobDetailActivity d = start(JobDetailActivity.class, new Intent(context(), JobDetailActivity.class)
                .putExtra("create", true).putExtra("job", job));
        next(d);
        // Positive publishes the job; negative keeps it as a draft.
        press(latestDialog(), publish ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        waitFor("posted " + name, d::isFinishing);
    }

    private JobManageActivity openJobManage(MainActivity main) {
        click(main, R.id.main_position_button);
        return follow(main, JobManageActivity.class);
    }

    private CreateJobStep1Activity openStep1(JobManageActivity jm) {
        next(jm);
        return follow(jm, CreateJobStep1Activity.class);
    }

    private static void next(BaseActivity activity) {
        // The right navigation button is each screen's next, create or publish action.
        activity.getNavigationBarRightButton().performClick();
    }

    /** Taps the screen's next button and checks what the user is told. */
    private static void told(BaseActivity screen, String toast) {
        next(screen);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void told(Dialog dialog, String toast) {
        // Dialog variant: OK takes the place of the next button.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void pickClosingDate(Activity s1) {
        click(s1, R.id.date_picker);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // Months are 0-based in DatePickerDialog, so JANUARY is 0 and the field reads year-1-5.
        picker.updateDate(NEXT_YEAR, Calendar.JANUARY, 5);
        press(picker, DatePickerDialog.BUTTON_POSITIVE);
    }

    private static AlertDialog openAddDialog(ListView events, int addRow) {
        tapRow(events, addRow);
        shadowOf(Looper.getMainLooper()).idle(); // lets the dialog's show listener set up OK
        return (AlertDialog) latestDialog();
    }

    private static void addTime(AlertDialog d, int h1, int m1, int h2, int m2, String count) {
        setTime(d, R.id.start_date_picker, h1, m1);
        setTime(d, R.id.expire_date_picker, h2, m2);
        type(d, count);
        press(d, AlertDialog.BUTTON_POSITIVE);
        // The dialog closes only when every check passes.
        assertTrue(!d.isShowing());
    }

    private static void setTime(AlertDialog d, int pickerId, int hour, int minute) {
        d.findViewById(pickerId).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        press(picker, TimePickerDialog.BUTTON_POSITIVE);
    }

    /**
     * Fills the count field of the add-time dialog.
     */
    private static void type(AlertDialog d, String count) {
        ((TextView) d.findViewById(R.id.count_et)).setText(count);
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the confirm dialog and waits for the toast. */
    private static void confirm(String toast) {
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast(toast);
    }

    private static void tab(JobManageActivity jm, int index) {
        // Clicks the tab's view, which reloads that tab's list.
        jm.statusControlFragment.itemList.get(index).performClick();
    }

    /** The three tab counts, such as "2|1|0". */
    private static String counts(JobManageActivity jm) {
        StringBuilder s = new StringBuilder();
        for (View tab : jm.statusControlFragment.itemList) {
            // A bar goes before every count but the first.
            s.append(s.length() > 0 ? "|" : "").append(texts(tab, R.id.item_status_count));
        }
        return s.toString();
    }

    /** Lays the list out and returns (or taps) the row at the position. */
    private static View row(ListView list, int position) {
        // Measuring and laying out the list makes it create its child views; getChildAt indexes
        // those children, so a position past the screen would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static void tapRow(ListView list, int position) {
        // The position also serves as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /** The job list row's name, count title, count (or salary range) and dates. */
    private static String rowText(JobManageActivity jm, int position) {
        return texts(row(jm.mListView, position), R.id.job_name_tv, R.id.interview_int_title_tv,
                R.id.interview_int_tv, R.id.release_date_tv, R.id.expire_date_tv);
    }

    /** The texts of the views, joined by "|". */
    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Same joining as counts: a bar before every text but the first.
            s.append(s.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }
}
