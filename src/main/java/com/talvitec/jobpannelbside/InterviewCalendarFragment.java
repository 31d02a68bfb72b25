/*
 * Calendar of the company's interviews. It builds on CalendarFragment's list, adapter and month
 * state, fetching each month's events from the server and handing them to the adapter. It loads
 * the current month on creation and reloads whenever the month changes.
 */
package com.talvitec.jobpannelbside;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewCalendarFragment extends CalendarFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any row opens InterviewManageActivity in mode 1; the clicked position is not passed on.
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), InterviewManageActivity.class);
                intent.putExtra("mode", 1);
                getActivity().startActivity(intent);
            }
        });

        showCount = true;

        requestData();

        // Set after the first load. On each month change the old events are cleared and the
        // adapter is refreshed before the new request, so the previous month's events are not
        // shown while loading.
        onMonthChangedListener = new OnMonthChangedListener() {
            @Override
            public void onMonthChanged() {
                mData = new JSONArray();
                mAdapter.setMonthAndYear(month, year);

                requestData();
            }
        };
    }

    public void requestData() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // %04d pads the year to four digits and %02d pads the month to two, so month 3 becomes 03
        // after the year. The host activity must be a BaseActivity for the cast.
        baseActivity.request(Request.Method.GET, String.format("/company/calendar/%04d%02d", year, month), null, new BaseActivity.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    mData = jsonObject.getJSONObject("content").getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing fails, in which case mData keeps its earlier value.
                mAdapter.setMonthAndYear(month, year);
            }

            @Override
            public void onFailure(int status, String errorMessage) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
