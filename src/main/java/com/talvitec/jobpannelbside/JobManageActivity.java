/*
 * Lists the company's jobs in three tabs (draft, current, expired), each backed by its own list,
 * with mMode choosing which list the adapter shows and which swipe menu rows get. Resuming the
 * screen or switching tabs calls requestData. requestData fetches the first page for the active
 * tab and the badge counts that Util caches for the tab labels. Swipe actions call the server and
 * then update the local list and counters in place, without reloading. Creating or editing starts
 * CreateJobStep1Activity after setting Util.draftJob, and tapping a row opens JobDetailActivity
 * with that job.
 */
package com.talvitec.jobpannelbside;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobManageActivity extends BaseActivity {

    /**
     * These values serve as tab indices, adapter view types and swipe-menu view types at once.
     * They must stay 0 to 2, matching getViewTypeCount.
     */
    public static final int MODE_DRAFT = 0;
    public static final int MODE_CURRENT = 1;
    public static final int MODE_EXPIRED = 2;

    protected SwipeMenuListView mListView;
    protected ItemAdapter mAdapter;

    /**
     * One list per mode, kept across tab switches, so a tab first shows its previous contents
     * until its request returns.
     */
    protected ArrayList<Job> mDraftList = new ArrayList<>();
    protected ArrayList<Job> mCurrentList = new ArrayList<>();
    protected ArrayList<Job> mExpiredList = new ArrayList<>();

    /**
     * The selected tab; it starts at 0, the draft tab.
     */
    protected int mMode;

    StatusControlFragment statusControlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_manage);

        setupNavigationBar("职位管理", true);
        TextView rightButton = getNavigationBarRightButton();
        rightButton.setBackgroundResource(R.mipmap.navbar_add_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new empty Job starts the editor in create mode.
                Util.draftJob = new Job();
                Intent intent = new Intent(JobManageActivity.this, CreateJobStep1Activity.class);
                startActivity(intent);
            }
        });

        statusControlFragment = (StatusControlFragment)getSupportFragmentManager().findFragmentById(R.id.status_control);
        ArrayList<String> tabArray = new ArrayList<>();
        tabArray.add("待发布");
        tabArray.add("招聘中");
        tabArray.add("完成");
        statusControlFragment.setupWithData(tabArray);
        // The initial counts are the values cached in Util; the badges request in requestData
        // replaces them.
        statusControlFragment.setCount(0, Util.job_draft);
        statusControlFragment.setCount(1, Util.job_current);
        statusControlFragment.setCount(2, Util.job_expired);
        statusControlFragment.changeStatusListener = new StatusControlFragment.onChangeStatusListener() {
            @Override
            public void statusChanged(int i) {
                // Any open swipe menu is closed first because its items depend on the mode.
                // Notifying the adapter shows the new mode's cached list at once, and requestData
                // then refreshes it.
                mListView.closeMenu();
                mMode = i;
                mAdapter.notifyDataSetChanged();

                requestData();
            }
        };



        mListView = (SwipeMenuListView) findViewById(R.id.listView);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Create different menus depending on the view type
                switch (menu.getViewType()) {
                    case 0:
                        menu.addMenuItem(menuItemWithTitle("删除"));
                        menu.addMenuItem(menuItemWithTitle("编辑"));
                        menu.addMenuItem(menuItemWithTitle("发布"));
                        break;
                    case 1:
                        menu.addMenuItem(menuItemWithTitle("停止发布"));
                        break;
                    case 2:
                        menu.addMenuItem(menuItemWithTitle("重新发布"));
                        break;
                }
            }
        };

        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The list and job are captured as finals, so a late callback removes the same job
                // from the same list even if the tab has changed since.
                final ArrayList<Job> arrayList = dataArray(mMode);
                final Job job = arrayList.get(position);

                switch (mMode) {
                    case MODE_DRAFT:
                        switch (index) {
                            case 0:
                                Util.showStandardDialog(JobManageActivity.this, "是否确认删除？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request(Request.Method.DELETE, "/company/job/draft/" + job.getId(), null, new NetworkListener() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                Util.displayToast(JobManageActivity.this, "删除成功");
                                                // The draft count is lowered locally and the tab
                                                // badge updated without refetching.
                                                --Util.job_draft;
                                                statusControlFragment.setCount(0, Util.job_draft);
                                                arrayList.remove(job);
                                                mAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int status, String errorMessage) {
                                                Util.displayToast(JobManageActivity.this, errorMessage);
                                            }
                                        });
                                    }
                                });
                                break;
                            case 1:
                                // Index 1 is edit: the chosen draft goes to the editor through
                                // Util.draftJob.
                                Util.draftJob = mDraftList.get(position);
                                Intent intent = new Intent(JobManageActivity.this, CreateJobStep1Activity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                Util.showStandardDialog(JobManageActivity.this, "是否确认发布？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request(Request.Method.POST, "/company/job/" + job.getId() + "/publish", null, new NetworkListener() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                Util.displayToast(JobManageActivity.this, "发布成功");
                                                // Publishing lowers only the draft count here; the
                                                // current count catches up on the next badges
                                                // request.
                                                --Util.job_draft;
                                                statusControlFragment.setCount(0, Util.job_draft);
                                                arrayList.remove(job);
                                                mAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int status, String errorMessage) {
                                                Util.displayToast(JobManageActivity.this, errorMessage);
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                        break;
                    case MODE_CURRENT:
                        switch (index) {
                            case 0:
                                Util.showStandardDialog(JobManageActivity.this, "是否停止发布？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request(Request.Method.POST, "/company/job/" + job.getId() + "/unpublish", null, new NetworkListener() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                Util.displayToast(JobManageActivity.this, "停止发布成功");
                                                // Stopping a job moves one from the current count to
                                                // the expired count.
                                                --Util.job_current;
                                                ++Util.job_expired;
                                                statusControlFragment.setCount(1, Util.job_current);
                                                statusControlFragment.setCount(2, Util.job_expired);
                                                arrayList.remove(job);
                                                mAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int status, String errorMessage) {
                                                Util.displayToast(JobManageActivity.this, errorMessage);
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                        break;
                    case MODE_EXPIRED:
                        // The expired menu has one item, so the index is not checked. Any click
                        // opens the editor with that job for republishing.
                        Util.draftJob = mExpiredList.get(position);
                        Intent intent = new Intent(JobManageActivity.this, CreateJobStep1Activity.class);
                        startActivity(intent);
                        break;
                }

                // false : close the menu; true : not close the menu
                return false;
            }
        });

        mAdapter = new ItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JobManageActivity.this, JobDetailActivity.class);
                if (mMode == MODE_DRAFT) {

                }
                // Only the job is passed, with no "show_action" or "create" extra, so the detail
                // screen opens as a plain preview.
                ArrayList<Job> arrayList = dataArray(mMode);
                Job job = arrayList.get(position);
                intent.putExtra("job", job);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps mMode to its list endpoint; a mode outside 0 to 2 gives an empty string.
     */
    private String getRequestString() {
        String string = "";
        switch (mMode) {
            case MODE_DRAFT:
                string = "/company/job/draft";
                break;
            case MODE_CURRENT:
                string = "/company/job/current";
                break;
            case MODE_EXPIRED:
                string = "/company/job/expired";
                break;
        }

        return string;
    }

    /**
     * Titles of four or more characters get width 180, shorter ones 150. For example, the
     * four-character stop title gets 180 and the two-character delete title gets 150.
     */
    private SwipeMenuItem menuItemWithTitle(String title) {
        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
        item.setBackground(R.mipmap.swipe_menu_item_separator);
        if (title.length() >= 4) {
            item.setWidth(180);
        } else {
            item.setWidth(150);
        }
        item.setTitle(title);
        item.setTitleSize(18);
        item.setTitleColor(getResources().getColor(R.color.standard_cell_light_text_color));
        return item;
    }

    /**
     * The list is chosen by the argument, not by mMode, so setupData fills the list of the mode
     * that made the request. Modes outside 0..2 give null.
     */
    private ArrayList<Job> dataArray(int mode) {
        ArrayList<Job> array = null;
        switch (mode) {
            case MODE_DRAFT:
                array = mDraftList;
                break;
            case MODE_CURRENT:
                array = mCurrentList;
                break;
            case MODE_EXPIRED:
                array = mExpiredList;
                break;
            default:
                array = null;
        }

        return array;
    }

    /**
     * Clears the mode's list and refills it from content.data. If parsing fails partway, the list
     * keeps the jobs parsed before the error. The adapter is notified even then.
     */
    private void setupData(int mode, JSONObject jsonObject) {
        ArrayList<Job> arrayList = dataArray(mode);
        if (arrayList != null) {
            arrayList.clear();
            JSONObject contentObject;
            try {
                contentObject = jsonObject.getJSONObject("content");
                JSONArray dataArray = contentObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    Job item = new Job(object);
                    arrayList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Notifying is harmless when the mode is no longer shown, because the adapter always
            // reads the current mMode's list.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends two independent requests, the job list and the badge counts, whose responses can
     * arrive in either order.
     */
    protected void requestData() {
        JSONObject requestObject = new JSONObject();
        try {
            // The page parameter "p" is fixed to "1", so only the first page is loaded.
            requestObject.put("p", "1");
            // The mode is copied now so that a response arriving after a tab switch fills the tab
            // that asked for it.
            final int mode = mMode;
            request(Request.Method.GET, getRequestString(), requestObject, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    setupData(mode, jsonObject);
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Util.displayToast(JobManageActivity.this, errorMessage);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server names job_active and job_finished map to Util.job_current and
        // Util.job_expired. optInt gives 0 for any missing field. The status_* counts are cached
        // in Util but not shown here.
        request(Request.Method.GET, "/company/badges", null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject contentObject = null;
                try {
                    contentObject = jsonObject.getJSONObject("content");
                    Util.job_draft = contentObject.optInt("job_draft");
                    Util.job_current = contentObject.optInt("job_active");
                    Util.job_expired = contentObject.optInt("job_finished");
                    Util.status_apply = contentObject.optInt("status_apply");
                    Util.status_interview = contentObject.optInt("status_interview");
                    Util.status_pass = contentObject.optInt("status_pass");
                    Util.status_other = contentObject.optInt("status_other");

                    statusControlFragment.setCount(0, Util.job_draft);
                    statusControlFragment.setCount(1, Util.job_current);
                    statusControlFragment.setCount(2, Util.job_expired);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the badge counts keep their previous values.
            @Override
            public void onFailure(int status, String errorMessage) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs on first start, right after onCreate, so each return from the editor or detail
        // screen reloads the active tab.
        requestData();
    }

    /**
     * Reads the active mode's list on every call instead of holding its own data, so changing
     * mMode and notifying switches the rows shown.
     */
    class ItemAdapter extends BaseAdapter {
        private Context mContext;

        public ItemAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per mode, so SwipeMenuListView builds a separate menu per mode and
            // recycles rows only within the same mode.
            return 3;
        }

        @Override
        public int getCount() {
            return dataArray(mMode).size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up through dataArray(mMode) instead of this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views are reused; every text field is set below on each call, so no
                // stale values remain.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_position_manage, parent, false);
            }

            Job job = dataArray(mMode).get(position);
            TextView jobNameTV = (TextView)convertView.findViewById(R.id.job_name_tv);
            jobNameTV.setText(job.getName());

            TextView interviewIntTV = (TextView)convertView.findViewById(R.id.interview_int_tv);
            TextView interviewIntTitleTV = (TextView)convertView.findViewById(R.id.interview_int_title_tv);
            // Draft rows show the salary range, e.g. "5000~8000", in the count slot. Other modes
            // show the applicant count there.
            if (mMode == MODE_DRAFT) {
                interviewIntTitleTV.setText("薪资范围");
                interviewIntTV.setText(job.getSalaryLow() + "~" + job.getSalaryHigh());
            } else {
                interviewIntTitleTV.setText("申请人数");
                interviewIntTV.setText(job.getInterviewInt() + "");
            }


            TextView releaseDateTV = (TextView)convertView.findViewById(R.id.release_date_tv);
            // Both dates use the yyyy-MM-dd pattern; a new formatter is built for each row.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            releaseDateTV.setText(format.format(job.getReleaseDate()));

            TextView expireDateTV = (TextView)convertView.findViewById(R.id.expire_date_tv);
            expireDateTV.setText(format.format(job.getExpireDate()));

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type equals the mode, so every row in a tab shares one type.
            return mMode;
        }
    }
}
