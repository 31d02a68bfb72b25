/*
 * Shows the interview calendar layout under a titled navigation bar and holds no logic of its own.
 */
package com.talvitec.jobpannelbside;

import android.os.Bundle;

public class InterviewCalendarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_calendar);

        setupNavigationBar("面试日历", true);
    }
}
